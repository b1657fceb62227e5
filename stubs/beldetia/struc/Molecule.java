// Stand-in for the host's molecule class; the work is handed on to CDK.
package beldetia.struc;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * A molecule: a CDK atom container with the standardization steps that
 * the plugins call.
 */
public class Molecule extends AtomContainer {

    /**
     * The aromaticity model: Daylight's, over all cycles.
     */
    private static final Aromaticity AROMATICITY =
        new Aromaticity(ElectronDonation.daylight(), Cycles.all());

    /**
     * Creates the molecule from the atoms and bonds of a container.
     *
     * @param container the container
     */
    public Molecule(IAtomContainer container) {
        super(container);
    }

    /**
     * Turns explicit hydrogens into implicit ones.
     *
     * @param flags the host's flags of which hydrogens to keep, ignored
     */
    public void implicitizeHydrogens(int flags) {
        AtomContainerManipulator.suppressHydrogens(this);
    }

    /**
     * Gives the aromatic rings alternating single and double bonds.
     *
     * @throws IllegalStateException if no such bond orders exist
     */
    public void dearomatize() {
        try {
            Kekulization.kekulize(this);
        } catch (CDKException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Marks the aromatic rings by the Daylight model.
     *
     * @param method the host's aromatization method, ignored
     *
     * @throws IllegalStateException if aromaticity cannot be perceived
     */
    public void aromatize(int method) {
        try {
            AROMATICITY.apply(this);
        } catch (CDKException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
