package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.dbtools.raptor.databasecopy.DbCartCopy;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** Copying a cart's objects, with their rows, into a target connection (the headless variant). */
class DatabaseCopyTest
{
  @Test
  void headlessCartCopyCreatesTableWithRows() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_cart2_src", "hr", "xmcart2src");
    String dst = TestHost.addConnection("xm_cart2_dst", "hr", "xmcart2dst");
    // a re-run finds the copy of the first run
    Db.sql(dst, "drop table if exists dept");
    Db.sql(src, "create table dept (id number primary key)", "insert into dept values (10)", "insert into dept values (20)");

    DbCartCopy copy = new DbCartCopy();
    copy.setExtractObjectList(List.of(CartDiffTest.cartObject(src, "TABLE", "DEPT", true)));
    copy.setTargetConnection(dst);
    copy.isCopyDDL(true);
    copy.isCopyData(true);
    copy.setDbCartCopyHeadless();
    assertEquals("2", Db.one(dst, "select count(*) from dept"));
  }
}
