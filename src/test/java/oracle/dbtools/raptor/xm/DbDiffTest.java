package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.dbdiff.DBDiffResources;
import oracle.dbtools.raptor.dbdiff.Messages;
import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditor;
import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditorNode;
import oracle.dbtools.raptor.dbdiff.models.DbDiffObject;
import oracle.dbtools.raptor.dbdiff.ui.DBDiffWizArb;
import oracle.dbtools.raptor.dbdiff.ui.DBDiffWizMain;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.panels.TypeOptionsPanel;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Database Diff wizard, started from its action, compares two connections' objects. */
class DbDiffTest
{
  @TempDir
  Path dir;

  /** The names of the objects the tree lists, sorted. */
  private static List<String> leaves(JTree tree)
  {
    List<String> names = new ArrayList<>();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements(); )
    {
      Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
      if (o instanceof DbDiffObject)
      {
        names.add(((DbDiffObject) o).getObjectName());
      }
    }
    Collections.sort(names);
    return names;
  }

  @Test
  void diffWizardShowsChangedAndNewObjects() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_diff_src", "hr", "xmdiffsrc");
    String dst = TestHost.addConnection("xm_diff_dst", "hr", "xmdiffdst");
    Editors.closeAll();
    // a re-run in the same program finds the objects of the first run
    Db.sql(src, "drop view if exists V", "drop table if exists T", "drop table if exists SAME",
           "create table T (a number)", "create view V as select a from T", "create table SAME (x number)");
    Db.sql(dst, "drop table if exists T", "drop table if exists SAME",
           "create table T (a number, b varchar2(10))", "create table SAME (x number)");

    var before = Gui.windows();
    IdeAction diff = IdeAction.find(DBDiffWizMain.DIFF_ACTION);
    Context ide = Gui.onEdt(() -> Context.newIdeContext());
    assertTrue(Gui.enabled(diff, ide));
    Gui.performLater(diff, ide);
    WizardDialog wizard = Gui.window(WizardDialog.class, w -> !before.contains(w));
    JComboBox<?>[] combos = Gui.until("the connection lists", () -> {
      var list = Gui.all(wizard, JComboBox.class);
      return list.size() >= 2 ? list.toArray(new JComboBox<?>[0]) : null;
    });

    // the same connection twice is refused, and the wizard stays on its first page
    Gui.onEdt(() -> {
      combos[0].setSelectedItem(src);
      combos[1].setSelectedItem(src);
    });
    Gui.click(wizard, "Next >");
    assertTrue(Gui.press(null, "OK").contains(DBDiffWizArb.getString(DBDiffWizArb.SAME_CONNECTION)));

    Gui.onEdt(() -> combos[1].setSelectedItem(dst));
    // the types page, then the objects page, which lists the source connection's schemas; none chosen: all of them
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "Next >");
    Gui.until("the source's schemas", () -> Gui.onEdt(() -> Gui.all(wizard, JComboBox.class).stream()
                                                          .anyMatch(c -> c.isShowing() && "HR".equals(c.getSelectedItem()))) ? wizard : null);
    Gui.click(wizard, "Next >");
    Gui.click(wizard, "Finish");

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
    LinkedList<DbDiffObject> objects = ((DbDiffEditorNode) editor.getContext().getNode()).getDiffObjects();
    Map<String, String> seen = new TreeMap<>();
    for (DbDiffObject o : objects)
    {
      seen.put(o.getObjectType() + "/" + o.getObjectName(),
               !o.getExtractObject().isExistsDest() ? "new" : o.isChanged() ? "changed" : "equal");
    }
    assertEquals(Map.of("TABLE/T", "changed", "VIEW/V", "new", "TABLE/SAME", "equal"), seen);

    // the tree shows changed and new objects; "Show equal" adds the unchanged ones
    java.awt.Container gui = Gui.onEdt(() -> (java.awt.Container) editor.getGUI());
    JTree tree = Gui.all(gui, JTree.class).get(0);
    assertEquals(List.of("T", "V"), Gui.onEdt(() -> leaves(tree)));
    Gui.onEdt(() -> Gui.all(gui, JCheckBox.class).stream()
                   .filter(b -> b.getText().equals(DBDiffResources.getString("DbDiffEditor_showEqual")))
                   .forEach(b -> b.setSelected(true)));
    assertEquals(List.of("SAME", "T", "V"), Gui.onEdt(() -> leaves(tree)));

    // The editor's Generate SQL writes the checked objects' scripts into a file
    File script = dir.resolve("d.sql").toFile();
    Gui.click(gui, Messages.getString("DbDiffEditor.12"));
    JDialog options = Gui.window(JDialog.class, d -> !Gui.all(d, URLFileChooser.URLFileChooserPanel.class).isEmpty());
    Gui.onEdt(() -> Gui.all(options, URLFileChooser.URLFileChooserPanel.class).get(0).setText(script.getAbsolutePath()));
    Gui.click(options, "OK");
    // the file is written piece by piece: the header first, then each object's script
    String text = Gui.until("the script file", () -> {
      String t;
      try
      {
        t = Files.readString(script.toPath());
      }
      catch (java.io.IOException notYet)
      {
        return null;
      }
      return t.matches("(?s).*--Changed TABLE\\R--T\\R.*") && t.matches("(?s).*CREATE OR REPLACE VIEW (\\S+\\.)?V AS.*") ? t : null;
    });
    assertTrue(text.startsWith("--------"), text);
    // the script turns the destination into the source: B (only in the destination) is dropped, V (only in the source) created
    assertTrue(text.matches("(?s).*ALTER TABLE (\\S+\\.)?T DROP COLUMN B.*"), text);
  }

  /** The types page offers the directories box when directories are shown, though not yet ticked. */
  @Test
  void typesPageOffersShownDirectories() throws Exception
  {
    TestHost.start();
    DDLTypes types = new DDLTypes();
    types.setShowDirectory(true);
    TypeOptionsPanel options = new TypeOptionsPanel();
    JPanel panel = Gui.onEdt(() -> {
      options.setDDLType(types);
      return options.getPanel();
    });
    assertTrue(Gui.all(panel, JCheckBox.class).stream().anyMatch(b -> "Directories".equals(b.getText())));
  }
}
