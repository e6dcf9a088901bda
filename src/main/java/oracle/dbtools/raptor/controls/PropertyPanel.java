package oracle.dbtools.raptor.controls;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.ide.util.ResourceUtils;

/**
 * A panel of labelled fields, one row each, for small dialogs (and a single message line for
 * confirmations).
 */
public class PropertyPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  private int _row;

  public PropertyPanel()
  {
    super(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
  }

  /**
   * Adds a row: the label (its mnemonic marked with &amp;) and the field it names.
   */
  public void addComp(String label, JComponent field)
  {
    JLabel jLabel = new JLabel();
    ResourceUtils.resLabel(jLabel, field, label);
    add(jLabel, new GridBagConstraints(0, _row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                       new Insets(4, 0, 4, 8), 0, 0));
    add(field, new GridBagConstraints(1, _row, 1, 1, 1, 0, GridBagConstraints.LINE_START,
                                      GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));
    _row++;
  }

  /**
   * Adds a row of text across the panel.
   */
  public void addSingleComp(String text)
  {
    JLabel label = new JLabel(text);
    add(label, new GridBagConstraints(0, _row, 2, 1, 1, 0, GridBagConstraints.LINE_START,
                                      GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));
    _row++;
  }

  @Override
  public void removeAll()
  {
    super.removeAll();
    _row = 0;
  }
}
