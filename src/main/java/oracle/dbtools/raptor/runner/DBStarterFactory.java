/*
 * Runs PL/SQL from database source nodes inside the IDE run framework and tracks which connections
 * are busy with a run. canStart accepts only a JRunProcess with a RunnableSourceNode that has a
 * database URL and a run target, and createStarter wraps that target in a PlSqlStarter. The
 * starter opens its own connection and counts it per connection name. On a background thread it
 * runs helper commands before and after the main call, binds output parameters, reads DBMS_OUTPUT
 * and shows the results. Finishing closes the connection and lowers the count, and the listener
 * added in the constructor vetoes disconnecting while a count is above zero.
 */
package oracle.dbtools.raptor.runner;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.impl.RunnableSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.runner.debug.RaptorDebuggingHelper;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.ide.Context;
import oracle.ide.log.StyledMessage;
import oracle.ide.model.DefaultDisplayable;
import oracle.ide.model.Displayable;
import oracle.ide.model.Node;
import oracle.ide.runner.AbstractStarterFactory;
import oracle.ide.runner.RunProcess;
import oracle.ide.runner.Starter;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.runner.DatabaseRunHelper;
import oracle.jdeveloper.runner.JRunProcess;
import oracle.jdeveloper.runner.JStarter;
import oracle.jdeveloper.runner.JStarterFactory;
import oracle.jdevimpl.runner.RunMgrArb;

public class DBStarterFactory extends AbstractStarterFactory implements JStarterFactory
{
    /**
     * Holds the number of open starter connections per connection name; putCount drops an entry at
     * zero or below, so only positive counts are stored.
     */
    private static final Map<String, Integer> s_activeConns = new HashMap<String, Integer>();
    public static DbmsOutAdapter dbmsOutInstance;
    Context context;
    public static synchronized boolean isDebugSessionActive(String cName)
    {
        return getCount(cName) > 0;
    }

    private static synchronized Integer getCount(String cName)
    {
        Integer count = s_activeConns.get(cName);
        return count != null ? count.intValue() : 0;
    }

    /**
     * Example: two starters on "HR" store 2; after both disconnect the count falls to 0 and the
     * key is removed.
     */
    private static synchronized void putCount(String cName, Integer count)
    {
        if (count.intValue() > 0)
        {
            s_activeConns.put(cName, count);
        } else {
            s_activeConns.remove(cName);
        }
    }

    /**
     * The read and the write happen under the same class lock, so concurrent starters cannot lose
     * an update.
     */
    private static synchronized void incrementDebugSessionCount(String cName)
    {
        putCount(cName, Integer.valueOf(getCount(cName) + 1));
    }

    private static synchronized void decrementDebugSessionCount(String cName)
    {
        putCount(cName, Integer.valueOf(getCount(cName) - 1));
    }

    public DBStarterFactory()
    {
        // The listener is registered once per factory instance and throws the veto while getCount
        // for the connection's qualified name is above zero.
        Connections.getInstance().addConnectionDisconnectListener(new ConnectionDisconnectListener()
        {
            public void checkDisconnect(ConnectionDetails cd) throws DisconnectVetoException
            {
                if (DBStarterFactory.getCount(cd.getQualifiedConnectionName()) > 0)
                {
                    throw new DisconnectVetoException(cd, "Debug session in progress");
                }
            }

            public void connectionDisconnected(ConnectionDetails cd)
            {
            }
        });
    }

    public String getName()
    {
        return null;
    }

    /**
     * Returns the run target from findBaseTarget, or null when a check fails, adding a reason to
     * problems where one is given. A DBException from opening the connection is reported as a
     * problem rather than thrown.
     */
    public Object canStart(RunProcess runProcess, Node node, List problems)
    {
        Object instance = null;

        if (!(runProcess instanceof JRunProcess) || !(node instanceof RunnableSourceNode))
        {
            return null;
        }
        instance = findBaseTarget(node, problems);

        if (instance == null)
        {
            return null;
        }

        try
        {
            if (!runProcess.canRun("Database", getConnection(node), node, problems))
            {
                return null;
            }
        }
        catch (DBException e)
        {
            problems.add(e.getLocalizedMessage());
            return null;
        }
        return instance;
    }

