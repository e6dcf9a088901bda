/*
 * Holds the settings for one SFTP or storage-service upload: host, port, credentials, key file,
 * local and remote file names, and the cloud connection, schema and import name used for
 * deployment records. Host and port come from the system properties sqldev.ftpserver and
 * sqldev.ftpport when those are set, ahead of any value stored here.
 */
package oracle.dbtools.raptor.sftp;

import oracle.dbtools.http.SessionException;
import oracle.dbtools.raptor.cloud.connection.CConnections;

public class SftpParms {

  /**
   * Values for the auth type field; 0, USER_AUTH, is the default.
   */
  public static int USER_AUTH=0;
  public static int KEY_AUTH=1;

  private int _authType=0;
  private String _host, _keyFile, _user, _serverDir, _localFile, _remoteFile, _cloudConnection, _schema, _importName;
  private int _port;
  private char[]  _pass;
  /**
   * Read once when the class loads, so later changes to these properties have no effect.
   */
  private final static String _configServer=System.getProperty("sqldev.ftpserver");
  private final static String _configPort=System.getProperty("sqldev.ftpport");

  private String _sftpFileDate;

  public String getCloudConnectionName() {
    return _cloudConnection;
  }

  /**
   * Returns the first dot-separated label of the cloud connection's server host, e.g.
   * db1.region.net gives db1; a host with no dot, or one starting with a dot, is returned whole.
   */
  public String getCloudServiceName() throws SessionException {
    String cloudHost = CConnections.getInstance().getConnectionInfo(_cloudConnection).getServerRoot().getHost();
    if (cloudHost.indexOf(".")>0) {
      return cloudHost.split("\\.")[0];
    }
    else {
      return cloudHost;
    }
  }

  public void setCloudConnection(String cloud) {
    _cloudConnection=cloud;
  }

  public String getSchema() {
    return _schema;
  }
  public void setSchema(String schema) {
    _schema=schema;
  }
  
  public String getImportName() {
    // Spaces become underscores both on set and on get, e.g. my import becomes my_import.
    return _importName.replaceAll(" ", "_");
  }
  public void setImportName(String importName) {
    _importName=importName.replaceAll(" ", "_");
  }
  

  public int getAuthType() {
    return _authType;
  }

  public void setAuthType(int val) {
    _authType=val;
  }

  public String getHost() {
    // Precedence: the sqldev.ftpserver property, then the stored host, then a fixed default host.
    if (_host==null && _configServer==null) return "sftp-host.example";
    if (_configServer!=null) return _configServer;
    return _host;
  }
  public void setHost(String val) {
    _host=val;
  }

  public String getPortString() {
    // Returns the stored port as text, 0 until set, without the defaults that getPort applies.
    return Integer.valueOf(_port).toString();
  }
  public int getPort() {
    // Precedence: the sqldev.ftpport property, then a nonzero stored port, then 22; e.g. no
    // property and no port set gives 22.
    if (_port==0 && _configPort==null) {
      return 22;
    }
    else if (_configPort!=null) {
      return Integer.valueOf(_configPort);
    }
    return _port;
  }
  public void setPort(String val) {
    // Throws NumberFormatException for text that is not a whole number.
    _port=Integer.valueOf(val);
  }
  public void setPort(int val) {
    _port=val;
  }

  public String getKeyFile() {
    return _keyFile;
  }
  public void setKeyFile(String val) {
    _keyFile=val;
  }

  public String getUser() {
    return _user;
  }
  public void setUser(String val) {
    _user=val;
  }

  public char[] getPass() {
    return _pass;
  }

  public String getPassString() {
    // String.valueOf on a char array copies its characters into a new String.
    return String.valueOf(_pass);
  }

  public void setPass(char[] val) {
    _pass=val;
  }

  public String getServerDir() {
    return _serverDir;
  }
  public void setServerDir(String val) {
    _serverDir=val;
  }

  public String getLocalFile() {
    return _localFile;
  }
  public void setLocalFile(String val) {
    _localFile=val;
  }

  public String getRemoteFile() {
    return _remoteFile;
  }

  public void setRemoteFile(String val) {
    _remoteFile=val;
  }
  
  public String getSftpFileDate() {
    return _sftpFileDate;
  }

  public void setSftpFileDate(String val) {
    _sftpFileDate=val;
  }
}
