package oracle.dbtools.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the output of an export into one zip file, entry by entry: text in the chosen encoding,
 * or whole files. It keeps the entry names unique and can add a controlling script that runs the
 * SQL entries in order. A text entry goes into the zip at its first write: one opened and closed
 * with nothing written is left out, as the export deletes an empty file in a folder.
 */
public class ZipOutputHandler
{
  private ZipOutputStream m_zip;
  private Writer m_writer;
  /** The opened entry until its first write puts it in the zip. */
  private String m_pending;
  private String m_encoding;
  private final Set<String> m_names = new HashSet<String>();
  private final List<String> m_entries = new ArrayList<String>();

  public ZipOutputHandler()
  {
  }

  /**
   * @param encoding the encoding of text entries (null for the platform's)
   */
  public void setEncoding(String encoding)
  {
    m_encoding = encoding;
  }

  public void openZip(String path) throws FileNotFoundException
  {
    m_zip = new ZipOutputStream(new FileOutputStream(path));
  }

  /**
   * Ends the current entry and starts a new one, put in the zip at its first write.
   */
  public void openEntry(String name) throws IOException
  {
    closeEntry();
    m_names.add(name);
    m_pending = name;
    m_writer = new OutputStreamWriter(new NonClosingStream(), charset());
  }

  private Charset charset() throws UnsupportedEncodingException
  {
    try
    {
      return m_encoding != null ? Charset.forName(m_encoding) : Charset.defaultCharset();
    }
    catch (IllegalArgumentException e)
    {
      throw new UnsupportedEncodingException(m_encoding);
    }
  }

  public void closeEntry() throws IOException
  {
    if (m_writer != null)
    {
      m_writer.flush();
      m_writer = null;
      if (m_pending == null)
      {
        m_zip.closeEntry();
      }
      m_pending = null;
    }
  }

  public void writeEntryText(String text) throws IOException
  {
    m_writer.write(text);
  }

  public void writeEntryCharStream(InputStreamReader reader) throws IOException
  {
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) > 0)
    {
      m_writer.write(buf, 0, n);
    }
  }

  public void flush() throws IOException
  {
    if (m_writer != null)
    {
      m_writer.flush();
    }
  }

  /**
   * Adds a file as an entry; the file stays.
   *
   * @param delete not acted on: the callers hand over files of the user's (a script, the data file of a load)
   */
  public void writeFileEntry(String filePath, String entryName, boolean delete) throws IOException
  {
    File f = new File(filePath);
    try (InputStream in = new BufferedInputStream(new FileInputStream(f)))
    {
      writeStreamEntry(in, entryName);
    }
  }

  /**
   * Adds a resource as an entry named by its file name.
   */
  public void writeFileEntry(URL url) throws IOException
  {
    String path = url.getPath();
    String name = path.substring(path.lastIndexOf('/') + 1);
    try (InputStream in = url.openStream())
    {
      writeStreamEntry(in, name);
    }
  }

  private void writeStreamEntry(InputStream in, String name) throws IOException
  {
    closeEntry();
    m_zip.putNextEntry(new ZipEntry(name));
    m_names.add(name);
    m_entries.add(name);
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0)
    {
      m_zip.write(buf, 0, n);
    }
    m_zip.closeEntry();
  }

  /**
   * @param extension with its dot (".sql")
   * @return the path with the extension, numbered ("_1", "_2", ...) when that name is taken
   */
  public String getUniqueEntryName(String path, String extension)
  {
    String ext = extension != null ? extension : "";
    String name = path + ext;
    int i = 1;
    while (m_names.contains(name))
    {
      name = path + "_" + i++ + ext;
    }
    m_names.add(name);
    return name;
  }

  /**
   * Adds a script that runs the SQL entries written so far, in order.
   *
   * @param header text written at its top
   * @param executable write the entries as script calls ("@@name"); else as a list of comments
   */
  public void addSQLControllingFile(String name, String header, boolean executable) throws IOException
  {
    closeEntry();
    List<String> scripts = new ArrayList<String>();
    for (String e : m_entries)
    {
      if (e.toLowerCase().endsWith(".sql") && !e.equals(name))
      {
        scripts.add(e);
      }
    }
    openEntry(name);
    if (header != null)
    {
      m_writer.write(header);
      if (!header.endsWith("\n"))
      {
        m_writer.write("\n");
      }
    }
    for (String s : scripts)
    {
      m_writer.write((executable ? "@@" : "-- ") + s + "\n");
    }
  }

  public void closeZip() throws IOException
  {
    closeEntry();
    m_zip.close();
  }

  /**
   * Writes into the current zip entry; closing it leaves the zip open.
   */
  private class NonClosingStream extends java.io.OutputStream
  {
    @Override
    public void write(int b) throws IOException
    {
      write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
      if (m_pending != null)
      {
        m_zip.putNextEntry(new ZipEntry(m_pending));
        m_entries.add(m_pending);
        m_pending = null;
      }
      m_zip.write(b, off, len);
    }

    @Override
    public void close()
    {
    }
  }
}
