package beldetia.calculations;

import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.util.ArrayList;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * The isoelectric point and charge calculation of peptides and other
 * molecules with acidic and basic groups.
 */
public class ProteinIonization {

    /**
     * The SMARTS of the ionizable groups; the first atom is the ionizable
     * one, and each atom is claimed by the first group that matches it.
     */
    private static final String[] GROUPS = {
        "[OX2H1][CX3](=O)[CX4][NX3]",                // C-terminal carboxyl
        "[OX2H1][CX3](=O)[CH2][CX4][NX3]",           // Asp side chain
        "[OX2H1][CX3]=O",                            // Glu side chain, any other carboxyl
        "[SX2H1]",                                   // Cys thiol
        "[OX2H1]c",                                  // Tyr phenol
        "[NX3;H2,H1;!$(N~[!#6;!#1]);!$(N[#6]=[#7,#8,#16])][CX4][CX3]=O", // N-terminal amine
        "[nH]1cncc1",                                // His imidazole
        "[NX3][CX3](=[NX2])[NX3]",                   // Arg guanidine
        "[NX3;!$(N~[!#6;!#1]);!$(N[#6]=[#7,#8,#16]);!$(Na)]" // Lys, other aliphatic amines
    };

    /**
     * The pKa of each group in {@link #GROUPS}.
     */
    private static final double[] PKAS = {3.6, 3.9, 4.1, 8.5, 10.1, 8.6, 6.5, 12.5, 10.8};

    /**
     * Whether each group in {@link #GROUPS} is an acid, or else a base.
     */
    private static final boolean[] ACIDS = {true, true, true, true, true, false, false, false, false};

    /**
     * The compiled patterns of {@link #GROUPS}.
     */
    private static final SmartsPattern[] PATTERNS = new SmartsPattern[GROUPS.length];

    static {
        // PATTERNS[i] lines up with GROUPS[i], PKAS[i] and ACIDS[i]. The group index stored for an
        // atom selects all three, so the four arrays must keep the same order and length.
        for (int i = 0; i < GROUPS.length; i ++)
            PATTERNS[i] = SmartsPattern.create(GROUPS[i]);
    }

    /**
     * The width of the pH interval at which the pI search stops.
     */
    private static final double PI_TOLERANCE = 1e-6;

    /**
     * The lower end of the pH range.
     */
    private double pHL = 0;

    /**
     * The upper end of the pH range.
     */
    private double pHU = 14;

    /**
     * The step size of the pH range.
     */
    private double pHS = 0.5;

    /**
     * The progress monitor, null if none.
     */
    private MProgressMonitor progressMonitor = null;

    /**
     * The standardized molecule.
     */
    private Molecule molecule = null;

    /**
     * Whether the last calculation failed.
     */
    private boolean criticalError = false;

    /**
     * The isoelectric point, NaN if there is none.
     */
    private double pI = Double.NaN;

    /**
     * The sum of the formal charges of the molecule.
     */
    private int formalCharge = 0;

    /**
     * The group index in {@link #GROUPS} of each ionizable atom found.
     */
    private ArrayList groups = new ArrayList();

    /**
     * Sets the lower end of the pH range.
     *
     * @param pH the pH value
     */
    public void setpHL(double pH) {
        pHL = pH;
    }

    /**
     * Sets the upper end of the pH range.
     *
     * @param pH the pH value
     */
    public void setpHU(double pH) {
        pHU = pH;
    }

    /**
     * Sets the step size of the pH range.
     *
     * @param step the step size in pH units
     */
    public void setpHS(double step) {
        pHS = step;
    }

    /**
     * Sets the progress monitor of the calculation.
     *
     * @param pm the progress monitor
     */
    public void setProgressMonitor(MProgressMonitor pm) {
        progressMonitor = pm;
    }

