/*
 * Parses a stream with Jackson's streaming parser and requires a top-level object. Each field is
 * copied into a LinkedHashMap in document order: scalars as their text, nested objects and arrays
 * written back out as JSON text.
 */
package oracle.dbtools.rt.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Reads the top-level properties of a JSON object into a map of texts. Nested objects and arrays
 * are kept as their JSON text; null stays null.
 */
public final class JSONToMap
{
  private static final JsonFactory FACTORY = new JsonFactory();

  private JSONToMap()
  {
  }

  public static Map<String, String> read(InputStream in) throws IOException
  {
    Map<String, String> map = new LinkedHashMap<String, String>();
    try (JsonParser parser = FACTORY.createParser(in))
    {
      // Empty input or a top-level array or scalar raises IOException.
      if (parser.nextToken() != JsonToken.START_OBJECT)
      {
        throw new IOException("JSON object expected");
      }
      // The loop ends at the object's closing brace, and anything after it is left unread.
      while (parser.nextToken() == JsonToken.FIELD_NAME)
      {
        String name = parser.getCurrentName();
        JsonToken value = parser.nextToken();
        if (value == JsonToken.START_OBJECT || value == JsonToken.START_ARRAY)
        {
          StringWriter text = new StringWriter();
          try (JsonGenerator generator = FACTORY.createGenerator(text))
          {
            // Consumes through the matching end token, so the next nextToken reaches the following
            // field; [1, 2] is stored as "[1,2]".
            generator.copyCurrentStructure(parser);
          }
          map.put(name, text.toString());
        }
        else
        {
          // true is stored as "true". A repeated name replaces the earlier value.
          map.put(name, value == JsonToken.VALUE_NULL ? null : parser.getText());
        }
      }
    }
    return map;
  }
}
