/*
 * Turns a successful HTTP response into a value by checking that its Content-Type is JSON,
 * recording any ETag, choosing a charset, and handing a JSON reader over the body to the
 * subclass's build. A missing or non-JSON Content-Type raises an IOException before build runs.
 * For error responses, handleError passes the response to report500Error, and
 * createInternalServerError supplies a JSONProtocolException for that path.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * The abstract JSON Handler. It implements the following HTTP responses:
 * 200 OK and 500 Internal Server error
 * 
 * @param <V> the return value
 */
public abstract class JSONHandler<V> extends CloudHander<V> {

	/**
	 * Kept across calls on the same handler, so a later response without an ETag leaves the
	 * earlier value in place.
	 */
	private String _entityTag;

	@Override
    protected V handleSuccess(HttpResponse response) throws ClientProtocolException, IOException {
        Header ctypeHeader = response.getFirstHeader("Content-Type");
        // Checked first so that no body is read when the type cannot be known.
        if (ctypeHeader == null)
        	throw new IOException("Missing Content-Type");
        ContentType ctype = ContentType.contentType(ctypeHeader.getValue());
        // Anything that does not match JSON skips this block and reaches the IOException at the
        // end, which names the type.
        if (ctype != null && ctype.matches(ContentTypes.JSON))
        {
        	String charsetName = ctype.parameter("charset");
        	Header eTag = response.getFirstHeader("ETag");
        	if (eTag!=null) {
        		_entityTag = eTag.getValue();
        	}
        	HttpEntity responseEntity = response.getEntity();
        	Reader reader = null;
        	try {
        		// Charset choice: a declared and supported charset is used; a declared but
        		// unsupported one falls back to the platform default; with none declared, UTF-8 is
        		// used.
        		Charset charset = null;
        		if (charsetName != null)
        		{
        			try {
        				charset = Charset.forName(charsetName);
        			} catch (UnsupportedCharsetException e) {
        				Logger.warn(JSONHandler.class, "Unsupported charset: " + charsetName);
        				charset = Charset.defaultCharset();
        			}
        		}
        		if (charset == null)
        		{
        			try {
        				charset = Charset.forName("UTF-8");
        			} catch (UnsupportedCharsetException e) {
        				Logger.warn(JSONHandler.class, "Unsupported charset: UTF-8!");
        				charset = Charset.defaultCharset();
        			}
        		}
        		// Closing this reader in the finally block also closes the entity's content
        		// stream, even when build throws.
        		reader = new BufferedReader(new InputStreamReader(responseEntity.getContent(), charset));
        		return build(JSONUtils.streams().jsonReader(reader));
        	} finally {
        		if (reader != null)
            		reader.close();
        	}
        }
        throw new IOException("Unexpected Content-Type: " + ctype);
    }

	@Override
	protected IOException createInternalServerError(String message, String data, String detail) {
		return new JSONProtocolException(message, data, detail);
	}
	
	@Override
	protected V handleError(HttpResponse response) throws ClientProtocolException, IOException {
		// Callers receive this null only when report500Error returns without throwing.
		report500Error(response);
		return null;
	}

	/**
	 * Builds the JSON Model
	 * @param jsonReader the JSON reader containing the JSON in text format.
	 * @return the JSON object
	 * @throws IOException
	 */
	protected abstract V build(JSONReader jsonReader) throws IOException;

	/**
	 * Always throws; it is declared void, so the compiler still expects a return or throw after a
	 * call to it.
	 */
	protected final void throwJSONFormatException(String msg, String detail) throws JSONProtocolException {
		throw new JSONProtocolException (msg, detail);
	}

	/**
	 * Checks the element validity and throws an exception if null.
	 * @param value
	 * @param msg
	 * @throws JSONProtocolException
	 */
	protected void checkJSONElement(Object value, String msg) throws JSONProtocolException {
		if (value == null)
			throw new JSONProtocolException (msg);
	}
	
	/**
	 * Returns the entity tag
	 * @return the entity tag
	 */
	protected String getEntityTag() {
		// Null until a handled successful response has carried an ETag header.
		return _entityTag;
	}
}
