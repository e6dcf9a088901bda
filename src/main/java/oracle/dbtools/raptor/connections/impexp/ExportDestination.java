/*
 * Writes the chosen connections to the file at the set URL, deleting any file already there. The
 * mode and key are set by the password page; the key is passed to the store only in KEY mode. In
 * STRIP mode each copy is marked not to save its password. Otherwise, copies with a saved password
 * get markers that tie them to the key.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversalException;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

class ExportDestination extends DestinationBase implements ImpExpFile {

  private URL m_url;
  private ImpExpEngine.PasswordMode m_mode;
  private String m_key;

  ExportDestination() {
  }

  public void setURL(URL url) {
    m_url = url;
  }

  public URL getURL() {
    return m_url;
  }
  
  public ImpExpEngine.PasswordMode getMode(){
    return m_mode;
  }
  
  public void setMode(ImpExpEngine.PasswordMode mode){
    m_mode = mode;
  }

  public String getKey(){
    return m_key;
  }
  
  public void setKey(String key){
    m_key = key;
  }

  /**
   * Always false, so no name ever counts as already present in the export file.
   */
  public boolean connectionExistsInDestination(String connName) {
    return false;
  }

  public void commitChanges() throws TraversalException {
    String key = (m_mode == ImpExpEngine.PasswordMode.KEY ? m_key : null);

    // If the old file can't be deleted, the export stops before anything is written.
    if ( URLFileSystem.exists( m_url)) {
      try {
        URLFileSystem.deleteEx( m_url);
      } catch (IOException e) {
        throw new TraversalException(e.getLocalizedMessage());
      }
    }
    
    try {
      DatabaseConnections conns = DatabaseConnections.getPrivateInstance( m_url, key);
      Iterator iter = m_conns.entrySet().iterator();
      
      while( iter.hasNext()){
        Map.Entry entry = (Map.Entry)iter.next();
        String connName = (String)entry.getKey();
        // A fresh copy is used so that the settings below don't change the Properties held in
        // m_conns.
        Properties props = new Properties();
        props.putAll( (Map)entry.getValue());
        
        // Some processing of the export mode - need to know what the source is
        // w/regard to passwords and the key and the mode selected
        if( m_mode == ImpExpEngine.PasswordMode.STRIP){
          // Export that will not contain any passwords
          props.setProperty( "SavePassword", Boolean.FALSE.toString());
        }
        else{
          // Outside STRIP mode, only connections that have a password and SavePassword set to true
          // get the key markers; all others are written unchanged.
          if( props.getProperty("password") != null && Boolean.parseBoolean( props.getProperty("SavePassword"))){
            // Export that will contain passwords and be associated with a key
            props.setProperty( "ExportPasswordMode", "Key");
            props.setProperty( "ExportKeyChecksum", "ValidKey");
          }
        }
        
        conns.addConnection( connName, props);
      }
    } catch (ConnectionException ce) {
      throw new TraversalException(ce.getLocalizedMessage());
    }
  }
  
  public String toString(){
    return ImpExpResources.get( "TITLE_EXPORT_DIALOG");
  }
}
