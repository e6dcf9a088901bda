package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;
import oracle.ide.model.DefaultDisplayable;
import oracle.ide.model.Displayable;

import org.junit.jupiter.api.Test;
import org.stringtemplate.v4.ST;

/**
 * CTL-1, the part that runs without navigator object nodes: the handler chosen per dropped
 * object type, when names are schema-qualified, and the statement templates the handlers fill.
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