    /**
     * Expects baseTargetInfo to be the RunnableSourceNode that canStart returns; the node argument
     * is not used.
     */
    public Starter createStarter(RunProcess runProcess, Node node, Object baseTargetInfo)
    {
        RunnableSourceNode targetNode = (RunnableSourceNode)baseTargetInfo;

        return new PlSqlStarter((JRunProcess)runProcess, targetNode);
    }

    /**
     * The RUNNABLE property is a string; a missing value or anything other than "true" in any case
     * disables the actions.
     */
    public boolean enableRunDebugActions(Context context)
    {
        Node node = RunProcess.getContextNodeForRun(context);

        if ((node instanceof RunnableSourceNode))
        {
            String value = (String)((RunnableSourceNode)node).getProperty("RUNNABLE");
            if (Boolean.parseBoolean(value))
            {
                return true;
            }
        }

        return false;
    }

    public Displayable getDisplayable(RunProcess process, Context ctx, Node n, Object baseTargetInfo)
    {
        return new DefaultDisplayable()
        {
            public String getShortLabel()
            {
                return RunMgrArb.getString(84);
            }

            public String getLongLabel()
            {
                return RunMgrArb.getString(84);
            }

            public Icon getIcon()
            {
                return RaptorImagesArb.getIcon("PROCEDURE");
            }
        };
    }

    /**
     * Adds one problem message on each failing path: a non-database URL, a node that is not
     * runnable, or one with no run target.
     */
    private static Object findBaseTarget(Node node, List problems)
    {
        Object retVal = null;

        if (DBURLFormatHelper.isDBURL(node.getURL()))
        {
            if ((node instanceof RunnableSourceNode))
            {
                RunnableSourceNode targetNode = ((RunnableSourceNode)node).getRunTarget();
                if (targetNode != null)
                {
                    retVal = targetNode;
                }
                else
                {
                    problems.add("Source does not have a runnable target.");
                }
            }
            else
            {
                problems.add("Not a runnable DB source");
            }
        }
        else
        {
            problems.add(RunMgrArb.format(85, new Object[] {
                node.getShortLabel() }));
        }

        return retVal;
    }

    private static Connection getConnection(Node node)
    throws DBException
    {
        String cName = DBURLFormatHelper.getConnectionName(node.getURL());
        return Connections.getInstance().getConnection(cName, true);
    }
    
    /**
     * Registers out parameters on the statement, which must be a CallableStatement, for each OUT
     * or IN_OUT parameter that appears as a bind variable in sql and has a SQL type. Positions
     * count only registered outputs, starting at 1: with A (IN), B (OUT) and C (IN_OUT), both used
     * in sql, B gets 1 and C gets 2.
     */
    public static void bindParameters(String sql, Statement stmt, ParamTableModel model) throws SQLException 
    {
      int oidx = 0;
      for (int idx = 0; idx < model.getRowCount(); idx++)
      {
        Parameter parameterInfo = model.getParameter(idx);
        Type type = parameterInfo.getType();
        if ((Mode.IN_OUT == parameterInfo.getMode()) || (Mode.OUT == parameterInfo.getMode()))
        {
          if (contains(sql, parameterInfo)) 
          {
            
            Integer sqlType = type.getSqlType(); 
            if (sqlType != null)
            {
              parameterInfo.setOutputBound(true);
              oidx++;        
              ((CallableStatement)stmt).registerOutParameter(oidx, sqlType);
            }
          }

        }
      }
    }
    
    /**
     * True when a token equal to the variable name directly follows a ":" token; the match is
     * case-sensitive, so ":x" does not match a variable named "X".
     */
    private static boolean contains(String sql, Parameter parameterInfo) 
    {
      List tokenList = LexerToken.parse(sql);
      Iterator iterator = tokenList.iterator();
      String last = null;
      while (iterator.hasNext()) 
      {
        LexerToken lexerToken = (LexerToken) iterator.next();
        if (":".equals(last))
        {
          if (lexerToken.content.equals(parameterInfo.getVarName()))
            return true;
        }
        last = lexerToken.content;
      }         
      return false;

    }
  
    public static class PlSqlStarter extends JStarter
    {
      public static final String SQL_STRING_KEY = "PlSqlStarter.SQL";

      /**
       * Text run by executePlSqlNode; when it is null, start refuses to run.
       */
      private final String sql;
      private Connection executionConnection;
      private String connName;
      /**
       * Set only after a connection is obtained, so a failed attempt is retried on the next call.
       */
      private boolean connectHappened;
      private QueryWrapper m_queryWrapper;
      /**
       * Static and shared by all starters; finished clears it after each run.
       */
      public static ParamTableModel paramTableModel;
      public boolean isAnonymousBlock = false;

