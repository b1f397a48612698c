// Stand-in for the adapter framework's checked exception.
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

/**
 * An adapter error; its message and cause are those of its ErrorDetail.
 */
public class CloudApplicationAdapterException extends Exception {
    private final ErrorDetail errorDetail;

    /**
     * Exception for errorDetail.
     */
    public CloudApplicationAdapterException(ErrorDetail errorDetail) {
        super(errorDetail.getMessage(), errorDetail.getCause());
        this.errorDetail = errorDetail;
    }

    /**
     * Exception with a message and cause and no error code.
     */
    public CloudApplicationAdapterException(String message, Throwable cause) {
        this(new ErrorDetail(message, null, cause));
    }

    /**
     * @return the detail: message, error code and cause
     */
    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }
}
