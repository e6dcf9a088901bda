/*
 * Copies the rows of a database object from a source connection into a target connection. The
 * seven-argument move builds a SELECT for the source and a parameterized INSERT for the target,
 * then binds each fetched column by its JDBC type. It sends rows in batches of 500 and commits the
 * target once at the end; the shorter move overloads fill in defaults and call it. Errors go to an
 * optional log writer, and unless errors are being ignored the user is asked whether to continue,
 * which can stop the copy early. Connections come from the constructors or from test, and close
 * shuts both.
 */
package oracle.dbtools.raptor.export.data;

import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.databasecopy.CopyPanelArb;
import oracle.dbtools.raptor.databasecopy.DatabaseCopyException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Service;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.util.IdeUtil;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.jdeveloper.db.ConnectionException;
import oracle.sql.OPAQUE;
import oracle.sql.TIMESTAMP;
import oracle.xdb.XMLType;

/**
 * Besides copying, it acts as a script-runner CommandListener; connections, log writer and the
 * error-ignore flag are instance state that every move call on the same object shares.
 */
public class DataMover extends CommandListener {
  private Connection _fromConn;
  private Connection _toConn;
  private String _toSchema;
  /**
   * Log destination for feedback; while it is null, feedback text is dropped.
   */
  private OutputStreamWriter _out;
  /**
   * When true, dataCopyExceptionHandling returns 0 without prompting, so failed batches are
   * skipped and copying goes on.
   */
  private boolean m_ignoreAllDataErrors = false;

  public DataMover() {
  }

  /**
   * Cached by getTerm after its first call.
   */
  private String _EOL = null;

  /**
   * Inside the IDE, line-terminator option 1 maps to CRLF, 2 to LF and 3 to CR; any other value,
   * or running outside the IDE, falls back to the system line.separator.
   */
  private String getTerm() {
    if (_EOL == null) {
      if (Ide.isRunning()) {
        int term =
          ((EnvironOptions)Ide.getSettings().getData("environment-options"))
            .getLineTerminator();
        if (term == 1) {
          _EOL = "\r\n";
        } else if (term == 3) {
          _EOL = "\r";
        } else if (term == 2) {
          _EOL = "\n";
        } else {
          _EOL = System.getProperty("line.separator");
        }
      } else {
        _EOL = System.getProperty("line.separator");
      }
    }
    return _EOL;
  }

  /**
   * Obtains dedicated connections by connection name from the Connections registry.
   */
  public DataMover(String fromConnectionName, String toConnectionName,
                   List<DBObject> objects) throws ConnectionException {
    _fromConn =
        Connections.getInstance().getUniqueConnection(fromConnectionName);
    _toConn = Connections.getInstance().getUniqueConnection(toConnectionName);
  }

  /**
   * Clones both connections and copies every object during construction with feedback on; because
   * _out is still null at this point, that feedback is discarded.
   */
  public DataMover(Connection fromConnection, Connection toConnection,
                   ArrayList<BasicDBObject> objects) throws ConnectionException {
    _fromConn = Connections.getInstance().cloneConnection(fromConnection);
    _toConn = Connections.getInstance().cloneConnection(toConnection);
    for (BasicDBObject object : objects) {
      move(object, true);
    }
  }

  /**
   * Delegates with ignoreAllDataErrors false, so data errors prompt the user.
   */
  public DataMover(Connection fromConnection, Connection toConnection) {
    this(fromConnection, toConnection, false);
  }

  /**
   * Uses the caller's connections as given, without cloning, so close() will close them.
   */
  public DataMover(Connection fromConnection, Connection toConnection,
                   boolean ignoreAllDataErrors) {
    this._fromConn = fromConnection;
    this._toConn = toConnection;
    this.m_ignoreAllDataErrors = ignoreAllDataErrors;
  }

  /**
   * Synchronized so concurrent writes to the shared writer don't interleave; null text is ignored
   * and write failures are swallowed.
   */
  private synchronized void feedback(String text) {
    IdeUtil.getIdeEncoding();
    if (text == null) {
      return;
    }
    if (_out != null) {
      try {
        _out.write(text);
      } catch (Exception e) {
      }
    }
  }

  public void setLogFile(OutputStreamWriter out) {
    _out = out;
  }

