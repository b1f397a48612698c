// Stand-in for the adapter framework's error detail.
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

/**
 * Message, error code and cause of an adapter error.
 */
public class ErrorDetail {
    private final String message;
    private final String errorCode;
    private final Throwable cause;

    /**
     * Detail with its message, error code and cause (which may be null).
     */
    public ErrorDetail(String message, String errorCode, Throwable cause) {
        this.message = message;
        this.errorCode = errorCode;
        this.cause = cause;
    }

    /**
     * Builds the detail of code with its localized message, formatted with args.
     */
    public static ErrorDetail create(ErrorCode code, Throwable cause, String[] args) {
        String message = CloudAdapterErrorCode.getLocalizedMessage(code.getResourceBundle(), code.getMessageId(), args);
        return new ErrorDetail(message, code.getErrorCode(), cause);
    }

    /**
     * @return the message, beginning with the error code
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the error code, or null
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return the cause, or null
     */
    public Throwable getCause() {
        return cause;
    }
}
