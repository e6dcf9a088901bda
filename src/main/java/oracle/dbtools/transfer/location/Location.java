package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;

/**
 * A place files are transferred to or from: the local file system, an SSH server, an object
 * store. connect() before use and disconnect() after.
 */
public abstract class Location
{
  private static final Location LOCAL = new Location()
  {
    @Override
    public void connect()
    {
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    public void copy(InputStream in, String target, SimpleByteProgressMonitor monitor, CopyOption... options) throws IOException
    {
      Path path = Paths.get(target);
      if (path.getParent() != null)
      {
        Files.createDirectories(path.getParent());
      }
      try (OutputStream out = Files.newOutputStream(path))
      {
        pump(in, out, monitor);
      }
    }

    @Override
    public void delete(String path) throws IOException
    {
      Files.deleteIfExists(Paths.get(path));
    }

    @Override
    public InputStream asInputStream(Path path, long offset, long length) throws IOException
    {
      InputStream in = Files.newInputStream(path);
      in.skip(offset);
      return length > 0 ? new BoundedInputStream(in, length) : in;
    }
  };

  /**
   * @return the local file system
   */
  public static Location getLocal()
  {
    return LOCAL;
  }

  public abstract void connect() throws IOException;

  public abstract void disconnect();

  /**
   * Writes the stream to the target path of this location.
   */
  public abstract void copy(InputStream in, String target, SimpleByteProgressMonitor monitor, CopyOption... options) throws IOException;

  public abstract void delete(String path) throws IOException;

  /**
   * @return the content of the path from offset on; length 0 reads to the end
   */
  public abstract InputStream asInputStream(Path path, long offset, long length) throws IOException;

  protected static void pump(InputStream in, OutputStream out, SimpleByteProgressMonitor monitor) throws IOException
  {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0)
    {
      out.write(buf, 0, n);
      if (monitor != null)
      {
        monitor.add(n);
      }
    }
  }

  /**
   * At most length bytes of a stream.
   */
  protected static class BoundedInputStream extends java.io.FilterInputStream
  {
    private long _left;

    protected BoundedInputStream(InputStream in, long length)
    {
      super(in);
      _left = length;
    }

    @Override
    public int read() throws IOException
    {
      if (_left <= 0)
      {
        return -1;
      }
      int c = super.read();
      if (c >= 0)
      {
        _left--;
      }
      return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
      if (_left <= 0)
      {
        return -1;
      }
      int n = super.read(b, off, (int) Math.min(len, _left));
      if (n > 0)
      {
        _left -= n;
      }
      return n;
    }
  }
}
