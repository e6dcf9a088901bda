package oracle.dbtools.raptor.ddl;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.util.Logger;

/**
 * Generates the DDL of database objects through the generator DDLRegistry holds for each object's
 * type, with the current format options. Generators that write as they go (the data generator)
 * write to the current writer; setFile and openFile make that a file.
 */
public final class DDLGenerator
{
  private static final DDLGenerator s_instance = new DDLGenerator();

  private Writer _writer;
  private DDLFormat _format;
  private String _fileName;
  private String _encoding;

  private DDLGenerator()
  {
  }

  public static DDLGenerator getInstance()
  {
    return s_instance;
  }

  public Writer getWriter()
  {
    return _writer;
  }

  public void setWriter(Writer writer)
  {
    _writer = writer;
  }

  /**
   * @return the format options; those of the preferences until others are set
   */
  public synchronized DDLFormat getFormating()
  {
    if (_format == null)
    {
      _format = new DDLFormat();
    }
    return _format;
  }

  public synchronized void setFormating(DDLFormat format)
  {
    _format = format;
  }

  /**
   * Names the file that openFile opens for writing.
   */
  public void setFile(String fileName, String encoding)
  {
    _fileName = fileName;
    _encoding = encoding;
  }

  public void openFile() throws IOException
  {
    FileOutputStream out = new FileOutputStream(_fileName);
    try
    {
      _writer = new BufferedWriter(_encoding != null ? new OutputStreamWriter(out, _encoding) : new OutputStreamWriter(out));
    }
    catch (IOException e)
    {
      out.close();
      throw e;
    }
  }

  public void closeFile() throws IOException
  {
    if (_writer != null)
    {
      _writer.close();
      _writer = null;
    }
  }

  private static IObjectDDL handler(BasicDBObject dbobj)
  {
    return dbobj != null ? DDLRegistry.getHandler(dbobj) : null;
  }

  /**
   * @return the object's DDL, "" when no generator knows its type
   */
  public String getDDL(BasicDBObject dbobj) throws Exception
  {
    IObjectDDL h = handler(dbobj);
    return h != null ? nonNull(h.getDDL(dbobj)) : ""; //$NON-NLS-1$
  }

  public String getDDL(BasicDBObject dbobj, String options) throws Exception
  {
    IObjectDDL h = handler(dbobj);
    return h != null ? nonNull(h.getDDL(dbobj, options)) : ""; //$NON-NLS-1$
  }

  public String getScriptDDL(BasicDBObject dbobj) throws Exception
  {
    IObjectDDL h = handler(dbobj);
    return h != null ? nonNull(h.getScriptDDL(dbobj)) : ""; //$NON-NLS-1$
  }

  public String getCopyDDL(BasicDBObject dbobj) throws Exception
  {
    IObjectDDL h = handler(dbobj);
    return h != null ? nonNull(h.getCopyDDL(dbobj)) : ""; //$NON-NLS-1$
  }

  public String getGrants(BasicDBObject dbobj) throws Exception
  {
    IObjectDDL h = handler(dbobj);
    return h != null ? nonNull(h.getGrantsDDL(dbobj)) : ""; //$NON-NLS-1$
  }

  /**
   * @param objectType the type of the objects, e.g. TABLE
   * @param key the registry key of the generator that lists them, e.g. Oracle#TABLE
   * @return the objects of the type in the schema; null when no generator lists them
   */
  public ArrayList<BasicDBObject> getSchemaObjects(Connection conn, String schema, String objectType, String key)
  {
    IObjectDDL h = DDLRegistry.getHandler(key);
    if (h == null)
    {
      return null;
    }
    try
    {
      ArrayList<? extends BasicDBObject> objects = h.getSchemaObjects(conn, schema, objectType);
      return objects != null ? new ArrayList<BasicDBObject>(objects) : null;
    }
    catch (Exception e)
    {
      Logger.warn(DDLGenerator.class, e);
      return null;
    }
  }

  private static String nonNull(String s)
  {
    return s == null ? "" : s; //$NON-NLS-1$
  }
}
