package oracle.dbtools.raptor;

import oracle.ide.model.Node;

/**
 * This interface is used by subbclasses of 
 *   oracle.dbtools.raptor.controls.grid.RaptorContextSensitiveTabbedPane
 * It provides a mechanism by which the controlling code can direct the rendering of the status display
 * and the result of compilation
 */
public interface CompilerStatusDisplay {
  

  /**
   *  output a message to the managing control's log page.
   *  Output an empty string (not blanks!) will result in a line separator with a
   *   CR.  That is output("") will result in and empty line at the point of logging with
   *   the cursor positioned to the start of the next line
   *   
   *   e.g. using
   *   
   *   output("This is 1st line")
   *   output("This is 2nd line")
   *   output("") 
   *   output("+++This is the 5th line")
   *   
   *   will give you
   *   
   *   This is 1st line
   *   This is 2nd line
   *   ----------------
   *   +++This is the 5th line
   *   
   *  @param text message to log
   */
  public void outputLog(String text);

   /**
    *  create an error maker for the given line, column, and length
    *
    * @param row
    * @param column
    * @param length
    * @param text
    */
   public void error(int row, int column, int length, String text);

  /**
   *  create an warning maker for the given line, column, and length
   *
   * @param row
   * @param column
   * @param length
   * @param text
   */
  public void warning(int row, int column, int length, String text);
  
  /**
   * set the Item to which logging should belong and register a control to be serviced by this interface's implementer
   * This may need to set up a RaptorGridContextSensitiveTabbedPane to take the actual "display"
   * and should be called after a call to makeTE and before a call to unregisterAsynchronousLogPage
   * 
   * @param item
   */
  public void registerAsynchronousLogPage(Node item);
  
  /**
   * unregister an asynchronous compile log description that initialy comes from calling registerAsynchronousLogPage
   */
  public void unRegisterAsynchronousLogPage();
  
  
  
}
