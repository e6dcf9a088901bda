/*
 * Runs Database Copy of one chosen table between two connections through ObjectsCopy and
 * TablespaceCopy, checking the rows that arrive and the log that is written. The copy helper
 * builds a list model holding the table's extract object, hands it to the copy, starts the copy,
 * waits for its task, and then waits for the newest DatabaseCopy log file written since the start.
 * Options are maps in which each listed key is true. A further test checks the string list
 * comparison the schema page uses.
 */
package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import oracle.dbtools.raptor.databasecopy.CopyAPI;
import oracle.dbtools.raptor.databasecopy.CopyPanelArb;
import oracle.dbtools.raptor.databasecopy.ObjectsCopy;
import oracle.dbtools.raptor.databasecopy.TablespaceCopy;
import oracle.dbtools.raptor.databasecopy.wizard.CopyDatabaseCommon;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Ide;

import org.junit.jupiter.api.Test;

/**
 * Database Copy of chosen objects between connections, through the public API the wizard
 * drives: options map, list model, setDatabaseCopy, startDatabaseCopyWithDialog.
 */
class ObjectsCopyTest
{
  /** Runs the copy of the table as the wizard's finish does, waits for its task, and returns the copy's log. */
  private static String copy(CopyAPI copy, String src, String dst, String table) throws Exception
  {
    // The table's extract object on the source connection, the one item the model will hold.
    ExtractObject object = CartDiffTest.cartObject(src, "TABLE", table, true);
    ExtractListModel model = new ExtractListModel();
    // The model and the object point at each other: the model lists the object as selected, and
    // the object is given the model below.
    model.setSelectedExtractObjects(new ArrayList<>(List.of(object)));
    model.setSourceConnName(src);
    model.setDestConnName(dst);
    model.setSchemas();
    object.setListModel(model);

    // One second is taken off so that a log whose time is stored in whole seconds still passes:
    // start at 12:00:00.700 gives a threshold of 11:59:59.700, and a log written at 12:00:00.900
    // but stamped 12:00:00 is kept.
    long start = System.currentTimeMillis() - 1000;
    copy.setExtractListModel(model);
    // The model is set before setDatabaseCopy, and the copy is started before its task's result is
    // read.
    copy.setDatabaseCopy();
    copy.startDatabaseCopyWithDialog();
    copy.getCopyTask().getResult();
    // the log is written when it is closed, on the event thread once the task has finished
    return Gui.until("the copy log", () -> {
      // listFiles gives null when the directory cannot be listed; that case is treated as no log
      // yet.
      File[] logs = new File(Ide.getUserSettingsDirectory()).listFiles(
          f -> f.getName().startsWith("DatabaseCopy.") && f.lastModified() >= start);
      // When several logs match, the most recently modified one is read.
      File log = logs == null ? null : Stream.of(logs).max(Comparator.comparingLong(File::lastModified)).orElse(null);
      try
      {
        String text = log == null ? "" : Files.readString(log.toPath());
        // An empty file counts as not written yet, as does a read error, so the wait continues.
        return text.isEmpty() ? null : text;
      }
      catch (java.io.IOException e)
      {
        return null;
      }
    });
  }

  private static HashMap<String, Boolean> options(String... keys)
  {
    // Keys not listed are absent, not false: options("A", "B") gives {A=true, B=true} and nothing
    // else.
    HashMap<String, Boolean> map = new HashMap<>();
    for (String k : keys)
    {
      map.put(k, true);
    }
    return map;
  }

  @Test
  void copiesTheTableWithItsRowsAndTruncatesOnTheSecondRun() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_ocopy_src", "hr", "xmocopysrc");
    String dst = TestHost.addConnection("xm_ocopy_dst", "hr", "xmocopydst");
    Db.sql(dst, "drop table if exists emp");
    Db.sql(src, "drop table if exists emp", "create table emp (id number primary key)",
           "insert into emp values (1)", "insert into emp values (2)", "insert into emp values (3)");

