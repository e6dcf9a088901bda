/*
 * Checks the popup cell editors for date, zoned timestamp and interval values. Some editors are
 * built straight from the factory by driver, type code and type name; others are opened through
 * the edit button of an editable grid on a real table. Controls are located by component name or
 * type, and all reads and writes of controls run inside Gui.onEdt. The button that opens a popup
 * is clicked with invokeLater, and the popup is awaited with Gui.until.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.sql.INTERVALDS;
import oracle.sql.TIMESTAMPTZ;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Date, time zone and interval values shown and edited with their controls (through the grid cells' popup editors). */
class TemporalEditorTest
{
  private static final String DRIVER = "oracle.jdbc.OracleDriver";

  @BeforeAll
  static void start()
  {
    // Started once before all tests, including those that build editors from the factory without
    // adding a connection.
    TestHost.start();
  }

  /** Choosing another zone keeps the instant and moves the value into that zone. */
  @Test
  void timeZoneComboChangesTheZoneOfTheValue() throws Exception
  {
    PopupCellEditor popup = PopupCellEditorFactory.getPopupCellEditorForDriver(DRIVER, -101, "TIMESTAMP WITH TIME ZONE");
    Object value = Gui.onEdt(() -> {
      popup.setEditable(true);
      // 01:30:00.123 at -05:00 is the instant 06:30:00.123 UTC, which both zone tests expect after
      // switching to UTC.
      popup.setValue(new TIMESTAMPTZ(OffsetDateTime.parse("2024-03-10T01:30:00.123-05:00")));
      List<JComboBox> combos = Gui.all(popup.getComponent(), JComboBox.class);
      // Only combo boxes named with the .timezones suffix remain; the first of them is the zone
      // selector.
      combos.removeIf(c -> c.getName() == null || !c.getName().endsWith(".timezones"));
      JComboBox zones = combos.get(0);
      for (int i = 0; i < zones.getItemCount(); i++)
      {
        if ("UTC".equals(((TimeZone) zones.getItemAt(i)).getID()))
        {
          zones.setSelectedIndex(i);
        }
      }
      return popup.getValue();
    });
    // The instant is unchanged (06:30:00.123Z), while the offset below becomes zero, so only the
    // zone moved.
    assertEquals(OffsetDateTime.parse("2024-03-10T06:30:00.123Z").toInstant(), ((OffsetDateTime) ((TIMESTAMPTZ) value).toJdbc()).toInstant());
    assertEquals(0, ((OffsetDateTime) ((TIMESTAMPTZ) value).toJdbc()).getOffset().getTotalSeconds());
  }

  /** After another zone is chosen, the time field shows the value's time of day in that zone. */
  @Test
  void timeShownFollowsTheChosenZone() throws Exception
  {
    PopupCellEditor popup = PopupCellEditorFactory.getPopupCellEditorForDriver(DRIVER, -101, "TIMESTAMP WITH TIME ZONE");
    String shown = Gui.onEdt(() -> {
      popup.setEditable(true);
      popup.setValue(new TIMESTAMPTZ(OffsetDateTime.parse("2024-03-10T01:30:00.123-05:00")));
      List<JComboBox> combos = Gui.all(popup.getComponent(), JComboBox.class);
      combos.removeIf(c -> c.getName() == null || !c.getName().endsWith(".timezones"));
      JComboBox zones = combos.get(0);
      for (int i = 0; i < zones.getItemCount(); i++)
      {
        if ("UTC".equals(((TimeZone) zones.getItemAt(i)).getID()))
        {
          zones.setSelectedIndex(i);
        }
      }
      List<JSpinner> spinners = Gui.all(popup.getComponent(), JSpinner.class);
      // Only the time editor's spinner is kept; its text field shows hours, minutes and seconds
      // without the milliseconds, hence "06:30:00".
      spinners.removeIf(x -> x.getName() == null || !x.getName().endsWith(".timeEditor.spinner"));
      return ((JSpinner.DefaultEditor) spinners.get(0).getEditor()).getTextField().getText();
    });
    assertEquals("06:30:00", shown);
  }

