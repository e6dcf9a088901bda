package oracle.dbtools.raptor.scriptrunner.utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.log.LogManager;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Runs SQL scripts for the tools: on a named connection with the output in the log window, on a
 * connection with the output returned, or in a dialog that shows the output as it comes.
 */
public class ScriptUtils {
  private static final Logger LOGGER = Logger.getLogger(ScriptUtils.class.getName());

  /**
   * Runs the script (read in the script encoding) on the connection, in this thread; its output goes
   * to the messages page of the log window.
   */
  public static void runAsScript( InputStream in, String connName, ScriptRunnerContext ctx ) {
    try {
      runAsScript(ScriptParser.read(new InputStreamReader(in, ctx.getEncoding())), connName, ctx);
    } catch( IOException e ) {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * Runs the script on the connection, asking the user for substitution variables.
   */
  public static void runAsScript( Reader in, String connName ) {
    try {
      runAsScript(ScriptParser.read(in), connName, new GuiScriptRunnerContext());
    } catch( IOException e ) {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }

  private static void runAsScript( String script, String connName, ScriptRunnerContext ctx ) {
    Connection conn;
    try {
      conn = Connections.getInstance().getConnection(connName);
    } catch( Exception e ) {
      LOGGER.log(Level.WARNING, connName + ": " + e.getMessage(), e);
      return;
    }
    String output = run(script, conn, ctx);
    if( 0 < output.trim().length() )
      LogManager.getLogManager().getMsgPage().log(output);
  }

  /**
   * Runs the SQL (a statement or a script) and returns its output: feedback, rows, errors.
   */
  public static String runSqlReturnResult( String sql, Connection conn ) {
    ScriptRunnerContext ctx = new ScriptRunnerContext();
    ctx.setSubstitutionOn(false);
    ctx.setScanOn(false);
    return run(sql, conn, ctx).trim();
  }

  private static String run( String script, Connection conn, ScriptRunnerContext ctx ) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ScriptExecutor executor = new ScriptExecutor(script, conn);
    executor.setScriptRunnerContext(ctx);
    executor.setOut(out);
    executor.run();
    try {
      return out.toString(ctx.getEncoding());
    } catch( IOException e ) {
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Shows the script output of the editor pane as an error.
   */
  public static void showError( final BasicEditorPane codeArea ) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JTextArea text = new JTextArea(codeArea.getText());
        text.setEditable(false);
        JScrollPane pane = new JScrollPane(text);
        pane.setPreferredSize(new Dimension(600, 300));
        JOptionPane.showMessageDialog(Ide.getMainWindow(), pane, Ide.getMainWindow() == null ? null : Ide.getMainWindow().getTitle(),
            JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * Runs the script in the background and shows its output in a dialog as it comes; with
   * closeConnection the connection is closed when the script ends.
   */
  public static void runInDialog( final String title, final InputStream in, final Connection conn, final boolean closeConnection ) {
    final JTextArea text = new JTextArea();
    text.setEditable(false);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JDialog dialog = new JDialog(Ide.getMainWindow(), title);
        dialog.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        dialog.setSize(700, 400);
        dialog.setLocationRelativeTo(Ide.getMainWindow());
        dialog.setVisible(true);
      }
    });
    final OutputStream toDialog = new OutputStream() {
      private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      @Override
      public void write( int b ) {
        buffer.write(b);
      }

      @Override
      public void flush() {
        final String s = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        buffer.reset();
        if( 0 < s.length() )
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              text.append(s);
            }
          });
      }
    };
    Thread worker = new Thread("Script runner: " + title) {
      @Override
      public void run() {
        try {
          ScriptRunnerContext ctx = new GuiScriptRunnerContext();
          ctx.setEncoding("UTF-8");
          ScriptExecutor executor = new ScriptExecutor(ScriptParser.read(new InputStreamReader(in, ctx.getEncoding())), conn);
          executor.setScriptRunnerContext(ctx);
          executor.setOut(toDialog);
          executor.run();
        } catch( IOException e ) {
          LOGGER.log(Level.WARNING, e.getMessage(), e);
        } finally {
          if( closeConnection && conn != null )
            try {
              conn.close();
            } catch( SQLException e ) {
              LOGGER.fine(e.getMessage());
            }
        }
      }
    };
    worker.start();
  }
}
