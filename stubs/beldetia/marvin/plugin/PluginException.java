// Stand-in for the host's plug-in exception: a checked exception with a message.
package beldetia.marvin.plugin;

/**
 * The exception thrown when a plugin cannot handle its input or parameters.
 */
public class PluginException extends Exception {

    /**
     * Creates the exception with a message.
     *
     * @param message the message
     */
    public PluginException(String message) {
        super(message);
    }
}
