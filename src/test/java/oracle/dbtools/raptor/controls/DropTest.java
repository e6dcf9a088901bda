package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Transferable;
import java.net.URL;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.model.DefaultDisplayable;
import oracle.ide.model.Displayable;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.editor.BasicEditorPane;

import org.junit.jupiter.api.Test;
import org.stringtemplate.v4.ST;

/**
 * CTL-1: the handler chosen per dropped object type, when names are schema-qualified, the statement templates the
 * handlers fill, and a table dropped on a worksheet.
 */
class DropTest
{
  @Test
  void handlersQualificationAndTemplates() throws Exception
  {
    String conn = TestHost.addConnection("ctldrop", "hr", "ctldrop");
    Connections.getInstance().getConnection(conn);
    assertTrue(RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "TABLE") instanceof OracleTableDnDHandler);
    assertTrue(RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "VIEW_COLUMN") instanceof OracleColumnDnDHandler);
    RaptorCodeEditorDnDHandler other = RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "SEQUENCE");
    other.setWorksheetConnectionName(conn);
    List<Displayable> drop = List.of(item("EMP_SEQ"), item("DEPT_SEQ"));
    String nl = DefaultRaptorCodeEditorDnDHandler.NL;
    assertEquals("EMP_SEQ" + nl + "DEPT_SEQ" + nl, other.handleDrop(drop));

    // the worksheet user's own objects stay unqualified, others get their schema
    assertFalse(RaptorCodeEditorDnDProviderRegistry.isQualifyObjectName(conn, "HR"));
    assertTrue(RaptorCodeEditorDnDProviderRegistry.isQualifyObjectName(conn, "SCOTT"));

    ST select = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "SelectStatement");
    select.add("objectNames", "\"HR\".\"EMP\"");
    select.add("colList", new String[] { "\"ID\"", "\"NAME\"" });
    assertEquals("SELECT\n    \"ID\",\n    \"NAME\"\nFROM\n    \"HR\".\"EMP\";", select.render());
    ST insert = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "InsertStatement");
    insert.add("tableName", "\"EMP\"");
    insert.add("colList", new String[] { "\"ID\"", "\"NAME\"" });
    insert.add("valList", List.of(":v0", ":v1"));
    assertEquals("INSERT INTO \"EMP\" (\n    \"ID\",\n    \"NAME\"\n) VALUES (\n    :v0,\n    :v1\n);", insert.render());
  }

  /** CTL-1: a navigator table dropped on a worksheet becomes the statement chosen in the preferences (here SELECT). */
  @Test
  void tableDroppedOnWorksheetBecomesSelect() throws Exception
  {
    String conn = TestHost.addConnection("ctlsheet", "hr", "ctldrop");
    try (Statement s = Connections.getInstance().getConnection(conn).createStatement())
    {
      s.execute("create table if not exists dept (deptno number primary key, dname varchar2(14))");
    }
    DBConfig.getInstance().putInt("DRAG_N_DROP_PROMPT", 1);
    DBConfig.getInstance().putInt("DRAG_N_DROP_CHOICES", 1);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, "HR", "TABLE"), "DEPT");
    TransferablesList drag = new TransferablesList();
    drag.add(new MultiTransferable(new Transferable[] { new TransferableTreeNode(DatabaseNavigatorElementFactory.getObjectNode(url)) }));
    BasicEditorPane pane = ((CodeEditor) RaptorDBAddin.getSqlOpener().openNewEditor("", conn)).getFocusedEditorPane();
    AtomicBoolean taken = new AtomicBoolean();
    SwingUtilities.invokeAndWait(() -> taken.set(pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane, drag))));
    assertTrue(taken.get());
    Waits.until("the dropped table", () -> pane.getText().endsWith(";"));
    assertEquals("SELECT\n    DEPTNO,\n    DNAME\nFROM\n    DEPT;", pane.getText());
  }

  private static Displayable item(String label)
  {
    return new DefaultDisplayable()
    {
      @Override
      public String getShortLabel()
      {
        return label;
      }
    };
  }
}
