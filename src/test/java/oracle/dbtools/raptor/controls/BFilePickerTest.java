package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import oracle.dbtools.raptor.controls.celleditor.BFileInsertPanel;
import oracle.dbtools.raptor.extendedtype.BFILEDirectory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CTL-11: the BFILE picker offers the server's directories and the files in the chosen one. */
class BFilePickerTest
{
  @TempDir
  File m_dir;

  @Test
  void listsDirectoriesAndFiles() throws Exception
  {
    Files.writeString(new File(m_dir, "a.txt").toPath(), "x");
    String conn = TestHost.addConnection("ctlbfile", "hr", "ctlbfile");
    Connection c = Connections.getInstance().getConnection(conn);
    // the database stand-in keeps no directory objects: the user's own ALL_DIRECTORIES comes first on its path
    try (Statement s = c.createStatement())
    {
      s.execute("create table all_directories (owner varchar2(128), directory_name varchar2(128), directory_path varchar2(4000))");
    }
    try (PreparedStatement ps = c.prepareStatement("insert into all_directories values ('SYS', 'D', ?)"))
    {
      ps.setString(1, m_dir.getPath());
      ps.execute();
    }
    BFileInsertPanel panel = Waits.onEdt(() -> new BFileInsertPanel(c, new BFILEDirectory("D"), "a.txt"));
    assertEquals("D", panel.getDir());
    assertEquals(m_dir.getPath(), panel.getBFILEDirectory().getPath());
    assertEquals("a.txt", panel.getFile());
  }
}
