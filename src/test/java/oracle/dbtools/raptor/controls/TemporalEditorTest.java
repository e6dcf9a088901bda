package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.test.TestHost;
import oracle.sql.INTERVALDS;
import oracle.sql.TIMESTAMPTZ;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CTL-12 (through the popups of CTL-10): time zone and interval values edited with their controls. */
class TemporalEditorTest
{
  private static final String DRIVER = "oracle.jdbc.OracleDriver";

  @BeforeAll
  static void start()
  {
    TestHost.start();
  }

  /** Choosing another zone keeps the instant and moves the value into that zone. */
  @Test
  void timeZoneComboChangesTheZoneOfTheValue() throws Exception
  {
    PopupCellEditor popup = PopupCellEditorFactory.getPopupCellEditorForDriver(DRIVER, -101, "TIMESTAMP WITH TIME ZONE");
    Object value = Waits.onEdt(() -> {
      popup.setEditable(true);
      popup.setValue(new TIMESTAMPTZ(OffsetDateTime.parse("2024-03-10T01:30:00.123-05:00")));
      List<JComboBox> combos = new ArrayList<JComboBox>();
      ObjectActionTest.collect(popup.getComponent(), JComboBox.class, combos);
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
    assertEquals(OffsetDateTime.parse("2024-03-10T06:30:00.123Z").toInstant(), ((OffsetDateTime) ((TIMESTAMPTZ) value).toJdbc()).toInstant());
    assertEquals(0, ((OffsetDateTime) ((TIMESTAMPTZ) value).toJdbc()).getOffset().getTotalSeconds());
  }

  /** The day spinner of an INTERVAL DAY TO SECOND changes the day field only. */
  @Test
  void intervalSpinnersEditTheFields() throws Exception
  {
    PopupCellEditor popup = PopupCellEditorFactory.getPopupCellEditorForDriver(DRIVER, -104, "INTERVALDS");
    Object value = Waits.onEdt(() -> {
      popup.setEditable(true);
      popup.setValue(new INTERVALDS("+02 03:04:05.500000"));
      List<JSpinner> spinners = new ArrayList<JSpinner>();
      ObjectActionTest.collect(popup.getComponent(), JSpinner.class, spinners);
      spinners.removeIf(s -> !"intervalController.DAYS".equals(s.getName()));
      assertEquals(2, ((Number) spinners.get(0).getValue()).intValue());
      spinners.get(0).setValue(3);
      return popup.getValue();
    });
    assertEquals("+03 03:04:05.500000", value.toString());
  }
}