      PlSqlStarter(JRunProcess jrunProcess, RunnableSourceNode node)
      {
        super(jrunProcess, null);
        this.jrunProcess = jrunProcess;

        this.connName = DBURLFormatHelper.getConnectionName(node.getURL());
        //now get the SQL required to be executed;
        Context context = jrunProcess.getContext();
        // The literal key has the same value as SQL_STRING_KEY.
        this.sql = context != null ? (String)context.getProperty("PlSqlStarter.SQL") : null;
      }

      public PlSqlStarter(JRunProcess jrunProcess, String sql, String connName, Context context)
      {
        super(jrunProcess, null);
        this.jrunProcess = jrunProcess;
        this.sql = sql;
        this.connName = connName;
        isAnonymousBlock=true;
      }

      /**
       * Opens a dedicated connection at most once per starter, logs the attempt, raises the
       * connection's count and loads the query wrapper that getSQL needs. Errors are logged and
       * null is returned.
       */
      private Connection getConnection()
      {
        if (this.executionConnection == null && 
            !this.connectHappened && this.connName != null)
        {
          try
          {
            this.jrunProcess.getLogPage().log(RunMgrArb.format(88, 
              new Object[] { Connections.getDisplayName(this.connName) }));
            this.executionConnection = Connections.getInstance().getUniqueConnection(this.connName);
            DBStarterFactory.incrementDebugSessionCount(this.connName);
            this.connectHappened = true;
            //added to get connection wrapper
            m_queryWrapper = QueryWrapper.getQueryWrapper(this.executionConnection);
          }
          catch (Exception ex)
          {
            logError(ex);
          }
        }
        return this.executionConnection;
      }

      /**
       * Lowers the count only when a connection was opened, which balances the increment in
       * getConnection; close failures are ignored.
       */
      private void disconnect()
      {
        if (this.executionConnection != null)
        {
          this.jrunProcess.getLogPage().log(RunMgrArb.format(89, new Object[] { Connections.getDisplayName(this.connName) }));
          try
          {
            this.executionConnection.close();
          }
          catch (SQLException e)
          {
          }
          DBStarterFactory.decrementDebugSessionCount(this.connName);
        }
      }

      public File getStartDirectory()
      {
        return null;
      }

      public String[] getStartCommand()
      {
        return null;
      }

      public boolean canStart(List problems)
      {
        return true;
      }

