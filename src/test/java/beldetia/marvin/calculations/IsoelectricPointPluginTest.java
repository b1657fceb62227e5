/*
 * Exercises the isoelectric point plugin the way the host calls it: name=value parameters, a
 * parsed SMILES set as the molecule, and then the calculation. The calculation runs on the
 * plugin's private ionization object, reached by reflection, so run() and its licence check are
 * skipped. Expected values follow the ionization pKa table, e.g. glycine's pI is (3.6 + 8.6) / 2 =
 * 6.10.
 */
package beldetia.marvin.calculations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.calculations.ProteinIonization;
import beldetia.license.LicenseException;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

/**
 * Tests of the isoelectric point plugin as the host joins it.
 */
public class IsoelectricPointPluginTest {

    private static final SmilesParser PARSER =
        new SmilesParser(SilentChemObjectBuilder.getInstance());

    /** Parses "name=value" pairs into parameters. */
    static Properties params(String... pairs) {
        // Each pair splits at its first '=', so a value may hold further '=' signs; a pair with no
        // '=' makes substring throw.
        Properties p = new Properties();
        for (String pair : pairs)
            p.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return p;
    }

    /** Sets the parameters and the molecule as the host does. */
    static IsoelectricPointPlugin plugin(String smiles, String... pairs) throws Exception {
        IsoelectricPointPlugin plugin = new IsoelectricPointPlugin();
        plugin.setParameters(params(pairs));
        plugin.setMolecule(new Molecule(PARSER.parseSmiles(smiles)));
        return plugin;
    }

    /** Runs the calculation behind the licence check: the step run() takes after it. */
    static IsoelectricPointPlugin calculated(String smiles, String... pairs) throws Exception {
        IsoelectricPointPlugin plugin = plugin(smiles, pairs);
        ionization(plugin).calcIsoelectricPoint();
        return plugin;
    }

    static ProteinIonization ionization(IsoelectricPointPlugin plugin) throws Exception {
        // The name must match the plugin's private field, or this throws NoSuchFieldException
        // before any assertion.
        Field f = IsoelectricPointPlugin.class.getDeclaredField("ionization");
        f.setAccessible(true);
        return (ProteinIonization) f.get(plugin);
    }

    @Test(expected = LicenseException.class)
    public void runChecksTheLicense() throws Exception {
        // LicenseHandler.checkLicense throws for every product, so run() ends in LicenseException.
        plugin("NCC(=O)O").run();
    }

