// Stand-in for the host program that loads the plugin: an example host run from the command line.
package beldetia.marvin;

import beldetia.license.LicenseException;
import beldetia.marvin.calculations.IsoelectricPointPlugin;
import beldetia.marvin.calculations.IsoelectricPointPluginDisplay;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

/**
 * Runs the isoelectric point plugin on the SMILES given on the command
 * line, with the <code>name=value</code> parameters given there, and shows
 * the stored results where there is a screen.
 */
public class PluginHost {

    /**
     * Runs the plugin on each SMILES argument.
     *
     * @param args SMILES strings and <code>name=value</code> parameters
     *
     * @throws PluginException if a result cannot be read
     */
    public static void main(String[] args) throws PluginException {
        Properties params = new Properties();
        for (int i = 0; i < args.length; i ++)
            if (isParameter(args[i]))
                params.setProperty(args[i].substring(0, args[i].indexOf('=')),
                                   args[i].substring(args[i].indexOf('=') + 1));

        IsoelectricPointPlugin plugin = new IsoelectricPointPlugin();
        try {
            plugin.setParameters(params);
        } catch (PluginException | NumberFormatException e) {
            System.out.println("Parameter error: " + e.getMessage());
            return;
        }
        IsoelectricPointPluginDisplay display = new IsoelectricPointPluginDisplay();
        display.setPlugin(plugin);
        boolean screen = ! GraphicsEnvironment.isHeadless();
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());

        for (int i = 0; i < args.length; i ++) {
            String smiles = args[i];
            if (isParameter(smiles))
                continue;
            System.out.println(smiles);
            try {
                IAtomContainer container = (smiles.indexOf('>') >= 0) ?
                    ReactionManipulator.toMolecule(parser.parseReactionSmiles(smiles)) :
                    parser.parseSmiles(smiles);
                plugin.setMolecule(new Molecule(container));
            } catch (CDKException | PluginException e) {
                System.out.println(smiles + ": " + e.getMessage());
                continue;
            }
            if (screen)
                plugin.setProgressMonitor(display.getProgressMonitor(null));
            try {
                if (! plugin.run()) {
                    System.out.println(plugin.getErrorMessage());
                    continue;
                }
            } catch (LicenseException e) {
                System.out.println(e.getMessage());
                continue;
            }
            Object[] types = plugin.getResultTypes();
            for (int j = 0; j < types.length; j ++) {
                System.out.println(plugin.getTypeString(types[j]));
                System.out.println(plugin.getResultAsString(types[j], 0,
                                                            plugin.getResult(types[j], 0)));
            }
            if (plugin.getWarningMessage().length() > 0)
                System.out.println(plugin.getWarningMessage());
            display.store();
        }

        Component result = screen ? display.getResultComponent() : null;
        if (result != null) {
            JFrame frame = new JFrame(((ResultView) result).getTitle());
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(result);
            frame.pack();
            frame.setVisible(true);
        }
    }

    /**
     * Returns whether an argument is a <code>name=value</code> parameter:
     * its name starts with a lower-case letter and holds letters only.
     *
     * @param arg the argument
     *
     * @return true for a parameter, false for a SMILES
     */
    private static boolean isParameter(String arg) {
        return arg.matches("[a-z][A-Za-z]*=.*");
    }
}
