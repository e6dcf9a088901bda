package oracle.dbtools.raptor.connections.impexp;

import java.net.URL;

/**
 * Represents the output from an export action. 
 */
public interface ImpExpFile {
  /**
   * Sets the file to store the export information.
   * 
   * @param url URL to the file
   */
  void setURL(URL url);

  /**
   * Returns the file that stores the export information.
   * 
   * @return the URL to the file
   */
  URL getURL();

  /**
   * Sets the current password handling mode.
   * 
   * @param mode the current password handling mode
   */
  void setMode(ImpExpEngine.PasswordMode mode);

  /**
   * Returns the password handling mode.
   * 
   * @return the password handling mode
   */
  ImpExpEngine.PasswordMode getMode();

  /**
   * Sets the secret key to encrypt/decrypt passwords if current mode is set to KEY.
   * 
   * @param key secret key
   */
  void setKey(String key);    

  /**
   * Returns the secret key if the current mode is set to KEY.
   * 
   * @return secret key
   */
  String getKey();
}
