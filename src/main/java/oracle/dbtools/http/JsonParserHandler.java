package oracle.dbtools.http;

import java.io.IOException;
import java.io.Reader;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

/**
 * Reads the JSON body of a response as a stream of tokens.
 *
 * @param <V> the value built from the tokens
 */
public abstract class JsonParserHandler<V> extends AbstractJsonHandler<V> {

    private static final JsonFactory FACTORY = new JsonFactory();

    /**
     * Builds the value from the parser, which stands before the first token.
     */
    protected abstract V build(JsonParser parser) throws IOException;

    @Override
    protected final V build(Reader reader) throws IOException {
        try (JsonParser parser = FACTORY.createParser(reader)) {
            return build(parser);
        }
    }
}