    @Test
    public void refusesBadParametersAndInput() throws Exception {
        // Each is refused while the parameters are set, before any molecule.
        for (String bad : new String[] {"step=0", "type=pI,logP"})
            try {
                new IsoelectricPointPlugin().setParameters(params(bad));
                fail(bad);
            } catch (PluginException expected) {
            }
        for (String smiles : new String[] {"C*>>CO", "C*"})
            try {
                // A reaction SMILES is merged into one molecule and must be refused naming
                // reactions; a bare '*' is a pseudo atom and must be refused as an R-group.
                new IsoelectricPointPlugin().setMolecule(new Molecule(smiles.contains(">")
                    ? ReactionManipulator.toMolecule(PARSER.parseReactionSmiles(smiles))
                    : PARSER.parseSmiles(smiles)));
                fail(smiles);
            } catch (PluginException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(smiles.contains(">") ? "reaction" : "R-group"));
            }
    }

    @Test
    public void isoelectricPoint() throws Exception {
        IsoelectricPointPlugin plugin = calculated("NCC(=O)O", "precision=2");
        assertEquals(6.10, plugin.getpI(), 1e-3);
        assertEquals("6.10", plugin.getResultAsString("pI", 0, plugin.getResult("pI", 0)));
        assertEquals("6.10", plugin.getResultMolecule().getProperty("pI"));
        assertEquals("", plugin.getWarningMessage());

        // Acetic acid holds only an acid (pKa 4.1), so its charge is already below zero at pH 0,
        // the bisection never starts and pI stays NaN. The warning is stored as a property name
        // with an empty value.
        plugin = calculated("CC(=O)O", "chargedistr=false");
        assertTrue(Double.isNaN(plugin.getpI()));
        assertEquals("", plugin.getResultAsString("pI", 0, plugin.getResult("pI", 0)));
        assertEquals("", plugin.getResultMolecule().getProperty("No isoelectric point."));
        assertEquals("No isoelectric point.", plugin.getWarningMessage());
    }

    @Test
    public void groupsTakeTheirOwnPKa() throws Exception {
        // Each pI is the mean of the pKa values around the neutral form: lysine (8.6 + 10.8) / 2,
        // histidine (6.5 + 8.6) / 2, arginine (8.6 + 12.5) / 2, aspartic acid (3.6 + 3.9) / 2.
        String[] smiles = {"NCCCCC(N)C(=O)O", "OC(=O)C(N)Cc1c[nH]cn1", "NC(CCCNC(N)=N)C(=O)O",
                           "OC(=O)CC(N)C(=O)O"};
        double[] pIs = {9.70, 7.55, 10.55, 3.75};
        for (int i = 0; i < smiles.length; i ++)
            assertEquals(smiles[i], pIs[i], calculated(smiles[i]).getpI(), 0.01);
    }

    @Test
    public void chargeDistribution() throws Exception {
        // A reversed range with a negative step still gives ascending points from 7 to 8. At pH 7
        // the charge is 1/(1+10^(7-8.6)) - 1/(1+10^(3.6-7)) = 0.976 - 1.000 = -0.024.
        IsoelectricPointPlugin plugin = calculated("NCC(=O)O", "lower=8", "upper=7", "step=-0.5");
        double[][] d = (double[][]) plugin.getResult("chargedistr", 0);
        assertEquals("7.000;7.500;8.000\n-0.024;-0.073;-0.201",
                     plugin.getResultAsString("chargedistr", 0, d));

        // With step 0 a single point is kept, the given pH 6.1, where glycine's charge is near
        // zero since it is the pI.
        plugin = calculated("NCC(=O)O", "pH=6.1", "lower=1", "step=0");
        d = (double[][]) plugin.getResult("chargedistr", 0);
        assertArrayEquals(new double[] {6.1}, d[0], 1e-9);
        assertEquals(0, d[1][0], 1e-3);
        // The default range 0 to 14 by 0.5, both ends included, gives 28 + 1 = 29 points.
        assertEquals(29, calculated("NCC(=O)O").getpHs().length);
    }

    @Test
    public void chargeAtOnePH() throws Exception {
        IsoelectricPointPlugin plugin = calculated("NCCCCC(N)C(=O)O");
        // At pH 2 the two amines are each near +1 and the carboxyl takes 1/(1+10^(3.6-2)) ≈ 0.024,
        // about 1.98; asking one pH leaves a single point.
        assertEquals(1.98, (Double) plugin.getResult("chargedistr", "2"), 0.01);
        assertEquals(1, plugin.getpHs().length);
        assertTrue(Double.isNaN((Double) plugin.getResult("chargedistr", "NaN")));
        try {
            plugin.getResult("chargedistr", "seven");
            fail();
        } catch (PluginException expected) {
        }
    }

    @Test
    public void resultTypes() throws Exception {
        IsoelectricPointPlugin plugin = calculated("NCC(=O)O");
        assertArrayEquals(new Object[] {"pI", "chargedistr"}, plugin.getResultTypes());
        assertEquals("Charge", plugin.getTypeString("CHARGEDISTR"));
        // Parameters set after the calculation still change the listed result types.
        plugin.setParameters(params("chargedistr=false"));
        assertArrayEquals(new Object[] {"pI"}, plugin.getResultTypes());
        try {
            plugin.getResult("logP", 0);
            fail();
        } catch (PluginException expected) {
        }
    }

    @Test
    public void standardizationNeutralizesIonicGroups() throws Exception {
        // The zwitterion must give the neutral form's 6.10, so both charges are removed before
        // groups are matched.
        assertEquals(6.10, calculated("[NH3+]CC([O-])=O").getpI(), 1e-3);
        Molecule nitro = calculated("[O-][N+](=O)CC(=O)[O-]").getDisplayMolecule();
        // Atom 0, the O- bonded to N+, keeps its charge; atom 6, the carboxylate O-, has no
        // positive neighbour and is neutralized.
        assertEquals(-1, (int) nitro.getAtom(0).getFormalCharge());
        assertEquals(0, (int) nitro.getAtom(6).getFormalCharge());
    }

    @Test
    public void emptyMoleculeFails() throws Exception {
        // An empty SMILES gives a molecule with no atoms, which sets the critical-error flag
        // before any group search.
        IsoelectricPointPlugin plugin = calculated("");
        assertEquals("Inconsistent molecular structure.", plugin.getErrorMessage());
        assertTrue(Double.isNaN(plugin.getpI()));
    }

    @Test
    public void progressEndsAtItsMaximum() throws Exception {
        final int[] seen = {-1, -1};
        IsoelectricPointPlugin plugin = plugin("NCC(=O)O");
        plugin.setProgressMonitor(new MProgressMonitor() {
            public void setMaximum(int max) { seen[0] = max; }
            public void setProgress(int progress) { seen[1] = progress; }
        });
        ionization(plugin).calcIsoelectricPoint();
        // The maximum is the group count plus one, and the last step reported after the pI search
        // equals it.
        assertTrue(seen[0] > 0);
        assertEquals(seen[0], seen[1]);
    }
}
