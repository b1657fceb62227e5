/*
 * Checks the text the result display shows for stored results. Each molecule is calculated through
 * the plugin's ionization object and then stored, and the view is flattened to text for matching,
 * also after pop and clear.
 */
package beldetia.marvin.calculations;

import static beldetia.marvin.calculations.IsoelectricPointPluginTest.ionization;
import static beldetia.marvin.calculations.IsoelectricPointPluginTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.plugin.gui.ResultView;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextArea;

import org.junit.Test;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Tests of the result display as the host joins it to the plugin.
 */
public class IsoelectricPointPluginDisplayTest {

    /** Returns the texts of every text area in the component, one after another. */
    private static String text(Component c) {
        // Text areas add their text and a newline, and containers are walked depth first in child
        // order.
        String s = c instanceof JTextArea ? ((JTextArea) c).getText() + "\n" : "";
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                s += text(child);
        return s;
    }

    /** Runs the plugin behind the licence check on each molecule and stores the results. */
    private static IsoelectricPointPluginDisplay display(String parameters, String... smiles)
        throws Exception {
        IsoelectricPointPlugin plugin = new IsoelectricPointPlugin();
        plugin.setParameters(params(parameters));
        IsoelectricPointPluginDisplay display = new IsoelectricPointPluginDisplay();
        display.setPlugin(plugin);
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
        for (String s : smiles) {
            plugin.setMolecule(new Molecule(parser.parseSmiles(s)));
            // Calling calcIsoelectricPoint directly skips run() and its licence check.
            ionization(plugin).calcIsoelectricPoint();
            display.store();
        }
        return display;
    }

    @Test
    public void showsTableOfStoredResults() throws Exception {
        IsoelectricPointPluginDisplay display = display("step=1", "NCC(=O)O", "NCCCCC(N)C(=O)O");
        Component view = display.getResultComponent();
        assertTrue(view instanceof ResultView);
        String text = text(view);
        assertTrue(text, text.contains("pI: 6.10"));
        // At pH 0 glycine is +1 (amine protonated, carboxyl neutral) and lysine is +2 from its two
        // amines, so there is one charge column per stored molecule.
        assertTrue(text, text.contains("| pH|chg1|chg2\n|0.00|1.00|2.00\n|1.00|"));
        assertTrue(text, text.contains("\n|14.00|-1.00|-1.00\n"));

        display.pop();
        // Pop leaves only glycine's column.
        assertTrue(text(display.getResultComponent()).contains("| pH| chg\n|0.00|1.00\n"));
        display.clear();
        assertNull(display.getResultComponent());

        text = text(display("chargedistr=false", "NCC(=O)O", "CC(=O)O").getResultComponent());
        // First comes the top text of the first molecule, then the bottom text with a line per
        // stored molecule. Acetic acid's line is the bare property name, and each area ends with
        // its own newline.
        assertEquals("pI: 6.10\npI: 6.10\nNo isoelectric point.\n\n", text);
    }
}
