/*
 * Turns the token endpoint's HTTP response into an Authentication or an exception, through the
 * handleSuccess and handleError overrides of CloudHander. On success it streams the JSON body and
 * requires one top-level object whose property values are scalars. Each value is stored as a
 * string in the Authentication, and the parse stops with an exception as soon as a property named
 * "error" appears. On a 400 response it reads the error and error_description fields leniently and
 * throws them as an AuthenticationFailedException. Any other error status becomes an IOException
 * carrying the status line. While parsing, it builds a debug trace in m_builder between startLog
 * and closeLog, so one instance should not parse two responses at the same time.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Iterator;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;
import oracle.dbtools.raptor.cloud.connection.Client;
import oracle.dbtools.raptor.cloud.connection.CloudHander;
import oracle.dbtools.raptor.cloud.connection.JSONUtils;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

public class BasicAuthenticationHandler extends CloudHander<Authentication> {
    private static final String RESPONSE_ERROR_DESCRIPTION = "error_description";
    private static final String RESPONSE_ERROR = "error";
    private static final String MESSAGE = "Expected token {0}, encountered {1}";
    private static final String MESSAGE2 = "Unexpected token {0} encountered";
    
    /**
     * Extends AuthenticationFailedException so that malformed JSON reaches callers as an
     * authentication failure, and doPost rethrows it unchanged.
     */
    private static class JSONFormatException extends AuthenticationFailedException {

        private static final long serialVersionUID = 1L;

        JSONFormatException(JSONToken.Type expected, JSONToken encountered) {
            super(MessageFormat.format(MESSAGE, expected, encountered));
        }
        JSONFormatException(JSONToken.Type encountered) {
            super(MessageFormat.format(MESSAGE2, encountered));
        }    
        JSONFormatException(String message) {
            super(message);
        }
    }
    
    /**
     * Retrieve the error and the error description from a BAD REQUEST response (400).
     * 
     * @param response
     * @return a Pair with the error as the first and the description as the second
     */
    private static Pair<String, String> parseErrorString(HttpResponse response) {
        
        // Parsing here is lenient and never throws on bad structure: it stops at the first token
        // it does not expect and keeps what it has read. For example,
        // {"error":"invalid_grant","error_description":"Bad credentials"} yields ("invalid_grant",
        // "Bad credentials"). Either value stays null if its field is missing or is not a string.
        String error = null;
        String description = null;
        
        Reader reader = null;
        JSONReader jsonReader = null;
        try {
            reader = Client.createReader(response);            
            jsonReader = JSONUtils.streams().jsonReader(reader);                        
            boolean started = false;
            // Stop at the first unexpected token, keeping what was read so far
            parse:
            while (jsonReader.hasNext()) {
                JSONToken token = jsonReader.next();
                switch (token.type()) {
                case START_OBJECT:
                    if (!started) {
                        started = true;
                        break;
                    }
                    break parse;
                case PROPERTY_NAME:
                    if (!started) {                    
                        break parse;
                    }
                    String name = token.propertyName();
                    // The value token is always consumed here. Numbers, booleans and nulls are
                    // skipped, but a nested object or array start ends the loop on the next pass.
                    token = jsonReader.next();
                    switch (token.type()) {
                    case STRING_VALUE:
                        String value = token.stringValue();
                        if (RESPONSE_ERROR.equals(name)) {
                            error = value;
                        } else if (RESPONSE_ERROR_DESCRIPTION.equals(name)) {
                            description = value;
                        }
                    default:
                    }
                    break;
                default:
                    break parse;
                }
            }        
        } finally {
            // The JSON reader is closed before the underlying reader, and close failures are
            // ignored so that the fields already read are still returned.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException cause) {
                    // Ignore
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException cause) {
                    // Ignore
                }
            }
        }
        // A missing field is logged as the text null, for example "null: null" for an empty
        // object.
        Logger.warn(BasicAuthenticationHandler.class, MessageFormat.format("{0}: {1}", error, description));
        return Pair.pair(error, description);
    }

    /**
     * Holds the JSON trace only while parseAuthentication runs. log drops text whenever it is
     * null.
     */
    private StringBuilder m_builder;    
    /**
     * Strict parsing: a second START_OBJECT (a nested object), a property or END_OBJECT before the
     * opening brace, or any other top-level token throws JSONFormatException. The method returns
     * at the first END_OBJECT and ignores anything after it. An empty stream, or one that ends
     * before END_OBJECT, returns whatever was collected, which may be an empty Authentication.
     */
    private Authentication parseAuthentication(HttpResponse response) throws IOException {
        Authentication authentication = new Authentication();
        Reader reader = null;
        JSONReader jsonReader = null;
        try {
            startLog();
            log("JSON document:");
            reader = Client.createReader(response);            
            jsonReader = JSONUtils.streams().jsonReader(reader);                        
            boolean started = false;
            while (jsonReader.hasNext()) {
                JSONToken token = jsonReader.next();
                switch (token.type()) {
                case START_OBJECT:
                    if (!started) {
                        started = true;
                        log("{\n");
                        break;
                    }
                    throw new JSONFormatException(token.type());
                case PROPERTY_NAME:
                    if (!started) {                    
                        throw new JSONFormatException(token.type());
                    }
                    Pair<String, String> property = readProperty(jsonReader, token);
                    authentication.putValue(property.first(), property.second());
                    break;
                case END_OBJECT:   
                    if (!started) {                    
                        throw new JSONFormatException(token.type());
                    }
                    log("\n}");
                    return authentication;
                    
                default:
                    throw new JSONFormatException(token.type());
                }
            }        
        } finally {
            // closeLog runs inside finally, so the partial trace is still written when parsing
            // throws. Unlike the JSON reader, a failure closing the underlying reader propagates.
            closeLog();
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (Exception cause) {
                    // Ignore
                }
            }
            if (reader != null) {
                reader.close();
            }
        }
        return authentication;
    }
    
    /**
     * Reads the value token that follows a property name and turns every scalar into a string:
     * true becomes "true", a number becomes its toString form, and JSON null becomes a Java null.
     * Arrays, objects and any other token throw JSONFormatException.
     */
    private Pair<String, String> readProperty(Iterator<JSONToken> iterator, JSONToken token) throws CloudProtocolException {
        String name = token.propertyName();
        
        token = iterator.next();
        String value;
        switch (token.type()) {
        case NULL_VALUE:
            value = null;
            break;
        case STRING_VALUE:
            value = token.stringValue();
            break;
        case NUMERIC_VALUE:
            value = token.numberValue().toString();
            break;
        case BOOLEAN_VALUE:
            value = Boolean.toString(token.booleanValue());                    
            break;
        case PROPERTY_NAME:
        case START_ARRAY:
        case END_ARRAY:
        case START_OBJECT:
        case END_OBJECT:
        default:
            throw new JSONFormatException(token.type());
        }

        // A successful response that still carries an "error" property fails immediately, with its
        // value as the message, even when that value is null.
        if ("error".equals(name)) {
            throw new AuthenticationFailedException(value);
        }
        
        // Values may be tokens, so only the property name is logged
        log("\n  <" + name + ">");
        
        return Pair.pair(name, value);
    }


    /** {@inheritDoc} */
    @Override
    protected Authentication handleSuccess(HttpResponse response) throws ClientProtocolException, IOException {
        return parseAuthentication(response);
    }

    /** {@inheritDoc} */
    @Override
    protected IOException createInternalServerError(String message, String statusCode, String statusDescription) {
        // Server errors are reported as AuthenticationFailedException so that doPost passes them
        // through without wrapping.
        return new AuthenticationFailedException(message, statusCode, statusDescription);
    }

    /** {@inheritDoc} */
    @Override
    protected Authentication handleError(HttpResponse response) throws ClientProtocolException, IOException {
        // Only 400 gets special handling. Every other status, and a 400 that falls through, throws
        // an IOException whose message is the status line, for example "HTTP/1.1 401
        // Unauthorized".
        StatusLine statusLine = response.getStatusLine();

        switch (statusLine.getStatusCode()) {
        case HttpStatus.SC_BAD_REQUEST: {
            Pair<String, String> errors = parseErrorString(response);
            if (errors != null) {
                throw new AuthenticationFailedException(errors.first(), errors.second());
            }
            break;
            }
        default:
        }
        throw new IOException(statusLine.toString());
    }
        
    private void startLog() {
        m_builder = new StringBuilder();
    }
    private void log(String str) {
        if (m_builder != null) {
            m_builder.append(str);
        }
    }
    /**
     * Expects startLog to have run; parseAuthentication makes sure of this by calling startLog
     * first inside its try block.
     */
    private void closeLog() {
        Logger.fine(AuthenticationEngine.class, m_builder.toString());
        m_builder = null;
    }
}