      /**
       * Returns false when there is no connection or no SQL; both paths call disconnect, so an
       * opened connection is closed and its count lowered. Otherwise the work runs on a new thread
       * and true is returned at once.
       */
      public boolean start()
      {
        DatabaseRunHelper dbRunHelper = (DatabaseRunHelper)this.jrunProcess.getValue("Database", null, "DatabaseRunHelper");
        
        if (getConnection() == null)
        {
          disconnect();
          return false;
        }
        if (this.sql == null)
        {
          disconnect();
          return false;
        }

        ((RunProcess)this.jrunProcess).setLabelOverride(Connections.getDisplayName(this.connName));

        // Row 0 holds commands run before the main call and row 1 commands run after it; either
        // row may be absent.
        final String[][] dbCommands = dbRunHelper != null ? dbRunHelper.getDatabaseCommands(new RaptorDebuggingHelper.DebugConnection(this.connName, this.executionConnection)) : null;

        new Thread("PL/SQL Starter Thread")
        {
          public void run() {
            try {
              DBStarterFactory.PlSqlStarter.this.enableDbmsOutput();
              int execError = 0;
              boolean errorFlag = false;
              int index;
              if ((dbCommands != null) && 
                (dbCommands.length >= 1) && (dbCommands[0] != null))
              {
                index = dbCommands[0].length;
                for (int k = 0; k < index; k++)
                {
                  // The first failing pre-command goes to the helper and stops the rest; the main
                  // call is then skipped.
                  execError = DBStarterFactory.PlSqlStarter.this.executeSQL(dbCommands[0][k], true);
                  if (execError != 0)
                  {
                    if (dbRunHelper != null)
                    {
                      dbRunHelper.handleDatabaseError(dbCommands, 0, k, execError);
                    }
                    errorFlag = true;
                    break;
                  }
                }
              }
              // After a pre-command error only the progress handle is finished; otherwise, when
              // there is a helper, the main call runs only if waitForDatabase returns true.
              if (errorFlag)
              {
                DBStarterFactory.PlSqlStarter.this.jrunProcess.finishProgressHandle();
              }
              else if (dbRunHelper == null || dbRunHelper.waitForDatabase())
              {
                execError = DBStarterFactory.PlSqlStarter.this.executePlSqlNode();

                boolean isOracle = Connections.getInstance().isOracle(DBStarterFactory.PlSqlStarter.this.executionConnection);
                
                // On an Oracle connection, error codes 6543 and 30687 from the main call skip the
                // output and result-panel steps below.
                boolean junitOrPreference = isOracle 
                                       && (execError == 6543 || execError == 30687);
                if ((dbCommands != null) && 
                  (dbCommands.length >= 2) && (dbCommands[1] != null))
                {
                  index = dbCommands[1].length;
                  // Every post-command runs even if an earlier one fails; each failure goes to the
                  // helper.
                  for (int k = 0; k < index; k++)
                  {
                    execError = DBStarterFactory.PlSqlStarter.this.executeSQL(dbCommands[1][k], true);
                    if ((execError != 0) && (dbRunHelper != null))
                    {
                      dbRunHelper.handleDatabaseError(dbCommands, 1, k, execError);
                    }
                  }
                }
                if (!junitOrPreference)
                {
                  DBStarterFactory.PlSqlStarter.this.logDbmsOutput();
                  DBStarterFactory.PlSqlStarter.this.exibitStructuredPanel();
                }
              }
            }
            finally
            {
              // Whatever happens on the thread, finishing is posted to the Swing event thread,
              // where finished closes the connection and clears the parameter model.
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run() {
                  DBStarterFactory.PlSqlStarter.this.jrunProcess.finished();

                  DBStarterFactory.PlSqlStarter.this.finished();
                }
              });
            }
          }
        }
        .start();

