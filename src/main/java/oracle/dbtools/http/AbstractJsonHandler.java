package oracle.dbtools.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Reads the JSON body of a successful response. An error response, or a success without a JSON
 * body, fails with a {@link CloudProtocolException} that carries the body it came with.
 *
 * @param <V> the value built from the JSON text
 */
public abstract class AbstractJsonHandler<V> implements HttpClientResponseHandler<V> {

    /**
     * Builds the value from the JSON text of the response.
     */
    protected abstract V build(Reader reader) throws IOException;

    @Override
    public V handleResponse(ClassicHttpResponse response) throws IOException {
        int code = response.getCode();
        HttpEntity entity = response.getEntity();
        ContentType type = entity != null ? ContentType.contentType(entity.getContentType()) : null;
        String status = code + " " + response.getReasonPhrase();
        if (code < 200 || code >= 300) {
            String details = null;
            try {
                details = entity != null ? EntityUtils.toString(entity) : null;
            } catch (org.apache.hc.core5.http.ParseException e) {
                details = e.getMessage();
            }
            throw new CloudProtocolException(status, details, type != null ? baseType(type) : null);
        }
        if (entity == null) {
            throw new CloudProtocolException(status + ": no content");
        }
        if (type == null || !type.matches(ContentTypes.JSON)) {
            throw new CloudProtocolException("Unexpected Content-Type: " + entity.getContentType());
        }
        String charsetName = type.parameter("charset");
        Charset charset = StandardCharsets.UTF_8;
        if (charsetName != null && Charset.isSupported(charsetName)) {
            charset = Charset.forName(charsetName);
        }
        try (Reader reader = new BufferedReader(new InputStreamReader(entity.getContent(), charset))) {
            return build(reader);
        }
    }

    private static String baseType(ContentType type) {
        String text = type.toString();
        int semi = text.indexOf(';');
        return semi < 0 ? text : text.substring(0, semi);
    }
}
