/*
 * Drives the Schema Copy wizard from the Tools menu and checks both the summary it shows and what
 * the copy leaves on the destination. The summary helper opens the wizard, sets the source and
 * destination in its first two combo boxes, selects the radio button for the chosen handling of
 * existing objects, goes to the next page and waits for the summary text. It keeps the wizard in a
 * field, so each test calls summary before clicking Finish. After Finish, tests wait either for
 * the SchemaCopy log or for the copied rows to appear.
 */
package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.schemacopy.CopyPanelArb;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Ide;
import oracle.ide.controller.MenuManager;

import org.junit.jupiter.api.Test;

/** The Schema Copy wizard, started from Tools > Schema Copy, lists the steps of the copy and runs it. */
class SchemaCopyTest
{
  /**
   * The wizard opened by the last summary call; Finish is clicked on it, so it is only valid after
   * summary has run.
   */
  private WizardDialog _wizard;

  /** Opens the wizard, picks the connections and the way existing objects are treated, and returns the summary. */
  private String summary(String src, String dst, String mode) throws Exception
  {
    // Windows open before the menu click, so the wizard found next is the new one and not one left
    // over from another test.
    var before = Gui.windows();
    Gui.click(Gui.onEdt(() -> MenuManager.getJMenu("Tools").getPopupMenu()), "Schema Copy...");
    _wizard = Gui.window(WizardDialog.class, w -> !before.contains(w));
    Gui.onEdt(() -> {
      // The first combo box takes the source connection, the second the destination.
      var combos = Gui.all(_wizard, JComboBox.class);
      combos.get(0).setSelectedItem(src);
      combos.get(1).setSelectedItem(dst);
      // mode is a CopyPanelArb key; the radio whose text is that key's string is the one selected.
      Gui.all(_wizard, JRadioButton.class).stream()
        .filter(b -> b.getText().equals(CopyPanelArb.getString(mode))).forEach(b -> b.setSelected(true));
    });
    Gui.click(_wizard, "Next >");
    // The summary counts as ready only when the first text area exists and holds text.
    return Gui.until("the summary", () -> {
      var areas = Gui.all(_wizard, JTextArea.class);
      return areas.isEmpty() || areas.get(0).getText().isEmpty() ? null : areas.get(0).getText();
    });
  }

  @Test
  void truncateCopyDisablesForeignKeysAroundTheTruncates() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_copy_src", "hr", "xmcopysrc");
    String dst = TestHost.addConnection("xm_copy_dst", "hr", "xmcopydst");
    // The same tables on both sides, with a foreign key from EMP to DEPT; the destination's rows
    // (7, 7) differ from the source's (1, 1), so the copied rows can be told apart.
    String[] tables = { "create table dept (id number primary key)",
                        "create table emp (id number primary key, dept_id number constraint emp_dept_fk references dept(id))" };
    Db.sql(src, tables);
    Db.sql(src, "insert into dept values (1)", "insert into emp values (1, 1)");
    Db.sql(dst, tables);
    Db.sql(dst, "insert into dept values (7)", "insert into emp values (7, 7)");
    // the copy log of an earlier run would end the wait for this one's
    for (File log : new File(Ide.getUserSettingsDirectory()).listFiles(f -> f.getName().startsWith("SchemaCopy.")))
    {
      log.delete();
    }

    String summary = summary(src, dst, CopyPanelArb.RADIO_TRUNC);
    String disable = "DISABLE constraint \"EMP_DEPT_FK\" on Table \"EMP\"";
    String enable = "ENABLE constraint \"EMP_DEPT_FK\" on Table \"EMP\"";
    // The contains check matters because a missing DISABLE gives indexOf -1, which would pass the
    // first comparison; a missing TRUNCATE or ENABLE already fails its comparison.
    assertTrue(summary.contains(disable) && summary.indexOf(disable) < summary.indexOf("TRUNCATE EMP")
               && summary.indexOf("TRUNCATE EMP") < summary.indexOf(enable), summary);
    // the referenced DEPT can be truncated while the key is disabled: once the copy has ended (its log closed
    // after the ENABLE), another session reads the source's rows, committed and unlocked
    String other = TestHost.addConnection("xm_copy_dst_other", "hr", "xmcopydst");
    Gui.click(_wizard, "Finish");
    // The log is matched on the lower-case enable statement, which the summary writes in capitals;
    // a log that cannot be read yet is skipped.
    Gui.until("the copy log", () -> {
      File[] logs = new File(Ide.getUserSettingsDirectory()).listFiles(f -> f.getName().startsWith("SchemaCopy."));
      for (File log : logs == null ? new File[0] : logs)
      {
        try
        {
          if (Files.readString(log.toPath()).contains("enable constraint \"EMP_DEPT_FK\""))
          {
            return log;
          }
        }
        catch (IOException e)
        {
          // not written yet
        }
      }
      return null;
    });
    // "1:1" means both destination tables hold only the source's rows, and the old 7s are gone.
    assertEquals("1:1", Db.one(other, "select (select listagg(id) from dept) || ':' || (select listagg(dept_id) from emp) from dual"));
  }

  @Test
  void dropCopyRecreatesTheSchemaWithItsRows() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_copy2_src", "hr", "xmcopy2src");
    String dst = TestHost.addConnection("xm_copy2_dst", "hr", "xmcopy2dst");
    Db.sql(src, "create table region (id number primary key, name varchar2(20))",
           "insert into region values (1, 'North')", "insert into region values (2, 'South')",
           "create view region_v as select name from region");
    // The destination's REGION has only an id column, so the source's rows with names can land
    // only if the table is dropped and created anew.
    Db.sql(dst, "create table region (id number)", "insert into region values (9)");

    String summary = summary(src, dst, CopyPanelArb.RADIO_DROP);
    // The drop must come before the create in the summary.
    assertTrue(summary.contains("DROP TABLE REGION")
               && summary.indexOf("DROP TABLE REGION") < summary.indexOf("CREATE TABLE REGION"), summary);
    Gui.click(_wizard, "Finish");
    Gui.until("the copied rows", () -> {
      try
      {
        // Both checks must hold: the two names in id order, and two rows through the view, showing
        // the view was copied as well.
        return "North,South".equals(Db.one(dst, "select listagg(name, ',') within group (order by id) from region"))
          && "2".equals(Db.one(dst, "select count(*) from region_v")) ? dst : null;
      }
      catch (Exception e)
      {
        return null;
      }
    });
  }

  /** A source schema whose name holds a dollar sign: the copy's DDL loses that qualifier, so the table lands in the destination's schema. */
  @Test
  void copyFromSchemaWithDollarLandsInTheDestinationSchema() throws Exception
  {
    Db.start();
    // The source connection's user name holds a dollar sign.
    String src = TestHost.addConnection("xm_copy3_src", "hr$src", "xmcopy3src");
    String dst = TestHost.addConnection("xm_copy3_dst", "hr", "xmcopy3dst");
    Db.sql(src, "create table town (id number primary key, name varchar2(20))", "insert into town values (1, 'Lima')");
    Db.sql(dst, "drop table if exists town");

    // The summary is not checked here; the call only opens and fills the wizard so Finish can be
    // clicked.
    summary(src, dst, CopyPanelArb.RADIO_DROP);
    Gui.click(_wizard, "Finish");
    Gui.until("the copied row", () -> {
      try
      {
        // The row being found in the destination connection shows the table was created in the
        // destination's schema.
        return "Lima".equals(Db.one(dst, "select name from town")) ? dst : null;
      }
      catch (Exception e)
      {
        return null;
      }
    });
  }
}
