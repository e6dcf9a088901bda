package oracle.dbtools.raptor.config;

import java.io.IOException;

import oracle.dbtools.app.Format;
import oracle.dbtools.util.Logger;
import oracle.javatools.util.Log;

/**
 * CustomFormat sets up the SQL Developer format program and resets it when
 * formatting fails.
 */
public class CustomFormat extends Format {
  
  /** 
   * Singleton instance.
   */
  private static CustomFormat instance = null;
  
  /**
   * Lazy singleton. Options and program load once, right after construction. A load failure is
   * only logged, and the instance is still returned.
   */
  public static CustomFormat getInstance() {
    if (instance == null) {
      instance = new CustomFormat();
      try {   
      
      FormatSQLOptionsPanel.loadOptions();    
      FormatSQLCustomOptions.loadProgram();
      } catch (Exception e) {
        Log.error("Failed to load options (OK if during the test) "+e.getMessage());
      } 
    }
    return instance;
  }
  
  @Override
  public synchronized String format(String orig) throws IOException {
    try {
    return super.format(orig);
    } catch (IOException e) {
      // IOException is passed on. Any other Throwable resets the program and returns the input
      // unchanged.
      throw e;
    } catch (Throwable t) {
      // log, reset the program and return the original text.
      resetProgramInstance();
      Logger.severe(CustomFormat.class, t.getStackTrace()[0].toString());
      return orig;
    }
    
  }

}