  /**
   * If closing the source throws, the target close is not attempted; the exception text goes to
   * the log.
   */
  public void close() {
    try {
      if (!_fromConn.isClosed()) {
        _fromConn.close();
      }
      if (!_toConn.isClosed()) {
        _toConn.close();
      }
    } catch (SQLException se) {
      feedback(se.getMessage() + getTerm());
    }
  }

  public void setToSchema(String schema) {
    _toSchema = schema;
  }

  /**
   * @param object
   *            object whose rows are copied
   */
  public void move(BasicDBObject object, boolean feedback) {
    // Copies all rows with operation 0; the empty where clause only adds a trailing space to the
    // SELECT.
    move(object, "", 0, feedback);
  }


  /**
   * @param object
   *            object whose rows are copied
   * @param whereClause
   *            empty for all data otherwise sql where + filter
   */
  public boolean move(BasicDBObject object, String whereClause, boolean feedback) {
    return move(object, whereClause, 0, feedback);
  }

  /**
   * @param operation
   *            0, 1, 2=insert, 4=table geom metadata
   */
  public boolean move(BasicDBObject object, String whereClause, int operation, boolean feedback) {
    return move(object, "*", whereClause, operation, feedback);
  }

  public boolean move(BasicDBObject object, String selectColumns,
                      String whereClause, int operation, boolean feedback) {
    // With qualifier and selpreamble null, the INSERT column list is built from the result-set
    // metadata and no preamble runs.
    return move(object, selectColumns, null, whereClause, null, operation,feedback);
  }