        return true;
      }

      private void logMsg(String msg)
      {
        logMsg(msg, (AttributeSet)null);
      }

      /**
       * Null messages are dropped; any other message gets a trailing newline before it is logged.
       */
      private void logMsg(String msg, AttributeSet attrs) {
        if (msg != null)
        {
          msg = checkLineTerminator(msg);
          if (attrs != null)
          {
            this.jrunProcess.log(new StyledMessage(attrs, msg));
          }
          else
          {
            this.jrunProcess.log(msg);
          }
        }
      }

      private String checkLineTerminator(String str)
      {
        if (!str.endsWith("\n"))
        {
          return str + "\n";
        }
        return str;
      }

      /**
       * Returns 0 on success or the SQLException's error code. When logSQL is set, each line of
       * sql is logged, the first after the prefix text and the rest after as many spaces: a
       * five-character prefix gives five-space indents.
       */
      private int executeSQL(String sql, boolean logSQL)
      {
        int execError = 0;
        if (logSQL)
        {
          boolean firstLoop = true;
          StringBuffer strbuff = new StringBuffer(RunMgrArb.getString(90));
          String info = strbuff.toString();
          StringTokenizer st = new StringTokenizer(sql, "\n");
          while (st.hasMoreTokens())
          {
            logMsg(info + st.nextToken() + "\n");
            if (firstLoop)
            {
              // Blanks the buffer in place, which keeps the prefix's length for the indents.
              for (int i = strbuff.length() - 1; i >= 0; i--)
              {
                strbuff.setCharAt(i, ' ');
              }
              info = strbuff.toString();
              firstLoop = false;
            }
          }
        }

        Statement statement = null;
        try {
          statement = this.executionConnection.createStatement();

          statement.execute(sql);
        }
        catch (SQLException ex) {
          return handleError(ex, logSQL);
        }
        finally {
          if (statement != null)
          {
            try {
              statement.close();
            }
            catch (Exception e)
            {
            }
            statement = null;
          }
        }

        return execError;
      }

      /**
       * Skips ConnectionException and DBException wrappers to the first cause of another kind,
       * stopping when a cause is not an Exception, and logs its message in error style.
       */
      private void logError(Exception ex)
      {
        Exception excpt = ex;
        while (((excpt instanceof ConnectionException)) || ((excpt instanceof DBException))) {
          Throwable cause = excpt.getCause();
          if (!(cause instanceof Exception)) {
            break;
          }
          excpt = (Exception)cause;
        }

        logMsg(excpt.getMessage(), RunProcess.getSystemErrAttributeSet());
      }

      private int handleError(SQLException ex, boolean toLog)
      {
        int errorCode = ex.getErrorCode();
        String message = ex.getMessage();

        if (toLog)
        {
          logMsg(message, RunProcess.getSystemErrAttributeSet());
        }

        return errorCode;
      }

      /**
       * Keeps the prepared call in stmt so that terminate can cancel it and exibitStructuredPanel
       * can read its outputs. Out parameters are registered only when a parameter model has been
       * set; returns 0 or the error code.
       */
      private int executePlSqlNode()
      {
        int errorCode = 0;
        if (this.sql != null)
        {
          try
          {
            stmt = this.executionConnection.prepareCall(this.sql);
            if ((stmt instanceof CallableStatement) && 
              ((stmt instanceof PreparedStatement)) && paramTableModel != null)
            {
              DBStarterFactory.bindParameters(this.sql, stmt, paramTableModel);
              ((PreparedStatement)stmt).execute();
            }
            else {
              // a prepared call runs its own text (JDBC refuses execute(String) on it)
              ((PreparedStatement)stmt).execute();
            }
          }
          catch (SQLException ex)
          {
            errorCode = handleError(ex, true);
          }
        }
        return errorCode;
      }

      /**
       * Depends on m_queryWrapper, which getConnection sets, so it is usable only after a
       * connection has opened.
       */
      private String getSQL(String queryId)
      {
      	  return this.m_queryWrapper.getQuery(queryId).getSql();
      }

      /**
       * Both statements come from the query wrapper and run silently: neither their text nor any
       * error is logged.
       */
      private void enableDbmsOutput() {
          // Turn off DBMS_OUTPUT
          executeSQL(getSQL("DisableOutput"), false);
          // Turn on DBMS_OUTPUT
          executeSQL(getSQL("EnableOutput"), false);
      }

      /**
       * Fetches one line per call until the status comes back positive; a null line is not logged.
       * Stops early if the connection has been closed or a read fails.
       */
      private void logDbmsOutput() {
        boolean moreLines = true;
        while (moreLines) {
          CallableStatement cs = null;
          try {
            if (this.executionConnection.isClosed()) {
              return;
            }

            String sql = getSQL("GetLine");

            // A new call is prepared for each line and closed in the finally block.
            cs = this.executionConnection.prepareCall(sql);
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.registerOutParameter(2, Types.INTEGER);

            cs.execute();

            String line = cs.getString(1);
            int status = cs.getInt(2);

            logMsg(line, RunProcess.getSystemOutAttributeSet());

            // a status of 0 means a line was read and more may follow
            moreLines = status <= 0;
          }
          catch (SQLException ex) {
            handleError(ex, true);
            // a failing read ends the output rather than being retried forever
            moreLines = false;
          }
          finally {
            if (cs != null)
            {
              try {
                cs.close();
                cs = null;
              }
              catch (Exception e)
              {
              }
            }
          }
        }
      }

      public boolean canTerminate()
      {
        return true;
      }

      /**
       * Can be called while the main call runs; it cancels stmt, which stays null until
       * executePlSqlNode prepares it.
       */
      public void terminate()
      {
        try
        {
          if (stmt != null)
          {
            stmt.cancel();
          }
        }
        catch (SQLException e)
        {
          System.out.println(e.getMessage());
        }
      }

      private Statement stmt=null;
      /**
       * Clears the shared parameter model so a later run does not bind stale parameters, then
       * closes the connection.
       */
      public void finished()
      {
        paramTableModel = null;
        disconnect();
        super.finished();
      }
      /**
       * Passes the still-open call and the parameter model to the structured log page, shows the
       * page on the Swing thread, then closes the call. A statement that is not callable,
       * including null, is skipped.
       */
      private void exibitStructuredPanel() {
        //log outparams if any
        if (!(stmt instanceof CallableStatement))
          return;
        final StructuredLogPage logPage = StructuredLogPage.getInstance();

        logPage.resetContent(paramTableModel, (CallableStatement)stmt);
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run() {
            logPage.show();
          }
        });
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (Exception e)
          {
          }
        }
      }
    }
}
