package oracle.dbtools.importer.core;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Reads the start of a file in object storage through the database (DBMS_CLOUD.GET_OBJECT with a
 * credential the database holds), so that it can be previewed like a local file.
 */
public final class CloudStorageUtils
{
  /** The bytes a sample holds at most. */
  public static final int SAMPLE_SIZE = 64 * 1024;

  private static final String GET_OBJECT = "select dbms_cloud.get_object(?, ?, 0, ?) from dual"; //$NON-NLS-1$

  private CloudStorageUtils()
  {
  }

  /**
   * @return the first bytes of the object, read on the import's connection; null when it has none
   */
  public static byte[] getSampleBytes(ImportProperties props, String url, String credential) throws SQLException
  {
    return getSampleBytes((String) props.get(ImportKeys.CONNECTION_NAME), url, credential, SAMPLE_SIZE);
  }

  public static byte[] getSampleBytes(String connName, String url, String credential, int maxBytes) throws SQLException
  {
    Connection conn;
    try
    {
      conn = Connections.getInstance().getConnection(connName);
    }
    catch (Exception e)
    {
      throw new SQLException(e.getMessage(), e);
    }
    if (!Connections.getInstance().lock(conn))
    {
      throw new SQLException(connName);
    }
    try (PreparedStatement ps = conn.prepareStatement(GET_OBJECT))
    {
      ps.setString(1, credential);
      ps.setString(2, url);
      ps.setInt(3, Math.max(0, maxBytes - 1));
      try (ResultSet rs = ps.executeQuery())
      {
        if (!rs.next())
        {
          return null;
        }
        Blob blob = rs.getBlob(1);
        if (blob == null)
        {
          return null;
        }
        return blob.getBytes(1, (int) Math.min(blob.length(), maxBytes));
      }
    }
    finally
    {
      Connections.getInstance().unlock(conn);
    }
  }

  /**
   * @return the first part of the object as text, in the encoding of the import's data format
   */
  public static String getSample(ImportProperties props, String url, String credential) throws SQLException
  {
    byte[] bytes = getSampleBytes(props, url, credential);
    if (bytes == null)
    {
      return null;
    }
    ImportDataFormat format = (ImportDataFormat) props.get(ImportKeys.IMPORT_DATA_FORMAT);
    String encoding = format != null && format.getEncoding() != null ? format.getEncoding() : "UTF-8"; //$NON-NLS-1$
    try
    {
      return new String(bytes, encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
  }

  /**
   * @return the extension of the object's file name, e.g. csv for .../emp.csv; txt when it has none
   */
  public static String getOssTempExtension(String url)
  {
    String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1); //$NON-NLS-1$
    int q = name.indexOf('?');
    if (q >= 0)
    {
      name = name.substring(0, q);
    }
    int dot = name.lastIndexOf('.');
    return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "txt"; //$NON-NLS-1$
  }
}
