/*
 * First page of the schema copy wizard: two connection pickers and four radio buttons for the copy
 * type. On entry it sets the pickers from connection names in the wizard context; on exit it
 * writes the chosen names and copy type back under the same keys, which CopyWizSummary then reads
 * to build the copy. Moving forward requires both connections to be chosen and different; moving
 * back stores whatever is chosen, without checks.
 */
package oracle.dbtools.raptor.schemacopy.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.schemacopy.CopyAPI;
import oracle.dbtools.raptor.schemacopy.CopyPanelArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * First step of the schema copy: the source and destination connections and what happens to
 * objects that exist in the destination (drop and recreate, truncate, append rows, or keep).
 */
public class CopyWizDBSelector extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Context key shared with CopyWizSummary; the value is one of the CopyAPI type constants.
   */
  static final String COPY_TYPE = "COPY_TYPE"; //$NON-NLS-1$

  private final OracleConnectionComboBox _source = new OracleConnectionComboBox();
  private final OracleConnectionComboBox _dest = new OracleConnectionComboBox();
  /**
   * Drop starts selected, so a user who changes nothing copies with the drop type.
   */
  private final JRadioButton _drop = new JRadioButton(CopyPanelArb.getString(CopyPanelArb.RADIO_DROP), true);
  private final JRadioButton _trunc = new JRadioButton(CopyPanelArb.getString(CopyPanelArb.RADIO_TRUNC));
  private final JRadioButton _append = new JRadioButton(CopyPanelArb.getString("RADIO_APPEND")); //$NON-NLS-1$
  private final JRadioButton _none = new JRadioButton(CopyPanelArb.getString(CopyPanelArb.RADIO_CREATE));

  public CopyWizDBSelector()
  {
    super(new GridBagLayout());
    Insets in = new Insets(4, 4, 4, 4);
    // Labels sit in column 0 and pickers in column 1 with weightx 1, so the pickers take any extra
    // width.
    add(new JLabel(CopyPanelArb.getString(CopyPanelArb.FROM_LABEL)), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
    add(_source.getJComboBox(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
    add(new JLabel(CopyPanelArb.getString(CopyPanelArb.TO_LABEL)), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
    add(_dest.getJComboBox(), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
    JPanel types = new JPanel(new GridBagLayout());
    // The group keeps exactly one button selected at a time.
    ButtonGroup group = new ButtonGroup();
    int row = 0;
    for (JRadioButton b : new JRadioButton[] { _drop, _trunc, _append, _none })
    {
      group.add(b);
      types.add(b, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
    }
    // The radio panel spans both columns and takes the spare height with weighty 1, anchored
    // northwest so the buttons stay at the top left.
    add(types, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, in, 0, 0));
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    // The names may be absent, as on a first entry; a null leaves that picker as it is.
    String source = (String) context.get("SOURCE_CONNECTION_NAME"); //$NON-NLS-1$
    String dest = (String) context.get("DEST_CONNECTION_NAME"); //$NON-NLS-1$
    if (source != null)
    {
      _source.setCurrentConnection(source);
    }
    if (dest != null)
    {
      _dest.setCurrentConnection(dest);
    }
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    String source = _source.getCurrentConnectionName();
    String dest = _dest.getCurrentConnectionName();
    // Validation applies only to forward moves; going back still stores the current values, nulls
    // included.
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
    {
      if (source == null)
      {
        throw new TraversalException(CopyPanelArb.getString(CopyPanelArb.SOURCE_ERROR_MESS));
      }
      if (dest == null)
      {
        throw new TraversalException(CopyPanelArb.getString(CopyPanelArb.DEST_ERROR_MESS));
      }
      // Compares the names case-sensitively, so only the same connection name is refused.
      if (source.equals(dest))
      {
        throw new TraversalException(CopyPanelArb.getString(CopyPanelArb.SAME_CONN));
      }
    }
    context.put("SOURCE_CONNECTION_NAME", source); //$NON-NLS-1$
    context.put("DEST_CONNECTION_NAME", dest); //$NON-NLS-1$
    // Tries truncate, append and keep in turn and otherwise falls back to drop; because the group
    // keeps one button selected, each button maps to exactly one type.
    context.put(COPY_TYPE, _trunc.isSelected() ? CopyAPI.COPYAPI_TRUNC
      : _append.isSelected() ? CopyAPI.COPYAPI_APPEND_ROWS : _none.isSelected() ? CopyAPI.COPYAPI_NONE : CopyAPI.COPYAPI_DROP);
  }

  @Override
  public Object getExitTransition()
  {
    return "Fin"; //$NON-NLS-1$
  }
}
