package beldetia.marvin.calculations;

import beldetia.calculations.ProteinIonization;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The plugin for isoelectric point calculation.
 */
public class IsoelectricPointPlugin extends CalculatorPlugin {

    /**
     * The warning message string returned by {@link #getWarningMessage()}
     * if the molecule has no isoelectric point.
     */
    private static final String NO_ISOELECTRIC_POINT_WARNING = "No isoelectric point.";

    /**
     * The {@link IsoelectricPointPlugin}'s result types.
     */
    private static String[] TYPES = {"pI", "chargedistr"};

    /**
     * The default lower limit of the pH range used in calculating
     * the charge distribution.
     */
    private static final double DEFAULT_LOWER = 0;

    /**
     * The default upper limit of the pH range used in calculating
     * the charge distribution.
     */
    private static final double DEFAULT_UPPER = 14;

    /**
     * The default step size used in calculating
     * the charge distribution.
     */
    private static final double DEFAULT_STEP = 0.5;

    /**
     * The result type used in {@link #getResult(Object, int) getResult(Object, int)}
     * and {@link #getResultTypes()}, specifying
     * the charge distribution.
     */
    public static final String TYPE_DISTR = "chargedistr";

    /**
     * The flag showing whether the charge distribution should be calculated
     * or not. Set by {@link #setParameters(Properties)}.
     */
    private boolean chargeCalc = true;

    /**
     * The ionization instance from the <code>beldetia.calculations</code> package
     * for ionization related calculations.
     */
    private ProteinIonization ionization = null;

    /**
     * The array of the result types used in {@link #getResultTypes()}.
     * Containing the {@link #TYPES} entries selected by the
     * <code>type</code> parameter, or by {@link #chargeCalc} if it is not set.
     */
    private Object[] resultTypes = {"pI", TYPE_DISTR};

    /**
     * Creating the isoelectric point calculator plugin together with
     * its ionization object.
     */
    public IsoelectricPointPlugin() {
        // Created here so the pH setters and setProgressMonitor can be used before any molecule is
        // set.
        ionization = new ProteinIonization();
    }

    /**
     * The license checking procedure of {@link LicenseHandler} is called.
     * In the single mode license environment the check is omitted.
     *
     * @throws LicenseException if the license is invalid, for example,
     * the period of validity has ended, or there are
     * inconsistencies in the license content
     */
    private void checkLicense() throws LicenseException {
        // The literal is the receiver, so a null licenseEnvironment does not throw here and falls
        // through to the full license check.
        if("SingleModeLicenseEnvironment".equals(licenseEnvironment))
            return;
        LicenseHandler.getInstance().checkLicense(getProductName(),
                                                  licenseEnvironment);
    }

    /**
     * Returns "Protonation Plugin Group".
     *
     * @return the name of the group of products this program is part of
     */
    public String getProductName() {
        return "Protonation Plugin Group";
    }

    /**
     * Sets the {@link MProgressMonitor progress monitor} to the ionization
     * instance.
     *
     * @param pm the progress monitor
     */
    public void setProgressMonitor(MProgressMonitor pm) {
        ionization.setProgressMonitor(pm);
    }

