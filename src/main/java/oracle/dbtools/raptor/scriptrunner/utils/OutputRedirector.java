/*
 * Runs on its own thread and drains a piped stream as UTF-8 text, line by line. It forwards the
 * text in batches to an optional Swing document, an IDE log page and a progress panel. A batch
 * ends after 51 lines, at the end of the stream, or at a "force_print" marker line. While the
 * thread runs, the editor is made editable and its caret follows the end of the text. When the
 * thread stops, the editor is set back to read-only. stopRun sets a flag that is checked before
 * each read.
 */
package oracle.dbtools.raptor.scriptrunner.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.ide.log.LogPage;
import oracle.javatools.dialogs.progress.ProgressPanel;
import oracle.javatools.editor.BasicEditorPane;

public class OutputRedirector extends Thread
{ 
  private Logger logger = Logger.getLogger(OutputRedirector.class.getName());
  
  private PipedInputStream _in;
  private Document _text;
  /**
   * Starts as "" rather than null so that the outer loop runs at least once.
   */
  private String           _line = "";
  private BufferedReader _reader;
  /**
   * The inner loop runs i from 0 to 50 inclusive, so a batch holds up to 51 lines.
   */
  private final int DISPLAY_NUMBER_OF_LINES = 50;
  private BasicEditorPane _editor;
  private LogPage         _logPage;
  private ProgressPanel   _progress;
  private Exception stopRunning;
  /**
   * Volatile so that a stop requested from another thread is seen by this reader thread.
   */
  private volatile boolean doStop = false;
  public static final String OUTPUTREADER_ENCODING       = "UTF-8";
  
  public OutputRedirector( PipedInputStream in, LogPage logPage )
  {
    this(in, null, null, logPage);
  }

  public OutputRedirector( PipedInputStream in
                           , Document text
                           , BasicEditorPane editor) {
    this(in, text, editor,null);
  }
  public OutputRedirector( PipedInputStream in
                         , Document text
                         , BasicEditorPane editor
                         , LogPage logPage)
  {
    _in = in;
    _text = text;
    _editor = editor;
    _logPage = logPage;
    
    try {
    	_reader = new BufferedReader (new InputStreamReader( _in, OUTPUTREADER_ENCODING ));
    } catch (Exception e) {
    	Logger.getLogger(getClass().getName()).log(java.util.logging.Level.WARNING, e.getStackTrace()[0].toString(),e);
    }
  }
  
  @Override
  public void run()
  {
    StringBuffer buff = new StringBuffer();
    boolean resetForce = false;
    if (_editor != null ) {
      try {
        SwingUtilities.invokeAndWait(new  Runnable() {
          @Override
          public void run() {
              _editor.setEditable(true);
          }
      });} catch (InterruptedException e) {
    	  logger.log(Level.SEVERE, "run", e);
      } catch (InvocationTargetException e) {
    	  logger.log(Level.SEVERE, "run", e);
      }
    }
    try {
      while (_line != null)
      {
        int i = 0;
        // The loop stops early once a force_print marker has been read.
        for (; i<=DISPLAY_NUMBER_OF_LINES && (!resetForce); i++)
        {
      	if (doStop){
      		throw stopRunning; //Just throw anything back.
      	}
          _line = _reader.readLine();
          if (_line != null)
          {
            // For example, the lines "a", "b", "force_print" flush "a\nb\n" at once; the marker
            // text itself is never appended.
            if (_line.trim().equals("force_print")){
              _line = "";
              resetForce = true;
            }
            if (!resetForce)
              buff.append(_line + "\n");
          }
          else
            break;
        }
        if (_text != null)
          _text.insertString(_text.getLength(), buff.toString(), null);
        
        // The log page is skipped only when a forced flush leaves an empty batch.
        if ((_logPage != null) && (!resetForce || buff.length() > 0))
          _logPage.log(buff.toString() + "\n");
        
        if (_progress != null) {
          final String msg = buff.toString();
              Runnable statusMessageUpdaterRunnable = new Runnable() {
              public void run()
              {
                // Long batches are cut to their first 40 characters; a 100-character batch shows
                // characters 0 to 39.
                if ((msg.length() > 0) && (msg.length() > 40)) {
                  _progress.setMessage(msg.substring(0,40));
                } else if (msg.length() > 0) {
                  _progress.setMessage(msg);
                }
              }
              };
          SwingUtilities.invokeLater(statusMessageUpdaterRunnable);
        }

        // A fresh buffer for each batch means the finally block only emits text that has not yet
        // been flushed.
        buff = null;
        buff = new StringBuffer();
        moveToLastRow();
        resetForce = false;
      }
    }
    catch (Exception e)
    {
  	  // Any exception ends the loop, including one raised when a stop is requested, and it is
  	  // logged as a normal finish.
  	  logger.info("Output Pipe finished");
    }
    finally{
      // Flushes what is left in the buffer; after a normal end of stream this is empty, so the log
      // page receives only a newline.
      try
      {
        if (_text != null)
          _text.insertString(_text.getLength(), buff.toString(), null);
        if (_logPage != null)
          _logPage.log(buff.toString() + "\n");
      }
      catch (BadLocationException e1)
      {
        logger.log(Level.SEVERE, "run", e1);
      }
      moveToLastRow();
      if (_editor != null) {
        try {
          SwingUtilities.invokeAndWait(new  Runnable() {
            @Override
            public void run() {
                      _editor.setEditable(false);
                  }
          });} catch (InterruptedException e) {
          	logger.log(Level.SEVERE, "run", e);
          } catch (InvocationTargetException e) {
          	logger.log(Level.SEVERE, "run", e);
          }

      }
    }

  }
  
  /**
   * Blocks until the caret has been centered on the end of the document; invokeAndWait throws if
   * it is called from the event dispatch thread.
   */
  public void moveToLastRow() {
    if (_editor != null) {
      try {
        SwingUtilities.invokeAndWait(new  Runnable() {
            @Override
            public void run() {
                _editor.setCaretPositionCenter(_editor.getDocument().getLength());
            }
          });} catch (InterruptedException e) {
        	logger.log(Level.SEVERE, "run", e);
          } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "run", e);
          }
        
    }
  }
  
  public void setProgressPanel(ProgressPanel progress) {
    _progress = progress;
  }
  
  public void setLogPage(LogPage logPage) {
    _logPage = logPage;
  }
  
  /**
   * Takes effect only at the next check before a read, so a read that is already blocked is not
   * interrupted.
   */
  public void stopRun(){
	  doStop = true;
  }
}
