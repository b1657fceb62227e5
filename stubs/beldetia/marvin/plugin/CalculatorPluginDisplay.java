// Stand-in for the host's plugin result display base class, written in Swing.
package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

/**
 * The display of the stored results of a calculator plugin.
 */
public class CalculatorPluginDisplay {

    /**
     * The stored result molecules.
     */
    protected ArrayList resultMolList = null;

    /**
     * The host's editor component; this host has none, so it is null.
     */
    protected Component parent = null;

    /**
     * The plugin whose results are shown.
     */
    private CalculatorPlugin plugin = null;

    /**
     * Sets the plugin whose results are shown.
     *
     * @param plugin the plugin
     */
    public void setPlugin(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the plugin whose results are shown.
     *
     * @return the plugin
     */
    public CalculatorPlugin getPlugin() {
        return plugin;
    }

    /**
     * Removes the last stored result molecule.
     */
    public void pop() {
        if (resultMolList != null && resultMolList.size() > 0)
            resultMolList.remove(resultMolList.size() - 1);
    }

    /**
     * Removes every stored result molecule.
     */
    public void clear() {
        if (resultMolList != null)
            resultMolList.clear();
    }

    /**
     * Returns a view of the first stored molecule with its property text,
     * and the property texts of all stored molecules.
     *
     * @return the view, null if nothing is stored
     *
     * @throws PluginException if the view cannot be made
     */
    public Component getResultComponent() throws PluginException {
        if (resultMolList == null || resultMolList.isEmpty())
            return null;
        ResultView view = createResultView("Results",
            (parent instanceof MolPanel) ? (MolPanel) parent : null);
        Molecule molecule = (Molecule) resultMolList.get(0);
        view.setTopMolViewer(molecule, getPropertyText(molecule));
        StringBuffer sb = new StringBuffer();
        for (Object m : resultMolList)
            sb.append(getPropertyText((Molecule) m)).append('\n');
        view.setBottomTextArea(sb.toString());
        view.setMenu();
        view.build();
        return view;
    }

    /**
     * Creates a result view.
     *
     * @param title the title
     * @param panel the host's editor panel, may be null
     *
     * @return the view
     */
    protected ResultView createResultView(String title, MolPanel panel) {
        return new ResultView(title);
    }

    /**
     * Returns each pH with two decimals.
     *
     * @param pHs the pH values
     *
     * @return the labels
     */
    protected String[] getLabels(double[] pHs) {
        String[] labels = new String[pHs.length];
        for (int i = 0; i < pHs.length; i ++)
            labels[i] = CalculatorPlugin.format(pHs[i], 2);
        return labels;
    }

    /**
     * Returns the properties of the molecule, a line each,
     * <code>name: value</code>, or the name alone if the value is empty.
     *
     * @param molecule the molecule
     *
     * @return the property text
     */
    protected String getPropertyText(Molecule molecule) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry e : molecule.getProperties().entrySet()) {
            String value = String.valueOf(e.getValue());
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(e.getKey());
            if (value.length() > 0)
                sb.append(": ").append(value);
        }
        return sb.toString();
    }

    /**
     * Returns a table: the top line, then a line per label holding the
     * label and a column for each row of values, with two decimals.
     *
     * @param top the top line
     * @param labels the row labels
     * @param values the columns of values
     *
     * @return the table text
     */
    protected String getTableText(String top, String[] labels, double[][] values) {
        StringBuffer sb = new StringBuffer(top);
        for (int i = 0; i < labels.length; i ++) {
            sb.append("\n|").append(labels[i]);
            for (int j = 0; j < values.length; j ++)
                sb.append('|').append(CalculatorPlugin.format(values[j][i], 2));
        }
        return sb.toString();
    }
}