    /**
     * The {@link #TYPE_DISTR charge distribution calculation} is enabled
     * by the <code>chargedistr</code> property's value being different
     * from "false". The calculation is
     * performed in the <code>[lower, upper]</code> range with step size
     * <code>step</code> in pH units. The <code>lower</code> and
     * <code>upper</code> values are set up by the <code>lower</code> and
     * <code>upper</code> properties. The <code>step</code> property controls
     * the step size. The default lower and upper pH values are
     * pH = {@link #DEFAULT_LOWER 0} and pH = {@link #DEFAULT_UPPER 14}.
     * The default step size is
     * pH_step = {@link #DEFAULT_STEP 0.5}. If pH is set to a value,
     * for instance, pH = 1.56, then <code>lower</code>, <code>upper</code>
     * and <code>step</code> properties are ignored, and the parameters of
     * the calculation are set to <code>lower = 1.56, upper = 1.56,
     * step_size = 0</code>.
     * <br><br>
     * The <code>chargedistr</code>, <code>lower</code>, <code>upper</code>,
     * <code>step</code>, <code>pH</code> and <code>type</code> properties
     * are handled locally, while the property <code>precision</code> is
     * passed to <code>setDoublePrecision</code>, where
     * it is used to set the number of decimal digits in the result strings
     * returned by {@link #getResultAsString(Object,int,Object)}.
     *
     * @param p the parameters
     *
     * @throws PluginException if the step size is zero or a result type
     * is not supported
     */
    public void setParameters(Properties p) throws PluginException {
        // Precision is applied first, so it stays set even if a later step in this method throws.
        setDoublePrecision(p.getProperty("precision"));
        String pHin = p.getProperty("pH");
        // A non-empty pH property takes precedence: lower, upper and step are then ignored, and
        // step becomes 0. An empty string counts as absent.
        if (pHin != null && pHin.length() > 0)
            setpH(Double.valueOf(pHin).doubleValue());
        else {
            double pHL = DEFAULT_LOWER;
            String param = p.getProperty("lower");
            if (param != null && param.length() > 0)
                pHL = Double.valueOf(param).doubleValue();
            double pHU = DEFAULT_UPPER;
            param = p.getProperty("upper");
            if (param != null && param.length() > 0)
                pHU = Double.valueOf(param).doubleValue();
            // Reversed bounds are swapped, not rejected. For example, lower=10 and upper=2 give
            // the range [2, 10].
            if (pHU < pHL) {
                double aux = pHL; pHL = pHU; pHU = aux;
            }
            double pHS = DEFAULT_STEP;
            param = p.getProperty("step");
            // The default step of 0.5 is never checked, so only an explicit step can be rejected.
            // A negative step is made positive, for example -0.25 becomes 0.25. An explicit 0
            // throws, because a zero step over a non-empty range is not allowed here. A zero step
            // only reaches the ionization object through setpH.
            if (param != null && param.length() > 0) {
                pHS = Double.valueOf(param).doubleValue();
                if (pHS < 0)
                    pHS = - pHS;
                else if (pHS == 0)
                    throw new PluginException("Step size is zero.");
            }
            setpHLower(pHL);
            setpHUpper(pHU);
            setpHStep(pHS);
        }

        String param = p.getProperty(TYPE_DISTR);
        // Any value other than "false" (case-insensitive) enables the charge distribution, and so
        // does a missing property.
        chargeCalc = ! "false".equalsIgnoreCase(param);

        param = p.getProperty("type");
        // Without an explicit type list, the result types follow chargeCalc: "pI,chargedistr" when
        // it is on, or just "pI" when it is off.
        if(param == null) param = chargeCalc? TYPES[0] + "," + TYPES[1] :
                                              TYPES[0];
        // StringTokenizer skips empty tokens, so "pI,,chargedistr" yields two types. An empty
        // string yields an empty resultTypes array. The array is sized by countTokens before
        // iterating, so it fits exactly.
        StringTokenizer st = new StringTokenizer(param, ",");
        resultTypes = new Object[st.countTokens()];
        int index = 0;
        while(st.hasMoreTokens()) {
            String type = st.nextToken();
            // checkType throws PluginException for a name not in TYPES.
            checkType(type, TYPES);
            resultTypes[index ++] = type;
        }
    }

    /**
     * Returns whether or not the plugin should calculate the charge
     * distribution.
     *
     * @return true or false
     */
    protected boolean isChargeCalc() {
        return chargeCalc;
    }

    /**
     * Sets the lower end of the pH range in which the charge distribution
     * is calculated.
     *
     * @param pH the pH value
     */
    public void setpHLower(double pH) {
        ionization.setpHL(pH);
    }

    /**
     * Sets the upper end of the pH range in which the charge distribution
     * is calculated.
     *
     * @param pH the pH value
     */
    public void setpHUpper(double pH) {
        ionization.setpHU(pH);
    }

    /**
     * Sets the step size used in calculating the charge distribution.
     *
     * @param step the step size in pH units
     */
    public void setpHStep(double step) {
        ionization.setpHS(step);
    }

    /**
     * Sets a single pH value: both ends of the pH range are set to
     * <code>pH</code> and the step size to 0.
     *
     * @param pH the pH value
     */
    public void setpH(double pH) {
        // Lower and upper are both set to pH with step 0, so the calculation covers exactly one
        // point. This overwrites any range given earlier through setParameters.
        ionization.setpHL(pH);
        ionization.setpHU(pH);
        ionization.setpHS(0);
    }

