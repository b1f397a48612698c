package oracle.cloud.adapter.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudAdapterErrorCode;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.ErrorDetail;

/**
 * Opens streams on URLs for the document readers.
 */
public class NetworkUtil {

    /**
     * Private constructor for this utility class
     */
    private NetworkUtil() {
    }

    /**
     * Opens the URL with no connection properties.
     *
     * @param url - URL
     * @return the content of the URL
     * @throws IOException
     */
    public static InputStream openStream(URL url) throws IOException {
        return openStream(url, new Properties());
    }

    /**
     * Opens the URL, sending each String-valued property as a request property. An HTTP status of
     * 400 or more throws an IOException whose cause is a CloudApplicationAdapterException with
     * ERR_HOST_UNREACHABLE.
     *
     * @param url - URL
     * @param connectionProps - request properties for the connection
     * @return the content of the URL
     * @throws IOException
     */
    public static InputStream openStream(URL url, Properties connectionProps) throws IOException {
        URLConnection connection = url.openConnection();
        for (String name : connectionProps.stringPropertyNames()) {
            connection.setRequestProperty(name, connectionProps.getProperty(name));
        }
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection)connection).getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                ErrorDetail errorDetail =
                    ErrorDetail.create(CloudAdapterErrorCode.ERR_HOST_UNREACHABLE, null,
                                       new String[] { url + " answered HTTP status " + status });
                throw new IOException(errorDetail.getMessage(), new CloudApplicationAdapterException(errorDetail));
            }
        }
        return connection.getInputStream();
    }
}
