// Stand-in for the IDE host API (not rebuilt here): a .sql file.
package oracle.ide.db.model;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import oracle.ide.model.TextNode;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.javatools.buffer.TextBuffer;

public class SqlNode extends TextNode
{
  /** Chooses .sql files. */
  public static final URLFilter SQL_FILTER = new DefaultURLFilter("SQL Files (*.sql)", ".sql");

  private String _saveEncoding;

  public SqlNode()
  {
  }

  public SqlNode(URL url)
  {
    super(url);
  }

  /** The encoding the file is saved in (the IDE encoding when none is set). */
  public void setSaveEncoding(String encoding)
  {
    _saveEncoding = encoding;
  }

  @Override
  protected void saveImpl() throws IOException
  {
    if (_saveEncoding == null || getURL() == null)
    {
      super.saveImpl();
      return;
    }
    TextBuffer buffer = acquireTextBuffer();
    try (OutputStream out = URLFileSystem.openOutputStream(getURL()))
    {
      out.write(buffer.getString(0, buffer.getLength()).getBytes(_saveEncoding));
    }
    finally
    {
      releaseTextBuffer();
    }
  }
}
