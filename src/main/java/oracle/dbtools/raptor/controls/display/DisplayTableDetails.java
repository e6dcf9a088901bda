package oracle.dbtools.raptor.controls.display;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.ide.util.ResourceUtils;

/**
 * Detail panel for a table report: whether each row is shown vertically (a column of name and
 * value pairs) rather than as a row of the grid. Kept as TYPE=VERTICAL in the report's settings.
 */
public class DisplayTableDetails extends JPanel implements IDisplayDetail
{
  private static final long serialVersionUID = 1L;
  private static final String TYPE = "TYPE";
  private static final String VERTICAL = "VERTICAL";
  private static final String HORIZONTAL = "HORIZONTAL";

  private final JCheckBox _vertical = new JCheckBox();

  public DisplayTableDetails()
  {
    super(new GridBagLayout());
    ResourceUtils.resButton(_vertical, ControlsArb.getString("TABLE_DETAILS_VERTICAL"));
    add(_vertical, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                                          GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    add(Box.createGlue(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  public Map<String, String> getValues()
  {
    Map<String, String> map = new HashMap<String, String>();
    map.put(TYPE, _vertical.isSelected() ? VERTICAL : HORIZONTAL);
    return map;
  }

  /**
   * A null or empty map leaves the panel as it is.
   */
  public void setValues(Map<String, String> values)
  {
    if (values == null || values.isEmpty())
    {
      return;
    }
    _vertical.setSelected(VERTICAL.equalsIgnoreCase(values.get(TYPE)));
  }
}