    // The first run copies both DDL and data, creating EMP on the destination with the source's
    // three rows.
    String log = copy(new ObjectsCopy(options("DATABASE_COPY_DDL_ENABLED", "DATABASE_COPY_DATA_ENABLED")), src, dst, "EMP");
    assertEquals("3", Db.one(dst, "select count(*) from emp"));
    assertTrue(log.contains("Option: Copy objects") && log.contains("Source: ") && log.contains("Copy objects (DDL): Yes"), log);

    // The destination now holds five rows; the second run copies data with truncate, so the table
    // is emptied and refilled with the source's three.
    Db.sql(dst, "insert into emp values (4)", "insert into emp values (5)");
    copy(new ObjectsCopy(options("DATABASE_COPY_DATA_ENABLED", "DATABASE_COPY_DATA_TRUNCATE_ENABLED")), src, dst, "EMP");
    assertEquals("3", Db.one(dst, "select count(*) from emp"));
  }

  /** A tablespace copy places the tables in the destination tablespace and logs each step between separators. */
  @Test
  void tablespaceCopyPlacesTablesInTheDestinationTablespace() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_tcopy_src", "hr", "xmtcopysrc");
    String dst = TestHost.addConnection("xm_tcopy_dst", "hr", "xmtcopydst");
    // Creating only if missing and deleting before the insert leaves exactly one row, (5, 'b'), on
    // every run.
    Db.sql(src, "create table if not exists dept (id number primary key, dname varchar2(20) default 'x')",
           "delete from dept", "insert into dept values (5, 'b')");
    Db.sql(dst, "drop table if exists dept");

    TablespaceCopy copy = new TablespaceCopy(options("DATABASE_COPY_DDL_ENABLED", "DATABASE_COPY_DATA_ENABLED"));
    copy.setDestinationTablespace("USERS");
    String log = copy(copy, src, dst, "DEPT");
    // Both the table and its primary key index must be created in the tablespace named by
    // setDestinationTablespace.
    assertTrue(log.contains("   ) TABLESPACE \"USERS\";\nTable created.")
               && log.contains("(\"ID\") TABLESPACE \"USERS\";\nIndex created."), log);
    assertFalse(log.contains("Copy API"), log);
    // The row's value arriving shows the data was copied along with the DDL.
    assertEquals("b", Db.one(dst, "select dname from dept where id = 5"));
  }

  /** A table the destination cannot create (a view there has its name) is reported with the question whether to go on. */
  @Test
  void tablespaceCopyAsksWhenATableCannotBeCreated() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_tfail_src", "hr", "xmtfailsrc");
    String dst = TestHost.addConnection("xm_tfail_dst", "hr", "xmtfaildst");
    Db.sql(src, "create table if not exists loc (id number primary key)");
    // A view named LOC on the destination makes creating the table LOC fail there.
    Db.sql(dst, "create or replace view loc as select 1 id from dual");

    TablespaceCopy copy = new TablespaceCopy(options("DATABASE_COPY_DDL_ENABLED"));
    copy.setDestinationTablespace("USERS");
    // The copy runs apart from the test because it waits on the question until the dialog is
    // answered.
    Future<String> log = Gui.async(() -> copy(copy, src, dst, "LOC"));
    // Answers Yes in the dialog titled with the copy's short name and keeps the dialog's message
    // for the check below.
    String question = Gui.press(CopyPanelArb.getString(CopyPanelArb.DBCOPY_SHORT_NAME), "Yes");
    assertTrue(question.startsWith("Error creating TABLE LOC"), question);
    // Waits for the copy to end after the answer; an exception from the copy surfaces here,
    // wrapped by Future.get.
    log.get();
  }

  /** The schema page keeps the built list only when the selection is the same; one changed name makes it differ. */
  @Test
  void schemaSelectionComparison()
  {
    // Order is ignored: the same two names in a different order compare equal.
    assertTrue(CopyDatabaseCommon.compareStringList(new String[] {"HR", "OE"}, new String[] {"OE", "HR"}));
    // One name differing makes the lists differ even though the other name matches.
    assertFalse(CopyDatabaseCommon.compareStringList(new String[] {"HR", "SCOTT"}, new String[] {"HR", "OE"}));
    assertFalse(CopyDatabaseCommon.compareStringList(new String[] {"HR"}, new String[] {"OE"}));
  }
}
