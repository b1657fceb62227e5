// Stand-in for the host's calculator plugin base class, with the members the plugins call.
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

import java.util.Locale;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IPseudoAtom;

/**
 * The base of the calculator plugins. The host sets a molecule with
 * {@link #setMolecule(Molecule)}, which checks and standardizes it before
 * handing it to the plugin.
 */
public abstract class CalculatorPlugin {

    /**
     * The licence environment the host runs in; nothing sets it here.
     */
    protected String licenseEnvironment;

    /**
     * The molecule set last.
     */
    private Molecule displayMolecule = null;

    /**
     * The number of decimals written by {@link #format(double)}.
     */
    private int precision = 2;

    /**
     * Checks and standardizes the molecule, keeps it as the display
     * molecule, then sets it as the input of the calculation.
     *
     * @param molecule the molecule
     *
     * @throws PluginException if the molecule is refused
     */
    public void setMolecule(Molecule molecule) throws PluginException {
        checkMolecule(molecule);
        standardize(molecule);
        displayMolecule = molecule;
        setInputMolecule(molecule);
    }

    /**
     * Refuses reactions.
     *
     * @param molecule the molecule
     *
     * @throws PluginException if the molecule is a reaction
     */
    public void checkMolecule(Molecule molecule) throws PluginException {
        for (IAtom atom : molecule.atoms())
            if (atom.getProperty(CDKConstants.REACTION_ROLE) != null)
                throw new PluginException("Calculation is not defined for " +
                                          "reactions.");
    }

    /**
     * Returns whether the molecule holds an R atom.
     *
     * @param molecule the molecule
     *
     * @return true if an atom is a pseudo atom
     */
    protected boolean isRgrouped(Molecule molecule) {
        for (IAtom atom : molecule.atoms())
            if (atom instanceof IPseudoAtom)
                return true;
        return false;
    }

    /**
     * Neutralizes the charged acid and base atoms: an N+ carrying hydrogen
     * loses one, an O- or S- with no positive neighbour gains one.
     *
     * @param molecule the molecule
     */
    protected void standardizeIonicGroups(Molecule molecule) {
        for (IAtom atom : molecule.atoms()) {
            Integer charge = atom.getFormalCharge();
            Integer h = atom.getImplicitHydrogenCount();
            String symbol = atom.getSymbol();
            if (charge == null || h == null)
                continue;
            if (charge == 1 && h > 0 && "N".equals(symbol)) {
                atom.setImplicitHydrogenCount(h - 1);
                atom.setFormalCharge(0);
            } else if (charge == -1 && ("O".equals(symbol) || "S".equals(symbol))) {
                boolean positiveNeighbour = false;
                for (IAtom neighbour : molecule.getConnectedAtomsList(atom))
                    positiveNeighbour |= neighbour.getFormalCharge() != null &&
                                         neighbour.getFormalCharge() > 0;
                if (! positiveNeighbour) {
                    atom.setImplicitHydrogenCount(h + 1);
                    atom.setFormalCharge(0);
                }
            }
        }
    }

    /**
     * Returns the molecule set last.
     *
     * @return the display molecule
     */
    public Molecule getDisplayMolecule() {
        return displayMolecule;
    }

    /**
     * Sets the number of decimals of the result strings.
     *
     * @param precision the number of decimals, the default 2 if null or empty
     */
    protected void setDoublePrecision(String precision) {
        this.precision = (precision == null || precision.length() == 0) ? 2 :
                         Integer.parseInt(precision);
    }

    /**
     * Returns the value with the set number of decimals.
     *
     * @param value the value
     *
     * @return the value as a string
     */
    protected String format(double value) {
        return format(value, precision);
    }

    /**
     * Returns the values, a row on each line, separated by ';'.
     *
     * @param values the rows of values
     * @param decimals the number of decimals
     *
     * @return the values as a string
     */
    protected String format(double[][] values, int decimals) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i ++) {
            if (i > 0)
                sb.append('\n');
            for (int j = 0; j < values[i].length; j ++) {
                if (j > 0)
                    sb.append(';');
                sb.append(format(values[i][j], decimals));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the value with a '.' and the given number of decimals.
     *
     * @param value the value
     * @param decimals the number of decimals
     *
     * @return the value as a string
     */
    static String format(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /**
     * Checks that the type is one of the types, ignoring case.
     *
     * @param type the type
     * @param types the known types
     *
     * @throws PluginException if the type is unknown
     */
    protected void checkType(String type, String[] types) throws PluginException {
        for (int i = 0; i < types.length; i ++)
            if (types[i].equalsIgnoreCase(type))
                return;
        throw new PluginException("Unknown type: " + type);
    }

    /**
     * Standardizes the molecule before the calculation.
     *
     * @param molecule the molecule
     */
    public abstract void standardize(Molecule molecule);

    /**
     * Sets the standardized molecule as the input of the calculation.
     *
     * @param molecule the molecule
     *
     * @throws PluginException if the molecule cannot be set
     */
    protected abstract void setInputMolecule(Molecule molecule)
        throws PluginException;
}
