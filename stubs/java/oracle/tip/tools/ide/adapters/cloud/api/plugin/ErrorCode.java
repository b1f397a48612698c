// Stand-in for the adapter framework's error code type.
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

/**
 * An error code with the bundle and id of its message.
 */
public interface ErrorCode {

    /**
     * @return base name of the resource bundle that holds the message
     */
    String getResourceBundle();

    /**
     * @return key of the message in the bundle
     */
    String getMessageId();

    /**
     * @return the code, CASDK- and four digits
     */
    String getErrorCode();
}
