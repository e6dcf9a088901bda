package oracle.dbtools.data.model;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The data file of an import: its path (or object storage URL) and the fields read from it.
 * Its type is the file's extension in lower case (csv, xlsx, ...), the key of the data readers.
 */
public class LoadFile
{
  private String m_name;
  private final ArrayList<LoadField> m_fields = new ArrayList<LoadField>();

  public LoadFile(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  /**
   * @return the last part of the path or URL without its extension, e.g. emp (the name a new table
   *         and a saved configuration take from the file)
   */
  public String getShortName()
  {
    if (m_name == null)
    {
      return null;
    }
    String last = m_name.substring(Math.max(m_name.lastIndexOf('/'), m_name.lastIndexOf(File.separatorChar)) + 1);
    return last.lastIndexOf('.') > 0 ? last.substring(0, last.lastIndexOf('.')) : last;
  }

  /**
   * @return the file's canonical path, or its name as given when that cannot be resolved
   */
  public String getCanonicalName()
  {
    try
    {
      return new File(m_name).getCanonicalPath();
    }
    catch (IOException e)
    {
      return m_name;
    }
  }

  /**
   * @return the extension in lower case, or null when the name has none
   */
  public String getType()
  {
    if (m_name == null)
    {
      return null;
    }
    int i = m_name.lastIndexOf('.');
    return i <= Math.max(m_name.lastIndexOf('/'), m_name.lastIndexOf(File.separatorChar)) ? null : m_name.substring(i + 1).toLowerCase();
  }

  /**
   * @return the URL of the file; a name that is already a URL stays as it is
   */
  public URL getURL()
  {
    if (m_name == null || m_name.length() == 0)
    {
      return null;
    }
    try
    {
      if (m_name.matches("^[a-zA-Z][a-zA-Z0-9+.-]+://.*")) //$NON-NLS-1$
      {
        return new URL(m_name);
      }
      return new File(m_name).toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  public void addField(LoadField field)
  {
    m_fields.add(field);
  }

  /**
   * @return the fields themselves, in file order
   */
  public ArrayList<LoadField> getFields()
  {
    return m_fields;
  }

  public void setFields(LoadField[] fields)
  {
    m_fields.clear();
    if (fields != null)
    {
      for (LoadField f : fields)
      {
        m_fields.add(f);
      }
    }
  }

  public int getFieldCount()
  {
    return m_fields.size();
  }

  public LoadField getField(int i)
  {
    return m_fields.get(i);
  }

  /**
   * @return the first field of that name, or null
   */
  public LoadField getFieldByName(String name)
  {
    for (LoadField f : m_fields)
    {
      if (f.getName() != null && f.getName().equals(name))
      {
        return f;
      }
    }
    return null;
  }
}
