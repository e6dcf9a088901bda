package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.CopyOption;
import java.nio.file.Path;

import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;

/**
 * An object store spoken to through the Swift REST interface: objects are PUT, GET and DELETEd
 * under the storage URL, with the session's auth token when there is one.
 */
abstract class SwiftLocation extends Location
{
  protected String _storageUrl;
  protected String _authToken;

  protected HttpURLConnection open(String method, String path) throws IOException
  {
    if (_storageUrl == null)
    {
      throw new IOException(getClass().getSimpleName());
    }
    String base = _storageUrl.endsWith("/") ? _storageUrl : _storageUrl + "/"; //$NON-NLS-1$ //$NON-NLS-2$
    String p = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
    HttpURLConnection c;
    try
    {
      // the object name as a URI path, so that # ? % and spaces stay part of the name
      c = (HttpURLConnection) new URL(base + new URI(null, null, p, null).toASCIIString()).openConnection();
    }
    catch (URISyntaxException e)
    {
      throw new IOException(e);
    }
    c.setRequestMethod(method);
    if (_authToken != null)
    {
      c.setRequestProperty("X-Auth-Token", _authToken); //$NON-NLS-1$
    }
    return c;
  }

  protected static void check(HttpURLConnection c) throws IOException
  {
    int code = c.getResponseCode();
    if (code < 200 || code >= 300)
    {
      throw new IOException(code + " " + c.getResponseMessage() + " " + c.getURL()); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  @Override
  public void disconnect()
  {
    _authToken = null;
  }

  /**
   * @param target container/object
   */
  @Override
  public void copy(InputStream in, String target, SimpleByteProgressMonitor monitor, CopyOption... options) throws IOException
  {
    HttpURLConnection c = open("PUT", target); //$NON-NLS-1$
    c.setDoOutput(true);
    c.setChunkedStreamingMode(65536);
    try (OutputStream out = c.getOutputStream())
    {
      pump(in, out, monitor);
    }
    check(c);
  }

  @Override
  public void delete(String path) throws IOException
  {
    HttpURLConnection c = open("DELETE", path); //$NON-NLS-1$
    check(c);
  }

  @Override
  public InputStream asInputStream(Path path, long offset, long length) throws IOException
  {
    HttpURLConnection c = open("GET", path.toString().replace('\\', '/')); //$NON-NLS-1$
    if (offset > 0 || length > 0)
    {
      c.setRequestProperty("Range", "bytes=" + offset + "-" + (length > 0 ? String.valueOf(offset + length - 1) : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    check(c);
    return c.getInputStream();
  }
}
