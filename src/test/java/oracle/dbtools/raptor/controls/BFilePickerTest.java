package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.controls.celleditor.BFileInsertPanel;
import oracle.dbtools.raptor.extendedtype.BFILEDirectory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The BFILE picker offers the server's directories and the files in the chosen one. */
class BFilePickerTest
{
  @TempDir
  File m_dir;

  /**
   * The chosen directory's files are listed, not its sub-folders; each entry is tested in that directory (the "src" file
   * stays, though the program's working folder has a src folder).
   */
  @Test
  void listsDirectoriesAndFiles() throws Exception
  {
    Files.writeString(new File(m_dir, "a.txt").toPath(), "x");
    Files.writeString(new File(m_dir, "src").toPath(), "x");
    new File(m_dir, "sub").mkdir();
    String conn = TestHost.addConnection("ctlbfile", "hr", "ctlbfile");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Connection admin = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/ctlbfile", "system", "system");
         Statement s = admin.createStatement())
    {
      s.execute("create or replace directory D as '" + m_dir.getPath() + "'");
      s.execute("grant read on directory D to hr");
    }
    BFileInsertPanel panel = Gui.onEdt(() -> new BFileInsertPanel(c, new BFILEDirectory("D"), "a.txt"));
    assertEquals("D", panel.getDir());
    assertEquals(m_dir.getPath(), panel.getBFILEDirectory().getPath());
    assertEquals("a.txt", panel.getFile());
    assertEquals(List.of("Select File", "a.txt", "src"), Gui.onEdt(() -> {
      JComboBox<?> files = Gui.all(panel, JComboBox.class).get(1);
      List<String> names = new ArrayList<String>();
      for (int i = 0; i < files.getItemCount(); i++)
      {
        names.add(String.valueOf(files.getItemAt(i)));
      }
      Collections.sort(names);
      return names;
    }));
  }
}
