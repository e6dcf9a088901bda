/*
 * Writes the rows of an editable report back through the insert, update and delete scripts of its
 * definition. Each entry point hands its script to run, which resolves the connection and picks
 * either the SQL path or a script engine once. It then handles the rows in order and stops at the
 * first failing row, which gets the error message before the failure is rethrown as a
 * SQLException. Cell edits are not written, and _gridInfo from setGridInfo is passed to every
 * engine script.
 */
package oracle.dbtools.raptor.controls.display;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scripting.Script;
import oracle.javatools.db.DBException;

/**
 * Writes the rows of an editable report back with the insert, update and delete scripts of its
 * definition, once a row. A script in SQL or PL/SQL (language "sql" or "plsql") runs as a
 * statement whose binds :1, :2... are the row's values in column order; a script in any other
 * language runs in the scripting engine of that name or extension, which sees conn, dbutil,
 * connName, row (the row), values (its values), gridInfo and log (a list of messages to add to).
 */
public class ScriptBasedGridUpdater implements IRaptorGridUpdater
{
  /**
   * Supplies the three scripts and the connection name used when the caller gives none.
   */
  private final DisplayModel _displayModel;
  /**
   * Null until setGridInfo is called; scripts then see a null gridInfo.
   */
  private EditableGridInfo _gridInfo;

  public ScriptBasedGridUpdater(DisplayModel model)
  {
    _displayModel = model;
  }

  public int insertRows(String connName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log)
    throws SQLException, ExecutionException
  {
    // missingKey names the message used when the definition has no script of this kind.
    return run(_displayModel.getInsertScript(), "SCRIPT_UPDATER_NO_INSERT", connName, rows, updater, log);
  }

  public int updateRows(String connName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log)
    throws SQLException, ExecutionException
  {
    return run(_displayModel.getUpdateScript(), "SCRIPT_UPDATER_NO_UPDATE", connName, rows, updater, log);
  }

  public int deleteRows(String connName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log)
    throws SQLException, ExecutionException
  {
    return run(_displayModel.getDeleteScript(), "SCRIPT_UPDATER_NO_DELETE", connName, rows, updater, log);
  }

  /**
   * Cells are written only with the rows (the update script), so a changed cell is left for it.
   */
  public GridCellUpdateInfo cellUpdated(String connName, RaptorGridRowModel oldRow, int rowIndex, int columnIndex, Object value)
  {
    return new GridCellUpdateInfo(false, false, null);
  }

  public void setGridInfo(EditableGridInfo info)
  {
    _gridInfo = info;
  }

  private int run(Script script, String missingKey, String connName, List<RaptorGridRowModel> rows,
                  IRaptorTaskProgressUpdater updater, List<String> log) throws SQLException, ExecutionException
  {
    // A missing script fails before any connection is taken.
    if (script == null)
    {
      throw new SQLException(ControlsArb.getString(missingKey));
    }
    String name = connName != null ? connName : _displayModel.getConnName();
    Connection conn;
    try
    {
      conn = Connections.getInstance().getConnection(name);
    }
    catch (DBException e)
    {
      // The DBException is wrapped so that callers see only SQLException, with the cause kept.
      throw new SQLException(e.getMessage(), e);
    }
    // A null language counts as SQL; the text is trimmed and lower-cased in the root locale, so
    // "PLSQL " matches, and a blank language is SQL too.
    String language = script.getLanguage() == null ? "sql" : script.getLanguage().trim().toLowerCase(Locale.ROOT);
    boolean sql = language.length() == 0 || "sql".equals(language) || "plsql".equals(language);
    // The engine is looked up once and reused for every row; the bindings put for each row
    // overwrite those of the row before.
    ScriptEngine engine = sql ? null : engineFor(language);
    int count = 0;
    for (RaptorGridRowModel row : rows)
    {
      if (updater != null)
      {
        // Cancellation is checked between rows, so rows already written stay written when the loop
        // stops.
        updater.checkCanProceed();
      }
      List<Object> values = new ArrayList<Object>();
      // Values are taken in column order, and an empty cell gives null; on the SQL path they
      // become binds :1, :2 and so on.
      for (RaptorGridCell cell : row.getRow())
      {
        values.add(cell == null ? null : cell.getCellData());
      }
      try
      {
        if (sql)
        {
          count += executeStatement(name, script.getText(), values);
        }
        else
        {
          DBUtil dbUtil = DBUtil.getInstance(name);
          // Errors are read from getLastException after the script runs, and the first one is
          // thrown so that this row fails.
          dbUtil.setRaiseError(false);
          engine.put("conn", conn);
          engine.put("dbutil", dbUtil);
          engine.put("connName", name);
          engine.put("row", row);
          engine.put("values", values);
          engine.put("gridInfo", _gridInfo);
          engine.put("log", log);
          engine.eval(script.getText());
          SQLException error = dbUtil.getLastException();
          if (error != null)
          {
            throw error;
          }
          // A script row always counts as 1, whatever the script did.
          count++;
        }
      }
      catch (SQLException e)
      {
        // The row is marked before the exception leaves the loop, so later rows are not tried and
        // the done message is not logged.
        row.setError(e.getMessage());
        throw e;
      }
      catch (ScriptException e)
      {
        row.setError(e.getMessage());
        throw new SQLException(e.getMessage(), e);
      }
    }
    if (log != null)
    {
      // Logged only when every row succeeded, with the total count.
      log.add(ControlsArb.format("SCRIPT_UPDATER_DONE", count));
    }
    return count;
  }

  private static int executeStatement(String connName, String text, List<Object> values) throws SQLException
  {
    DBUtil dbUtil = DBUtil.getInstance(connName);
    dbUtil.setRaiseError(false);
    String statement = text.trim();
    // A statement starting with BEGIN or DECLARE, in any case, counts as a PL/SQL block and keeps
    // its final semicolon; a plain statement loses one trailing semicolon, so "delete from t where
    // id = :1;" runs without it.
    boolean block = statement.regionMatches(true, 0, "BEGIN", 0, 5) || statement.regionMatches(true, 0, "DECLARE", 0, 7);
    if (!block && statement.endsWith(";"))
    {
      statement = statement.substring(0, statement.length() - 1);
    }
    int changed = dbUtil.executeUpdate(statement, values);
    SQLException error = dbUtil.getLastException();
    if (error != null)
    {
      throw error;
    }
    // A block counts as one row, and a negative count from a plain statement is clamped to 0.
    return block ? 1 : Math.max(changed, 0);
  }

  private static ScriptEngine engineFor(String language) throws SQLException
  {
    ScriptEngineManager manager = new ScriptEngineManager();
    // The lookup tries the language as an engine name first, then as a file extension; if neither
    // finds an engine, it fails with a message naming the language.
    ScriptEngine engine = manager.getEngineByName(language);
    if (engine == null)
    {
      engine = manager.getEngineByExtension(language);
    }
    if (engine == null)
    {
      throw new SQLException(ControlsArb.format("SCRIPT_UPDATER_NO_ENGINE", language));
    }
    return engine;
  }
}
