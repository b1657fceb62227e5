// Stand-in for the host's loadable display modules, written in Swing.
package beldetia.marvin.util;

import javax.swing.JPanel;

/**
 * A display module loaded by name and driven through {@link #modfunc(Object[])}.
 */
public abstract class MarvinModule extends JPanel {

    /**
     * Calls a function of the module.
     *
     * @param args the function name, then its value
     */
    public abstract void modfunc(Object[] args);

    /**
     * Creates the module class of that name in this package.
     *
     * @param name the simple class name
     * @param param the module parameter, unused
     *
     * @return the module, null if it cannot be created
     */
    public static MarvinModule load(String name, Object param) {
        try {
            String cls = MarvinModule.class.getPackage().getName() + "." + name;
            return (MarvinModule) Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
