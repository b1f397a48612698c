// Stand-in for the adapter framework's error codes; the messages are in CloudAdapterMessages.properties.
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The error codes that the utilities raise.
 */
public enum CloudAdapterErrorCode implements ErrorCode {
    ERR_PARSING_ERROR("CASDK-0001"),
    ERR_PARSING_WSDL("CASDK-0002"),
    ERR_HOST_UNREACHABLE("CASDK-0003");

    private static final String BUNDLE = "oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudAdapterMessages";

    private final String errorCode;

    CloudAdapterErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getResourceBundle() {
        return BUNDLE;
    }

    @Override
    public String getMessageId() {
        return name();
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Formats the bundle's message for messageId with args.
     */
    public static String getLocalizedMessage(String bundle, String messageId, String[] args) {
        return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(messageId), (Object[]) args);
    }

    /**
     * @return the deepest cause of throwable, or throwable itself when it has none
     */
    public static Throwable getRootCause(Throwable throwable) {
        Throwable root = throwable;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        return root;
    }
}
