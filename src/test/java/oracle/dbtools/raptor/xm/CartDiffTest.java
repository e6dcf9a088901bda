/*
 * Builds cart entries for HR objects on a connection and hands them to DBDiffApi, together with
 * the source and destination connection names. The test then finds the diff editor that opens and
 * sorts each compared object into new, changed or equal. cartObject is static so DatabaseCopyTest
 * can build its cart the same way.
 */
package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.dbdiff.DBDiffApi;
import oracle.dbtools.raptor.dbdiff.DbCartDiffOptions;
import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditor;
import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditorNode;
import oracle.dbtools.raptor.dbdiff.models.DbDiffObject;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** A cart's objects diffed against a connection through DBDiffApi.setDeploy open the diff editor. */
class CartDiffTest
{
  /** HR's object of that type on the connection as a cart holds it: chosen, its DDL ticked, and its data too if asked. */
  static ExtractObject cartObject(String conn, String type, String name, boolean data)
  {
    // The inner call builds a URL from the connection, schema HR and the type; the outer call adds
    // the object name to it.
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, "HR", type), name);
    ExtractObject object = new ExtractObject(new DBObject(url), null);
    object.isPreSelected(true);
    object.isExistsSource(true);
    object.isExtractMetaData(true);
    object.isSelectedMetaData(true);
    if (data)
    {
      object.isDataObject(true);
      object.isExtractData(true);
      object.isSelectedData(true);
    }
    return object;
  }

  @Test
  void cartDiffListsChangedAndNewObjects() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_cdiff_src", "hr", "xmcdiffsrc");
    String dst = TestHost.addConnection("xm_cdiff_dst", "hr", "xmcdiffdst");
    Editors.closeAll();
    // The source has T with one column, plus V; the destination has T with an extra column b and
    // no V. T should therefore be changed and V new.
    Db.sql(src, "create table T (a number)", "create view V as select a from T");
    Db.sql(dst, "create table T (a number, b varchar2(10))");

    DbCartDiffOptions options = new DbCartDiffOptions();
    options.setSourceExtractObjectList(new ArrayList<>(List.of(cartObject(src, "TABLE", "T", false), cartObject(src, "VIEW", "V", false))));
    options.setSourceName(src);
    options.setDestName(dst);
    options.isDestCart(false);
    options.setDDLFormat(new DDLFormat());
    DBDiffApi api = new DBDiffApi();
    api.setDeploy(options);
    api.doDiffWithDialog();

    // Scans every open editor for a DbDiffEditor; returning null leaves Gui.until to ask again.
    DbDiffEditor editor = Gui.until("the diff editor", () -> {
      for (Editor e : EditorManager.getEditorManager().getAllEditors())
      {
        if (e instanceof DbDiffEditor)
        {
          return (DbDiffEditor) e;
        }
      }
      return null;
    });
    Map<String, String> seen = new TreeMap<>();
    for (DbDiffObject o : ((DbDiffEditorNode) editor.getContext().getNode()).getDiffObjects())
    {
      // Keys are TYPE/NAME in a TreeMap. An object is new when it does not exist in the
      // destination; otherwise isChanged picks changed or equal.
      seen.put(o.getObjectType() + "/" + o.getObjectName(),
               !o.getExtractObject().isExistsDest() ? "new" : o.isChanged() ? "changed" : "equal");
    }
    // Only the cart's two objects appear, each with the state the schemas above call for.
    assertEquals(Map.of("TABLE/T", "changed", "VIEW/V", "new"), seen);
  }
}
