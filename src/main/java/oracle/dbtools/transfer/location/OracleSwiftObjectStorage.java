package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A bucket of an object store reached by its Swift URL
 * (https://host/v1/namespace/bucket/...). Requests go without credentials, so the bucket must
 * allow them (a public or pre-authenticated URL); object paths are bucket/object.
 */
public class OracleSwiftObjectStorage extends SwiftLocation
{
  private final String _baseUrl;

  private OracleSwiftObjectStorage(String baseUrl)
  {
    _baseUrl = baseUrl;
  }

  /**
   * @param url a Swift URL of a bucket or an object
   * @return the store the URL names (up to its namespace), or null when it is no Swift URL
   */
  public static OracleSwiftObjectStorage find(String url)
  {
    try
    {
      URL u = new URL(url);
      String[] parts = u.getPath().split("/"); //$NON-NLS-1$
      // "", "v1", namespace, bucket, ...
      if (parts.length < 4 || !parts[1].startsWith("v")) //$NON-NLS-1$
      {
        return null;
      }
      return new OracleSwiftObjectStorage(new URL(u.getProtocol(), u.getHost(), u.getPort(), "/" + parts[1] + "/" + parts[2]).toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Reads the bucket's listing.
   *
   * @param listObjects true to put the listing in the result text
   * @return PASS when the bucket answers, else FAIL with the reason
   */
  public static LocationTestInfo testBucketUrl(String url, boolean listObjects)
  {
    try
    {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setRequestMethod("GET"); //$NON-NLS-1$
      int code = c.getResponseCode();
      if (code >= 200 && code < 300)
      {
        String text = code + " " + c.getResponseMessage(); //$NON-NLS-1$
        if (listObjects)
        {
          try (java.io.InputStream in = c.getInputStream())
          {
            text += "\n" + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8); //$NON-NLS-1$
          }
        }
        return new LocationTestInfo(LocationTestInfo.Result.PASS, text);
      }
      return new LocationTestInfo(LocationTestInfo.Result.FAIL, code + " " + c.getResponseMessage() + " " + url); //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (IOException e)
    {
      return new LocationTestInfo(LocationTestInfo.Result.FAIL, e.toString());
    }
  }

  @Override
  public void connect()
  {
    _storageUrl = _baseUrl;
  }
}
