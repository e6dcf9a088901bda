package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Ide;

import org.junit.jupiter.api.Test;

/**
 * A text value edited in its popup goes back into the grid cell (a VARCHAR2 and a CLOB cell); a popup the user
 * resized keeps its size.
 */
class PopupEditorTest
{
  @Test
  void textEditedInPopupReturnsToTheCell() throws Exception
  {
    EditableResultSetTable grid = grid();
    editInPopup(grid, 1, "abc", "abcd");
    editInPopup(grid, 2, "xyz", "xyzw");
  }

  /** A popup the user resized opens again at that size (kept in the settings), not at its packed size. */
  @Test
  void resizedPopupOpensAgainAtItsSize() throws Exception
  {
    EditableResultSetTable grid = grid();
    JEWTDialog popup = openPopup(grid, 1);
    Dimension size = Gui.onEdt(() -> new Dimension(popup.getWidth() + 120, popup.getHeight() + 80));
    Gui.onEdt(() -> popup.setSize(size));
    Gui.until("stored size", () -> String.valueOf(size.width).equals(Ide.getProperty(
      "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel.dialogSize.width")));
    SwingUtilities.invokeLater(() -> popup.getButton(JEWTDialog.BUTTON_CANCEL).doClick());
    Gui.until("closed", () -> showing() == null);
    JEWTDialog again = openPopup(grid, 1);
    Dimension reopened = Gui.onEdt(() -> again.getSize());
    SwingUtilities.invokeLater(() -> again.getButton(JEWTDialog.BUTTON_CANCEL).doClick());
    Gui.until("closed", () -> showing() == null);
    assertEquals(size, reopened);
  }

  /** A grid on a table of one row with a VARCHAR2 and a CLOB column. */
  private static EditableResultSetTable grid() throws Exception
  {
    String conn = TestHost.addConnection("ctlpopup", "hr", "ctlpopup");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      s.execute("create table if not exists pop_t (id number, doc varchar2(4000), note clob)");
      s.execute("delete from pop_t");
      s.execute("insert into pop_t values (1, 'abc', 'xyz')");
      s.execute("commit");
    }
    EditableResultSetTable grid = EditableGridTest.open(conn, "SELECT * FROM HR.POP_T");
    Gui.until("rows", () -> grid.getRowCount() == 1 && grid.getColumnCount() == 3);
    return grid;
  }

  /** Opens the cell's popup, checks the text it shows, replaces it and presses OK. */
  private static void editInPopup(EditableResultSetTable grid, int col, String shown, String typed) throws Exception
  {
    JEWTDialog popup = openPopup(grid, col);
    Gui.onEdt(() -> {
      List<JTextComponent> texts = Gui.all(popup, JTextComponent.class);
      texts.removeIf(t -> !t.isEditable());
      assertEquals(shown, texts.get(0).getText());
      texts.get(0).setText(typed);
      return null;
    });
    SwingUtilities.invokeLater(() -> popup.getButton(JEWTDialog.BUTTON_OK).doClick());
    Gui.until("cell", () -> !grid.isEditing());
    assertEquals(typed, String.valueOf(grid.getValueAt(0, col)));
  }

  /** Presses the cell's edit button and gives the popup it shows. */
  private static JEWTDialog openPopup(EditableResultSetTable grid, int col) throws Exception
  {
    JButton edit = Gui.onEdt(() -> {
      grid.editCellAt(0, col);
      List<JButton> buttons = Gui.all(grid.getEditorComponent(), JButton.class);
      buttons.removeIf(b -> !"EditCell".equals(b.getName()));
      return buttons.get(0);
    });
    SwingUtilities.invokeLater(edit::doClick);
    JEWTDialog[] popup = new JEWTDialog[1];
    Gui.until("popup", () -> (popup[0] = showing()) != null);
    return popup[0];
  }

  static JEWTDialog showing()
  {
    for (Window w : Window.getWindows())
    {
      if (w instanceof JEWTDialog && w.isShowing() && ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE").equals(((JEWTDialog) w).getTitle()))
      {
        return (JEWTDialog) w;
      }
    }
    return null;
  }
}