    /**
     * Calls the parent method, then checks whether the molecule contains
     * R-groups or not, if it does then a {@link PluginException} is thrown.
     *
     * @param molecule the molecule
     *
     * @throws PluginException if there is a problem with the input
     * molecule, for example, it is a reaction
     */
    @Override
    public void checkMolecule(Molecule molecule) throws PluginException {
        super.checkMolecule(molecule);
        // Runs after the parent checks, so reactions and other basic input errors are reported
        // first.
        if (isRgrouped(molecule))
            throw new PluginException("Calculation is not defined for " +
                                      "molecules with R-groups.");
    }

    /**
     * The molecule is set only to the ionization object.
     *
     * @param molecule the molecule
     */
    protected void setInputMolecule(Molecule molecule) throws PluginException {
        // Only the ionization object holds the molecule; this plugin keeps no reference to it.
        ionization.setMolecule(molecule);
    }

    /**
     * Checks the license, then the pI and charge distribution calculation
     * starts.
     *
     * @return true if the critical-error flag of ionization is not set
     * after the calculation, false otherwise
     *
     * @throws PluginException if the plugin cannot be run, for example,
     * the license is not valid
     */
    public boolean run() throws PluginException {
        // The license is checked on every run, before any calculation starts.
        checkLicense();

        ionization.calcIsoelectricPoint();
        // getErrorMessage reads the same flag, so a false return here always comes with a
        // non-empty error message.
        return ! ionization.getCriticalErrorFlag();
    }

    /**
     * If the critical-error flag of ionization is set, then the returned
     * error message string is "Inconsistent molecular structure.".
     * Otherwise, the empty string is returned.
     *
     * @return the error message string, empty if no error occurred
     */
    public String getErrorMessage() {
        if (ionization.getCriticalErrorFlag())
            return "Inconsistent molecular structure.";

        return "";
    }

    /**
     * Returns the isoelectric point returned by ionization.
     *
     * @return the isoelectric point, NaN if there's no isoelectric point
     */
    public double getpI() {
        return ionization.getpI();
    }

    /**
     * Returns the pH values returned by ionization.
     *
     * @return the pH values in the [pHL, pHU] range set in the
     * {@link ProteinIonization ionization} object
     */
    public double[] getpHs() {
        return ionization.getpHPoints();
    }

    /**
     * Returns the charge distribution returned by ionization.
     *
     * @return the charge distribution array
     */
    public double[] getChargeDistribution() {
        return ionization.getChargepHDistribution();
    }

    /**
     * Returns the list of the result types that the
     * {@link #getResult(Object, int)} method can handle.
     *
     * @return the result types (i.e. "pI" and "chargedistr")
     */
    public Object[] getResultTypes() {
        return resultTypes;
    }

    /**
     * Returns 2, the result domain for each type.
     */
    public int getResultDomain(Object type) {
        return 2;
    }

    /**
     * Returns 1, the number of result objects for each type.
     */
    public int getResultCount(Object type) {
        return 1;
    }

    /**
     * Returns the pH and charge distribution values returned by ionization.
     * If <code>type</code> is not any of the acceptable values, i.e.
     * {@link #TYPE_DISTR} or "pI", then a {@link PluginException} is
     * thrown.
     *
     * @param type <code>TYPE_DISTR</code> or "pI"
     * @param index the index, it is ignored
     *
     * @return if <code>type</code> is {@link #TYPE_DISTR}, then
     * a <code>double[2][n]</code> object. The <code>[0]</code>
     * element contains the pHs, the <code>[1]</code> the corresponding
     * charge distribution values. If <code>type</code> is "pI", then
     * a {@link Double}
     *
     * @throws PluginException if the <code>type</code> is not any of the
     * acceptable values, i.e. {@link #TYPE_DISTR} or "pI"
     */
    public Object getResult(Object type, int index) throws PluginException {
        // Matching is case-insensitive and uses toString, so any object naming a type is accepted.
        // A null type throws NullPointerException.
        String typeName = type.toString();
        if(typeName.equalsIgnoreCase(TYPE_DISTR))
            return new double[][]{getpHs(), getChargeDistribution()};
        if(typeName.equalsIgnoreCase("pI"))
            return new Double(getpI());
        throw new PluginException("Unknown type: " + type);
    }