  /** A DATE, a TIMESTAMP WITH TIME ZONE and an INTERVAL cell of a table open their popups on the values stored. */
  @Test
  void gridCellsOpenTheirPopupsOnTheStoredValues() throws Exception
  {
    String conn = TestHost.addConnection("ctltemporal", "hr", "ctltemporal");
    Db.sql(conn, "create table if not exists temporal_t (d date, tz timestamp with time zone, i interval day to second)",
           "delete from temporal_t",
           "insert into temporal_t values (to_date('2021-03-04 05:06:07', 'YYYY-MM-DD HH24:MI:SS'), "
               + "timestamp '2020-01-02 03:04:05 +05:30', interval '2 03:04:05.5' day to second)",
           "commit");
    EditableResultSetTable grid = EditableGridTest.open(conn, "SELECT * FROM HR.TEMPORAL_T");
    Gui.until("row", () -> grid.getRowCount() == 1 && grid.getColumnCount() == 3);
    // The DATE shows its month as "March 2021" and its time 05:06:07.
    List<String> date = popup(grid, 0);
    assertTrue(date.contains("March 2021") && date.contains("05:06:07"), date.toString());
    List<String> zoned = popup(grid, 1);
    // The +05:30 offset stored in the table comes back as the zone ID GMT+05:30.
    assertTrue(zoned.contains("January 2020") && zoned.contains("03:04:05") && zoned.contains("GMT+05:30"), zoned.toString());
    List<String> interval = popup(grid, 2);
    // 2 03:04:05.5 is shown field by field, with the half second as 500000 in the fraction field.
    assertTrue(interval.containsAll(List.of("2", "03", "04", "05", "500000", "Days", "Seconds")), interval.toString());
  }

  /** The texts, field values and zone that the cell's popup shows; the popup is then cancelled. */
  private static List<String> popup(EditableResultSetTable grid, int column) throws Exception
  {
    JButton edit = Gui.onEdt(() -> {
      grid.editCellAt(0, column);
      List<JButton> buttons = Gui.all(grid.getEditorComponent(), JButton.class);
      buttons.removeIf(b -> !"EditCell".equals(b.getName()));
      return buttons.get(0);
    });
    SwingUtilities.invokeLater(edit::doClick);
    JEWTDialog[] dialog = new JEWTDialog[1];
    // Reuses the title lookup of PopupEditorTest to find the open value popup.
    Gui.until("popup", () -> (dialog[0] = PopupEditorTest.showing()) != null);
    List<String> shown = Gui.onEdt(() -> {
      List<Component> parts = Gui.all(dialog[0], Component.class);
      List<String> texts = new ArrayList<String>();
      for (Component c : parts)
      {
        // Other components add null, so the list has one entry per component.
        texts.add(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText()
                  : c instanceof JComboBox && ((JComboBox) c).getSelectedItem() instanceof TimeZone
                    ? ((TimeZone) ((JComboBox) c).getSelectedItem()).getID() : null);
      }
      // Cancel is pressed on the event thread after all texts are read, so the popup closes before
      // the grid cleanup below.
      dialog[0].getButton(JEWTDialog.BUTTON_CANCEL).doClick();
      return texts;
    });
    // Cancels any editing still active until the grid stops editing, so the next call's editCellAt
    // starts a fresh edit.
    Gui.until("editing stopped", () -> {
      if (grid.isEditing())
      {
        grid.getCellEditor().cancelCellEditing();
      }
      return !grid.isEditing();
    });
    return shown;
  }

  /** The day spinner of an INTERVAL DAY TO SECOND changes the day field only. */
  @Test
  void intervalSpinnersEditTheFields() throws Exception
  {
    PopupCellEditor popup = PopupCellEditorFactory.getPopupCellEditorForDriver(DRIVER, -104, "INTERVALDS");
    Object value = Gui.onEdt(() -> {
      popup.setEditable(true);
      // Starts at 2 days 03:04:05.5; the assertion first confirms the DAYS spinner shows 2.
      popup.setValue(new INTERVALDS("+02 03:04:05.500000"));
      List<JSpinner> spinners = Gui.all(popup.getComponent(), JSpinner.class);
      spinners.removeIf(s -> !"intervalController.DAYS".equals(s.getName()));
      assertEquals(2, ((Number) spinners.get(0).getValue()).intValue());
      spinners.get(0).setValue(3);
      return popup.getValue();
    });
    // Only the day field changes, from +02 to +03; hours, minutes, seconds and fraction stay as
    // they were.
    assertEquals("+03 03:04:05.500000", value.toString());
  }
}
