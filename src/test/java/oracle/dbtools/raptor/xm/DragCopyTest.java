package oracle.dbtools.raptor.xm;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.databasecopy.DbDndCopy;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** Objects dragged onto a schema folder of another connection are created, with their rows, in that schema. */
class DragCopyTest
{
  @Test
  void draggedTableLandsInTheTargetSchema() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_dnd_src", "hr", "xmdndsrc");
    // the target connection's user may create objects in other schemas (the stand-in makes SYSTEM an admin)
    String dst = TestHost.addConnection("xm_dnd_dst", "system", "xmdnddst");
    // the schema APP: its user's first connection makes it
    Db.one(TestHost.addConnection("xm_dnd_app", "app", "xmdnddst"), "select 1 from dual");
    // a re-run finds the copy of the first run
    Db.sql(dst, "drop table if exists app.dept");
    Db.sql(src, "create table dept (id number primary key)", "insert into dept values (10)", "insert into dept values (20)");

    ExtractObject object = CartDiffTest.cartObject(src, "TABLE", "DEPT", true);

    DbDndCopy copy = new DbDndCopy();
    // the list the program hands on is one it can add to
    copy.setExtractObjectList(new ArrayList<>(List.of(object)));
    copy.setTargetConnection(dst);
    copy.setCopyToSchemaFolder(true);
    copy.setDestinationSchemaName("APP");
    copy.isCopyDDL(true);
    copy.isCopyData(true);
    copy.setDbDndCopy();
    Gui.until("two rows in APP.DEPT", () -> {
      try
      {
        return "2".equals(Db.one(dst, "select count(*) from app.dept"));
      }
      catch (Exception e)
      {
        return false;
      }
    });
  }
}