    /**
     * Sets the standardized molecule.
     *
     * @param molecule the molecule
     */
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Finds the ionizable groups of the molecule, then its isoelectric point.
     * The critical-error flag is set if there is no molecule, it has no
     * atoms, or its groups cannot be found.
     */
    public void calcIsoelectricPoint() {
        // These fields are reset first, so a refused or failed run leaves pI at NaN and no groups,
        // and charge() then gives 0 at every pH.
        pI = Double.NaN;
        formalCharge = 0;
        groups.clear();
        criticalError = molecule == null || molecule.isEmpty();
        if (criticalError)
            return;
        // The maximum is one step per pattern plus one for the pI search; the last progress call
        // reaches exactly this value.
        if (progressMonitor != null)
            progressMonitor.setMaximum(GROUPS.length + 1);
        try {
            // This array is indexed by atom index. Glycine's hydroxyl oxygen matches both the
            // C-terminal pattern and the generic carboxyl one; the first pattern claims it, so it
            // counts once, with pKa 3.6.
            boolean[] claimed = new boolean[molecule.getAtomCount()];
            for (int i = 0; i < GROUPS.length; i ++) {
                // match[0] is the atom matched by the first SMARTS atom, the ionizable one.
                // uniqueAtoms drops matches that cover the same atoms again.
                for (int[] match : PATTERNS[i].matchAll(molecule).uniqueAtoms())
                    if (! claimed[match[0]]) {
                        claimed[match[0]] = true;
                        groups.add(new Integer(i));
                    }
                progress(i + 1);
            }
        } catch (RuntimeException e) {
            groups.clear();
            criticalError = true;
            return;
        }
        // Charges left after standardization, such as those of a nitro N+ and O-, add the same
        // constant to the net charge at every pH.
        for (IAtom atom : molecule.atoms())
            if (atom.getFormalCharge() != null)
                formalCharge += atom.getFormalCharge();

        // The pI is searched in [0, 14] by bisection.
        double lo = 0, hi = 14;
        // The net charge falls steadily with pH, so a root exists only if the charge is positive
        // at 0 and negative at 14. Acetic acid has only an acid group, so its charge is already
        // below 0 at pH 0 and pI stays NaN.
        if (charge(lo) > 0 && charge(hi) < 0) {
            // It takes 24 halvings to bring the 14-unit interval below the tolerance: 14 / 2^24 is
            // about 8.3e-7.
            while (hi - lo > PI_TOLERANCE) {
                double mid = (lo + hi) / 2;
                if (charge(mid) > 0)
                    lo = mid;
                else
                    hi = mid;
            }
            // For glycine the root lies midway between its two pKa values: (3.6 + 8.6) / 2 = 6.1.
            pI = (lo + hi) / 2;
        }
        progress(GROUPS.length + 1);
    }

    /**
     * Reports the number of steps done to the progress monitor, if any.
     *
     * @param steps the number of steps done
     */
    private void progress(int steps) {
        if (progressMonitor != null)
            progressMonitor.setProgress(steps);
    }

    /**
     * Returns the net charge at a pH, from the groups of the last calculation.
     *
     * @param pH the pH value
     *
     * @return the net charge
     */
    private double charge(double pH) {
        // Each acid adds minus its deprotonated fraction and each base adds its protonated
        // fraction; both fractions are one half at pH = pKa. For glycine at pH 0 the sum is -1/(1
        // + 10^3.6) + 1/(1 + 10^-8.6), about 1.00.
        double charge = formalCharge;
        for (int i = 0; i < groups.size(); i ++) {
            int group = ((Integer) groups.get(i)).intValue();
            if (ACIDS[group])
                charge -= 1 / (1 + Math.pow(10, PKAS[group] - pH));
            else
                charge += 1 / (1 + Math.pow(10, pH - PKAS[group]));
        }
        return charge;
    }

    /**
     * Returns whether the last calculation failed.
     *
     * @return true if the critical-error flag is set
     */
    public boolean getCriticalErrorFlag() {
        return criticalError;
    }

    /**
     * Returns the isoelectric point.
     *
     * @return the isoelectric point, NaN if there is none
     */
    public double getpI() {
        return pI;
    }

    /**
     * Returns the pH values from the lower end of the range by the step size
     * up to the upper end; the lower end alone if the step size is 0.
     *
     * @return the pH values
     */
    public double[] getpHPoints() {
        // The 1e-9 keeps a quotient that falls just short of a whole number from losing a point.
        // For 0 to 0.3 by 0.1 the quotient is 2.9999999999999996, which still gives 4 points, and
        // 0 to 14 by 0.5 gives 29. A step of 0 gives the lower end alone instead of dividing by
        // zero. A negative step counts down from pHL, so 8 to 7 by -0.5 gives 8, 7.5 and 7. If the
        // step points away from pHU, n can be negative, and the allocation then throws
        // NegativeArraySizeException.
        int n = (pHS == 0) ? 1 : (int) Math.floor((pHU - pHL) / pHS + 1e-9) + 1;
        double[] pHs = new double[n];
        for (int i = 0; i < n; i ++)
            pHs[i] = pHL + i * pHS;
        return pHs;
    }

    /**
     * Returns the net charge at each of {@link #getpHPoints()}.
     *
     * @return the charges
     */
    public double[] getChargepHDistribution() {
        // The charges come from the groups of the last calcIsoelectricPoint; before one has run,
        // or after a failure, every charge is 0.
        double[] pHs = getpHPoints();
        double[] charges = new double[pHs.length];
        for (int i = 0; i < pHs.length; i ++)
            charges[i] = charge(pHs[i]);
        return charges;
    }
}