  /**
   * Returns false only when the user picks rollback or the thread is interrupted; other SQL errors
   * are logged and the method still returns true.
   */
  public boolean move(BasicDBObject object, String selectColumns,
                      String qualifier, String whereClause, String selpreamble,
                      int operation, boolean feedback) {
    String select = null;
    String insert = null;
    long msInterval = System.currentTimeMillis();
    // Operations 0 and 2 read the schema-qualified source but insert into the bare object name,
    // which resolves in the target session's schema; operation 1 qualifies both; operation 4 reads
    // spatial metadata and leaves insert null, so the INSERT text comes from qualifier.
    switch (operation) {
    case 0:
      select =
          "select " + selectColumns + " from " +
          DBUtil.addDoubleQuote(object.getSchemaName()) + "." +
          DBUtil.addDoubleQuote(object.getObjectName()) + " " + whereClause;
      insert =
          "insert into " + DBUtil.addDoubleQuote(object.getObjectName());
      break;
    case 1:
      String fullname =
        DBUtil.addDoubleQuote(object.getSchemaName()) + "." +
        DBUtil.addDoubleQuote(object.getObjectName());
      select =
          "select " + selectColumns + " from " + fullname + " " + whereClause;
      insert =
          "insert into " + fullname;
      break;
    case 2:
      fullname =
        DBUtil.addDoubleQuote(object.getSchemaName()) + "." +
        DBUtil.addDoubleQuote(object.getObjectName());
      select =
          "select " + selectColumns + " from " + fullname + " " + whereClause;
      insert =
          "insert into " +DBUtil.addDoubleQuote(object.getObjectName());
      break;
    case 4:
      String GEOM_METADATA = "MDSYS.ALL_SDO_GEOM_METADATA";
      String OWNER = "OWNER=";
      String TABLE_NAME = "TABLE_NAME";
      select =
          "select " + selectColumns + " from " + GEOM_METADATA + " " + whereClause;
      // The preamble runs on the target before any rows are read; if it fails and the user chooses
      // rollback, nothing is copied.
      if (selpreamble != null) {
        if (feedback) {
            feedback(selpreamble + getTerm());
        }
          DBUtil dbUtil = DBUtil.getInstance(_toConn);
          try {
              dbUtil.execute(selpreamble);
          } finally {
              // The error is read from getLastException in the finally block, so the check follows
              // execute whether or not execute returned normally.
              SQLException ex = dbUtil.getLastException();
              if (ex != null) {
                  if (feedback) {
                      feedback(ex.getLocalizedMessage());
                  }
                  int ret = dataCopyExceptionHandling(selpreamble);
                  if (ret == DatabaseCopyException.CONFIRM_ROLLBACK) {
                      return false;
                  }
              }
          }
      }
      break;
    default:
      break;
    }
    ResultSet rs = null;
    OracleCallableStatement ocs = null;

    PreparedStatement pst = null;

      Integer batchCount=0;

      Integer batchNumber=1;
    try {
      pst = _fromConn.prepareStatement(select);
      rs = pst.executeQuery();
      rs.setFetchSize(100);
      int cols = rs.getMetaData().getColumnCount();

      StringBuilder sb2 = new StringBuilder();
      StringBuilder sb3 = new StringBuilder();

      // Builds matching column and bind lists: columns ID and FIRST NAME give two quoted names in
      // sb2 and ":ID,:FIRST_NAME" in sb3, with spaces turned into underscores before
      // cleanScriptFileName is applied.
      for (int i = 1; i <= cols; i++) {
        if (i != 1) {
          sb2.append(",");
          sb3.append(",");
        }
        sb2.append(DBUtil.addDoubleQuote(rs.getMetaData().getColumnName(i)));
        sb3.append(":");
        sb3.append(Service.cleanScriptFileName(rs.getMetaData().getColumnName(i).replaceAll(" ", "_")));
      }

      String ins2Run = null;
      // A qualifier replaces the whole "insert into name(columns)" prefix, and only the VALUES
      // part is appended to it.
      if (qualifier == null) {
          ins2Run =
            insert + "(" + sb2.toString() + ") values (" + sb3.toString() + ")";
      } else {
          ins2Run =  qualifier + " values (" + sb3.toString() + ")";          
      }
      // Binds are by position i, so the order of the selected columns must match the order of the
      // INSERT columns.
      ocs = (OracleCallableStatement)_toConn.prepareCall(ins2Run);
      long rowCount = 0;
      while (rs.next()) {
          // Thread.interrupted clears the flag; returning here leaves the pending batch unsent and
          // skips the commit.
          if (Thread.interrupted()) {
              return false;
          }
        // Reset for each row; once a BLOB column is bound, any LONGVARCHAR column after it in the
        // same row is bound as null.
        m_isBlobColumnExists = false;
        for (int i = 1; i <= cols; i++) {
          switch (rs.getMetaData().getColumnType(i)) {
          case Types.LONGVARCHAR:
            if (!m_isBlobColumnExists)
              ocs.setString(i, rs.getString(i));
            else
              ocs.setString(i, null);
            break;
          // BINARY_DOUBLE values are passed through their string form.
          case OracleTypes.BINARY_DOUBLE:
              ocs.setString(i, rs.getString(i));
              break;
          case Types.DATE:
            ocs.setDATE(i, ((OracleResultSet)rs).getDATE(i));
            break;
          case Types.TIME:
          case Types.TIMESTAMP:
            // Timestamps are rebuilt from their java.sql.Timestamp value; a null value stays null.
            TIMESTAMP t = ((OracleResultSet)rs).getTIMESTAMP(i);
            ocs.setTIMESTAMP(i, t != null ? new TIMESTAMP(t.timestampValue()) : null);
              break;
          case Types.CLOB:
            {
            // Non-null LOBs are streamed from the source; a null LOB is bound as null.
            Clob c = rs.getClob(i);
                if (c!=null){
                    ocs.setClob(i, c.getCharacterStream());
                } else{                    
                    ocs.setClob(i, c);
                }
            }
          break;
          case Types.BLOB:
          {
              m_isBlobColumnExists = true;
              Blob b = rs.getBlob(i);
                if (b!=null)
                    ocs.setBlob(i, b.getBinaryStream());
                else{                    
                    ocs.setBlob(i, b);
                }
                break;
          }
          case OracleTypes.OPAQUE:
            // Only SYS.XMLTYPE opaque values are bound, as their XML string; other OPAQUE types
            // get no bind for column i.
            if (rs.getMetaData().getColumnTypeName(i).compareTo("SYS.XMLTYPE") == 0) {
                OPAQUE op = ((OracleResultSet)rs).getOPAQUE(i);
                if (op != null){
                    XMLType x = XMLType.createXML(op);
                    ocs.setObject(i, x != null ? x.getStringVal() : null);
                } else{                    
                   ocs.setObject(i, op);
                }
            }
            break;
          case Types.NCLOB:
          {
              NClob c = rs.getNClob(i);
              if (c!=null)
                  ocs.setNClob(i, c.getCharacterStream());
              else{                    
                  ocs.setNClob(i, c);
              }
              break;
          }
          case OracleTypes.BFILE:
            ocs.setBfile(i, ((OracleResultSet)rs).getBFILE(i));
            break;
          default:
            // Any other type is copied as the driver's default object mapping.
            ocs.setObject(i, rs.getObject(i));
            break;
          }
        }
        ocs.addBatch();
        batchCount++;
        // Example with 1,203 rows: batches 1 and 2 hold 500 rows each and are sent here, and the
        // remaining 203 go out as batch 3 after the loop. A failed batch is not added to rowCount
        // and does not advance batchNumber.
        if (batchCount>= 500) {
          try {
            ocs.executeBatch();
              batchNumber++;
              rowCount = rowCount + batchCount;
          } catch (SQLException e) {
            String message = getDataErrorObject(object, batchNumber,batchCount) + "  " + e.getMessage() + getTerm();
              if (feedback) {
                  feedback(message);
              }
              int ret = dataCopyExceptionHandling(message);
              if (ret == DatabaseCopyException.CONFIRM_ROLLBACK) {
                  return false;
              }
          }
          // Reset whether or not the batch succeeded, so a failed batch's rows are dropped when
          // the user continues.
          batchCount = 0;
        }
      }

      // The trailing partial batch is counted up front and subtracted again if executeBatch fails.
      if (batchCount > 0) {
        rowCount = rowCount + batchCount;
          try {
              ocs.executeBatch();              
          } catch (SQLException e) {
              rowCount = rowCount - batchCount;
              String message = getDataErrorObject(object, batchNumber,batchCount) + "  " + e.getMessage() + getTerm();
              if (feedback) {
                  feedback(message);
              }
              int ret = dataCopyExceptionHandling(message);
              if (ret == DatabaseCopyException.CONFIRM_ROLLBACK) {
                  return false;
              }
          }

      }
      if (feedback) {
          // INSERTED_ROWS_INTO is given the row count, the object name and the elapsed
          // milliseconds since the start of move.
          feedback(MessageFormat.format(getTerm() +CopyPanelArb.getString("INSERTED_ROWS_INTO") + getTerm(),
                                    rowCount, object.getObjectName(), System.currentTimeMillis() - msInterval));
      }
      // This is the only commit in move, after all batches have been sent.
      _toConn.commit();
    } catch (SQLException s) {
        if (feedback) {
            feedback(getDataErrorObject(object, batchNumber,batchCount) + "  " + s.getMessage() + getTerm());
        }
    } finally {
      // Closes in the order statement, result set, call; if one close throws, the rest are skipped
      // and the message is logged.
      try {
        if (pst != null) {
          pst.close();
        }
        if (rs != null) {
          rs.close();
        }
        if (ocs != null) {
          ocs.close();
        }
      } catch (Exception e) {
        feedback(e.getMessage() + getTerm());
      }
    }
    return true;
  }