    /**
     * Sets <code>pHin</code> pH value as the single pH value in
     * {@link ProteinIonization}, and returns the charge value at that pH.
     * If pHin is NaN, returns NaN.
     *
     * @param type ignored
     * @param pHin the pH value to be measured
     *
     * @return the charge value at that pH
     *
     * @throws PluginException if <code>pHin</code> is not a number
     */
    public Object getResult(Object type, String pHin) throws PluginException {

        double pH;
        try {
            // Only NumberFormatException is mapped to PluginException.
            pH = Double.parseDouble(pHin);
        } catch(NumberFormatException nfe) {
            throw new PluginException("Argument string is not a pH value: " +
                                      pHin);
        }
        // The string "NaN" parses successfully and returns NaN without changing the pH range.
        if (Double.isNaN(pH))
            return Double.NaN;
        else {
            // This replaces the current range with the single pH, so a later getpHs also sees only
            // this value.
            setpH(pH);
            return new Double(getChargeDistribution()[0]);
        }
    }

    /**
     * Returns the string representation of the pI or charge distribution
     * value. The rounding of values is set according to
     * the user parameter <code>precision</code>. If the <code>type</code>
     * is {@link #TYPE_DISTR}, then the returned string contains the pHs
     * and the corresponding
     * charge values. Otherwise, the returned string is the isoelectric
     * point value; if the isoelectric point is NaN, then the returned
     * string is empty.
     *
     * @param type the result type
     * @param index ignored
     * @param result the result object
     *
     * @return the string representation of the result
     *
     * @throws PluginException if the result is not a <code>double[][]</code>
     * for {@link #TYPE_DISTR}, or not a {@link Double} otherwise
     */
    public String getResultAsString(Object type, int index, Object result)
         throws PluginException {

        if (type.toString().equalsIgnoreCase(TYPE_DISTR)) {
            if (!(result instanceof double[][]))
                throw new PluginException("Result is not a double[][] " +
                                          "object: " + result);

            return format((double[][])result, 3);
        }
        else {
            if (!(result instanceof Double))
                throw new PluginException("Result is not a Double " +
                                          "object: " + result);
            double pI = ((Double)result).doubleValue();
            // A missing isoelectric point is shown as an empty string, not as "NaN".
            if (Double.isNaN(pI))
                return "";
            else
                return format(pI);
        }
    }

    /**
     * Returns the string representation of the result type. For
     * {@link #TYPE_DISTR}, the "Charge" string is returned.
     *
     * @param type the result type
     *
     * @return the string representation of the result type
     */
    public String getTypeString(Object type) {
        String typeName = type.toString();
        // Only the charge distribution type is renamed; every other type string is returned
        // unchanged.
        if(typeName.equalsIgnoreCase(TYPE_DISTR))
            return "Charge";
        return typeName;
    }

    /**
     * Returns the {@link #NO_ISOELECTRIC_POINT_WARNING} if the isoelectric
     * point is NaN and the charge distribution is not calculated.
     * Otherwise, the warning message is empty.
     *
     * @return the {@link #NO_ISOELECTRIC_POINT_WARNING} if isoelectric point
     * is NaN, otherwise the empty string
     */
    public String getWarningMessage() {

        // With the charge distribution enabled, no warning is given even when the pI is NaN.
        if (!isChargeCalc() && Double.isNaN(getpI()))
            return NO_ISOELECTRIC_POINT_WARNING;
        return "";
    }

    /**
     * Returns the calculation result molecule. It is the display molecule
     * with isoelectric point as a property.
     *
     * @return the calculation result molecule
     *
     * @throws PluginException if the plugin failed the calculation
     */
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        double pI = getpI();
        // The pI is stored under the key "pI". When there is none, the warning text itself becomes
        // the property name with an empty value, so readers must test which key is present.
        if (! Double.isNaN(pI))
            mol.setProperty(TYPES[0], format(pI));
        else
            mol.setProperty(NO_ISOELECTRIC_POINT_WARNING, "");
        return mol;
    }

    /**
     * Standardizes the molecule: hydrogens are implicitized, ionic groups
     * are standardized, then the molecule is dearomatized and aromatized
     * again.
     *
     * @param molecule the input molecule
     */
    public void standardize(Molecule molecule) {
        // Order matters: hydrogens are implicitized before the ionic groups are standardized.
        // Dearomatizing before aromatizing recomputes aromaticity from scratch.
        molecule.implicitizeHydrogens(511);
        standardizeIonicGroups(molecule);
        molecule.dearomatize();
        molecule.aromatize(1);
    }
}
