// Stand-in for the host's licence exception, unchecked since run() declares only PluginException.
package beldetia.license;

/**
 * The exception thrown when a licence check fails.
 */
public class LicenseException extends RuntimeException {

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public LicenseException(String message) {
        super(message);
    }
}