    /**
     * Gets the target connection's Oracle DATE format, or logs the failure at SEVERE and returns
     * null.
     */
    private OraDATEFormat getDateFormat() {
        try {
            OracleNLSProvider oranls = (OracleNLSProvider)NLSProvider.getProvider(_toConn);
            return oranls.getOraDATEFormat();
        } catch (Exception e) {            
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
        return null;
    }

    /**
     * Formats DATA_ERROR_OBJECT with the object's type and name, the batch number and the batch
     * size, then adds the line terminator.
     */
    private String getDataErrorObject(BasicDBObject object, Integer number,Integer count) {
        return CopyPanelArb.format("DATA_ERROR_OBJECT", object.getObjectType(), object.getObjectName(), number.toString(), count.toString()) + getTerm();
    }
    
    /**
     * YES and ROLLBACK both turn on the ignore flag, while NO keeps prompting for later errors. If
     * the dialog throws, 0 is returned; callers only test for CONFIRM_ROLLBACK.
     */
    private int dataCopyExceptionHandling(String label) {
        if (!m_ignoreAllDataErrors) {
            DatabaseCopyException datException = new DatabaseCopyException();
            int outcome = 0;
            try {
                String message = label + CopyPanelArb.getString("DBCOPY_PROGRESS_CONTINUE");
                outcome = datException.askContinueOnError(message);
                if (outcome == DatabaseCopyException.CONFIRM_NO) {
                    m_ignoreAllDataErrors = false;
                } else if (outcome == DatabaseCopyException.CONFIRM_YES) {
                    m_ignoreAllDataErrors = true;
                } else if (outcome == DatabaseCopyException.CONFIRM_ROLLBACK) {
                    m_ignoreAllDataErrors = true;
                }
            } catch (Throwable t) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, t.getStackTrace()[0].toString(), t);
            }
            return outcome;
        } else
            return 0;
    }

  /**
   * Swaps in a DDL format (drop on, schema off, segments off, terminator on) for the duration of
   * the call and restores the previous one in finally. It then lists the source user's objects and
   * copies each one.
   */
  public void test(OutputStreamWriter out, Connection fromConn,
                   Connection toConn, HashMap<String, String> arguments) throws Exception {
    _out = out;
    DDLFormat ddlFormat = DDLGenerator.getInstance().getFormating();
    DDLFormat ddlFormatMine = new DDLFormat();
    ddlFormatMine.setDrop(true);
    ddlFormatMine.setSchema(false);
    ddlFormatMine.setSegments(false);
    ddlFormatMine.setTerminiator(true);
    DDLGenerator.getInstance().setFormating(ddlFormatMine);
    try {
      // The first filter present opens the WHERE and any later one joins with AND; with both set
      // the query ends "where object_name like :FILTER and instr(:TYPES,upper(object_type)) > 0".
      boolean whereUsed = false;
      StringBuilder sql = new StringBuilder("select user ,object_name,object_type from user_objects ");
      {
          if (arguments.get("FILTER")!=null) {
              if (whereUsed) {
                  sql.append(" and object_name like :FILTER");
              } else {
                  sql.append(" where object_name like :FILTER");
                  whereUsed=true;
              }
          }
          if (arguments.get("TYPES")!=null) {
              if (whereUsed) {
                  sql.append(" and instr(:TYPES,upper(object_type)) > 0");
              } else {
                  sql.append(" where instr(:TYPES,upper(object_type)) > 0");
                  whereUsed=true;
              }
          }
      }

      ArrayList<DBObject> objects = new ArrayList<DBObject>();

      // The arguments map supplies the FILTER and TYPES bind values by name.
      ResultSet rs =
          DBUtil.getInstance(fromConn).executeQuery(sql.toString(), arguments);
      if (rs != null) {
        try {
          while (rs.next()) {
              // Builds a navigator URL from the connection name, owner and type, then adds the
              // object name, and wraps it as a DBObject.
              DBObject dbObj = new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", Connections.getInstance().getConnectionName(fromConn), null, rs.getString(1), rs.getString(3)), rs.getString(2)));
            objects.add(dbObj);
          }
        } finally {
          DBUtil.closeResultSet(rs);
        }
      }

      // Replaces this instance's connections, so later move and close calls use these.
      _fromConn = fromConn;
      _toConn = toConn;
      for (DBObject object : objects) {
        move(object, true);
      }
    } finally {
      DDLGenerator.getInstance().setFormating(ddlFormat);
    }
  }
  
  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext src,
                         ISQLCommand cmd) {
  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext src,
                       ISQLCommand cmd) {
      
  }

  /**
   * Returns false for any command that does not start with copyschema. For the sample in the
   * comment, splitting on non-word characters gives nine tokens, and the loop pairs tokens 3-4,
   * 5-6 and 7-8. An odd number of tokens from index 3 reads past the end; that exception is logged
   * and false is returned.
   */
  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext src,
                             ISQLCommand cmd) {
    boolean result = false;
    try {
      // test for command
      if (!cmd.getSql().trim().toLowerCase().startsWith("copyschema"))
        return result;
      // copyschema sys:sys@schema sys:sys@schema DC EMPLOYEES
      String[] array = cmd.getSql().split("\\W");
      Connections.getInstance().getConnection(array[3]);
      HashMap<String, String> args = new HashMap<String, String>();
      for (int i = 3; i < array.length; i = i + 2) {
          args.put(array[i].toUpperCase(), array[i + 1]);
      }
      result = true;
    } catch (Exception e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    return result;
  }
 
    /**
     * Per-row flag shared between column bindings in move; it is reset at the start of each row.
     */
    private boolean m_isBlobColumnExists = false;


}
