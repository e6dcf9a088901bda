package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.io.Reader;

import oracle.dbtools.raptor.utils.StreamCopy;
import oracle.dbtools.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.ContentType;

/**
 * Response handler of the cloud REST calls: a 2xx answer goes to {@link #handleSuccess}, any other
 * to {@link #handleError}.
 *
 * @param <V> the value built from the response
 */
public abstract class CloudHander<V> implements ResponseHandler<V> {

    @Override
    public final V handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        int status = response.getStatusLine().getStatusCode();
        if (status >= 200 && status < 300) {
            return handleSuccess(response);
        }
        return handleError(response);
    }

    protected abstract V handleSuccess(HttpResponse response) throws ClientProtocolException, IOException;

    protected abstract V handleError(HttpResponse response) throws ClientProtocolException, IOException;

    /**
     * The exception that reports an internal server error.
     *
     * @param message the status of the response
     * @param details the body of the response
     * @param detailsType the media type of the body
     */
    protected abstract IOException createInternalServerError(String message, String details, String detailsType);

    /**
     * Throws the internal server error built from a 500 response with its body; other error
     * statuses are only logged.
     */
    protected final void report500Error(HttpResponse response) throws IOException {
        StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            String details = null;
            String detailsType = null;
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                ContentType type = ContentType.get(entity);
                detailsType = type != null ? type.getMimeType() : null;
                try (Reader reader = Client.createReader(response)) {
                    details = StreamCopy.string(reader);
                }
            }
            throw createInternalServerError(statusLine.toString(), details, detailsType);
        }
        Logger.warn(CloudHander.class, statusLine.toString());
    }
}
