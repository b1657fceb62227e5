// Stand-in for the host's licence service. No licence can be had here, so it refuses every check.
package beldetia.license;

/**
 * The licence service. This stand-in refuses every product in every
 * environment.
 */
public class LicenseHandler {

    /**
     * The single instance.
     */
    private static final LicenseHandler INSTANCE = new LicenseHandler();

    /**
     * Returns the single instance.
     *
     * @return the licence handler
     */
    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence of a product; always refuses.
     *
     * @param product the product name
     * @param environment the licence environment
     *
     * @throws LicenseException always, naming the product
     */
    public void checkLicense(String product, String environment) {
        throw new LicenseException("No valid licence for " + product + ".");
    }
}
