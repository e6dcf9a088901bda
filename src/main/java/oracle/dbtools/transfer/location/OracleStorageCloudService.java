package oracle.dbtools.transfer.location;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Oracle Storage Cloud Service of an identity domain. connect() signs in at the service's
 * auth/v1.0 endpoint (user Storage-domain:user) and takes the token and storage URL it returns.
 */
public class OracleStorageCloudService extends SwiftLocation
{
  private final String _serviceName;
  private final String _identityDomain;
  private final String _user;
  private final char[] _password;
  private final String _serviceUrl;

  /**
   * @param serviceUrl the service's REST endpoint, e.g. https://domain.storage.oraclecloud.com
   */
  public OracleStorageCloudService(String serviceName, String identityDomain, String user, char[] password, String serviceUrl)
  {
    _serviceName = serviceName;
    _identityDomain = identityDomain;
    _user = user;
    _password = password;
    _serviceUrl = serviceUrl;
  }

  @Override
  public void connect() throws IOException
  {
    URL service = new URL(_serviceUrl);
    URL auth = new URL(service.getProtocol(), service.getHost(), service.getPort(), "/auth/v1.0"); //$NON-NLS-1$
    HttpURLConnection c = (HttpURLConnection) auth.openConnection();
    String domain = _identityDomain != null && _identityDomain.length() > 0 ? _identityDomain : _serviceName;
    c.setRequestProperty("X-Storage-User", "Storage-" + domain + ":" + _user); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    c.setRequestProperty("X-Storage-Pass", _password != null ? new String(_password) : ""); //$NON-NLS-1$ //$NON-NLS-2$
    check(c);
    _authToken = c.getHeaderField("X-Auth-Token"); //$NON-NLS-1$
    _storageUrl = c.getHeaderField("X-Storage-Url"); //$NON-NLS-1$
    if (_authToken == null || _storageUrl == null)
    {
      throw new IOException(auth.toString());
    }
  }
}
