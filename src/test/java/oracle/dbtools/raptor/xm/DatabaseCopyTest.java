package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.List;

import oracle.dbtools.raptor.databasecopy.DbCartCopy;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** XM-5: copying a cart's objects, with their rows, into a target connection (the headless variant). */
class DatabaseCopyTest
{
  private static List<ExtractObject> cart(String conn, String table)
  {
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, "HR", "TABLE"), table);
    // as the cart holds it: chosen, with its DDL and its data ticked
    ExtractObject object = new ExtractObject(new DBObject(url), null);
    object.isPreSelected(true);
    object.isExistsSource(true);
    object.isExtractMetaData(true);
    object.isSelectedMetaData(true);
    object.isDataObject(true);
    object.isExtractData(true);
    object.isSelectedData(true);
    return List.of(object);
  }

  @Test
  void headlessCartCopyCreatesTableWithRows() throws Exception
  {
    Ui.start();
    String src = TestHost.addConnection("xm_cart2_src", "hr", "xmcart2src");
    String dst = TestHost.addConnection("xm_cart2_dst", "hr", "xmcart2dst");
    Ui.sql(src, "create table dept (id number primary key)", "insert into dept values (10)", "insert into dept values (20)");

    DbCartCopy copy = new DbCartCopy();
    copy.setExtractObjectList(cart(src, "DEPT"));
    copy.setTargetConnection(dst);
    copy.isCopyDDL(true);
    copy.isCopyData(true);
    copy.setDbCartCopyHeadless();
    assertEquals("2", Ui.one(dst, "select count(*) from dept"));
  }
}
