package oracle.dbtools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * The metadata manifest (META-INF/metadata.json, META-INF/sqldev-metadata.json): a JSON object
 * whose arrays "types", "viewers" and "commonQueries" list class path resource names of the
 * navigator descriptors, the object viewer descriptors and the common queries.
 */
public class MetadataManifest
{
  private final List<String> m_types;
  private final List<String> m_viewers;
  private final List<String> m_commonQueries;

  private MetadataManifest(JsonObject root)
  {
    m_types = names(root, "types"); //$NON-NLS-1$
    m_viewers = names(root, "viewers"); //$NON-NLS-1$
    m_commonQueries = names(root, "commonQueries"); //$NON-NLS-1$
  }

  /**
   * Reads a manifest; the stream is left open for the caller to close.
   * @throws IOException when the stream cannot be read or holds no JSON object
   */
  public static MetadataManifest createManifest(InputStream in) throws IOException
  {
    try
    {
      JsonReader reader = Json.createReader(in);
      return new MetadataManifest(reader.readObject());
    }
    catch (JsonException | IllegalStateException | ClassCastException e)
    {
      throw new IOException(e);
    }
  }

  /** Resource names of the navigator descriptors. */
  public List<String> types()
  {
    return m_types;
  }

  /** Resource names of the object viewer descriptors. */
  public List<String> viewers()
  {
    return m_viewers;
  }

  /** Resource names of the common query files. */
  public List<String> commonQueries()
  {
    return m_commonQueries;
  }

  private static List<String> names(JsonObject root, String key)
  {
    JsonArray array = root.getJsonArray(key);
    if (array == null)
    {
      return Collections.emptyList();
    }
    List<String> names = new ArrayList<String>();
    for (JsonValue value : array)
    {
      if (value instanceof JsonString)
      {
        names.add(((JsonString)value).getString());
      }
    }
    return Collections.unmodifiableList(names);
  }
}
