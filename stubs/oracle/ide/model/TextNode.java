// Stand-in for the IDE host API (not rebuilt here): a node whose content is text, read through its URL's file system
// helper and saved to its URL.
package oracle.ide.model;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.OutputStream;
import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.buffer.TextBufferListener;

public class TextNode extends Node
{
  private TextBuffer _buffer;
  private int _users;
  private boolean _loading;

  public TextNode()
  {
  }

  public TextNode(URL url)
  {
    super(url);
  }

  /**
   * The node's text, read when the node opens: a node not open yet is opened first (so that no reader, e.g. one that
   * finds a database node in its cache, reads the text of a buffer that is still empty); pair with releaseTextBuffer.
   */
  public synchronized TextBuffer acquireTextBuffer()
  {
    if (_buffer == null)
      ensureOpen();
    if (_buffer == null)
    {
      try
      {
        newBuffer();
      }
      catch (IOException e)
      {
        // a node whose file does not exist yet starts empty
      }
    }
    _users++;
    return _buffer;
  }

  /**
   * Opening the node reads its text (unless it holds unsaved changes), once, under the node's lock from the check to
   * the read: an acquire or open on another thread meanwhile waits.
   */
  @Override
  protected synchronized void openImpl() throws IOException
  {
    if (_buffer == null)
      newBuffer();
    else if (!isDirty())
      load();
  }

  private synchronized void newBuffer() throws IOException
  {
    _buffer = TextBufferFactory.createTextBuffer();
    try
    {
      load();
    }
    finally
    {
      _buffer.addTextBufferListener(new TextBufferListener()
      {
        public void insertUpdate(TextBuffer buffer, int offset, int length, char[] value)
        {
          changed();
        }

        public void removeUpdate(TextBuffer buffer, int offset, int length, char[] value)
        {
          changed();
        }

        public void attributeUpdate(TextBuffer buffer, int offset)
        {
        }
      });
    }
  }

  public synchronized void releaseTextBuffer()
  {
    if (_users > 0)
    {
      _users--;
    }
  }

  /** The node's text like acquireTextBuffer (which never waits here); pair with releaseTextBuffer. */
  public TextBuffer tryAcquireTextBuffer()
  {
    return acquireTextBuffer();
  }

  /** Whether some thread holds the read lock of the node's text. */
  public synchronized boolean isReadLocked()
  {
    return _buffer != null && _buffer.isReadLocked();
  }

  /** Whether some thread holds the write lock of the node's text. */
  public synchronized boolean isWriteLocked()
  {
    return _buffer != null && _buffer.isWriteLocked();
  }

  public boolean isReadOrWriteLocked()
  {
    return isReadLocked() || isWriteLocked();
  }

  private void changed()
  {
    if (!_loading)
    {
      markDirty(true);
    }
  }

  private void load() throws IOException
  {
    URL url = getURL();
    if (url == null || !URLFileSystem.exists(url))
    {
      return;
    }
    StringWriter text = new StringWriter();
    try (Reader in = URLFileSystem.createReader(url, IdeUtil.getIdeEncoding()))
    {
      in.transferTo(text);
    }
    _loading = true;
    try
    {
      _buffer.writeLock();
      _buffer.removeToEnd(0);
      _buffer.insert(0, text.toString().toCharArray());
    }
    finally
    {
      _buffer.writeUnlock();
      _loading = false;
    }
  }

  /** Writes the text to the URL (in the IDE encoding). */
  public void saveTo(URL url) throws IOException
  {
    TextBuffer buffer = acquireTextBuffer();
    try (OutputStream out = URLFileSystem.openOutputStream(url))
    {
      out.write(buffer.getString(0, buffer.getLength()).getBytes(IdeUtil.getIdeEncoding()));
    }
    finally
    {
      releaseTextBuffer();
    }
  }

  @Override
  protected void saveImpl() throws IOException
  {
    if (getURL() != null && _buffer != null)
    {
      saveTo(getURL());
    }
  }

  @Override
  protected synchronized void revertImpl() throws IOException
  {
    if (_buffer != null)
    {
      load();
    }
  }

  /** The buffer is dropped when the node closes; the next acquire reads the file again. */
  @Override
  protected synchronized void closeImpl() throws IOException
  {
    _buffer = null;
    _users = 0;
  }
}
