/*
 * Builds a tree of JSONObject and JSONArray nodes from the tokens of a JSONReader. read takes the
 * first token and hands it to value, which recurses: a start token makes a container and pulls
 * tokens through next until its end token, while scalar tokens become a String, a number, a
 * Boolean or null. next turns a reader that runs dry into an IOException, so cut-off text fails
 * instead of giving a partial tree.
 */
package oracle.dbtools.plugin.api.json.objects;

import java.io.IOException;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Builds node trees from token readers. Found through {@link java.util.ServiceLoader}.
 */
public class JSONObjects
{
  public JSONObjects()
  {
  }

  /**
   * Reads the next object or array of the reader.
   *
   * @throws IOException when the reader holds no object or array there
   */
  public JSONNode read(JSONReader reader) throws IOException
  {
    if (!reader.hasNext())
    {
      throw new IOException("no JSON value");
    }
    Object value = value(reader, reader.next());
    if (!(value instanceof JSONNode))
    {
      // A lone scalar at the top, such as a string token, ends here, because only containers are
      // nodes.
      throw new IOException("JSON object or array expected, found " + value);
    }
    return (JSONNode) value;
  }

  private Object value(JSONReader reader, JSONToken token) throws IOException
  {
    switch (token.type())
    {
      case START_OBJECT:
      {
        JSONObject object = new JSONObject();
        while (true)
        {
          JSONToken t = next(reader);
          if (t.type() == JSONToken.Type.END_OBJECT)
          {
            return object;
          }
          if (t.type() != JSONToken.Type.PROPERTY_NAME)
          {
            throw new IOException("property name expected, found " + t);
          }
          // The value token is read here, after its name; a repeated name replaces the earlier
          // value but keeps its first position in the map.
          object.put(t.propertyName(), value(reader, next(reader)));
        }
      }
      case START_ARRAY:
      {
        JSONArray array = new JSONArray();
        while (true)
        {
          JSONToken t = next(reader);
          if (t.type() == JSONToken.Type.END_ARRAY)
          {
            return array;
          }
          // t is already the first token of the element, so it goes to value as is; a stray
          // property name lands in the default case and fails.
          array.add(value(reader, t));
        }
      }
      case STRING_VALUE:
        return token.stringValue();
      case NUMERIC_VALUE:
        return token.numberValue();
      case BOOLEAN_VALUE:
        return Boolean.valueOf(token.booleanValue());
      case NULL_VALUE:
        return null;
      default:
        throw new IOException("unexpected " + token);
    }
  }

  private static JSONToken next(JSONReader reader) throws IOException
  {
    if (!reader.hasNext())
    {
      throw new IOException("unexpected end of JSON text");
    }
    return reader.next();
  }
}
