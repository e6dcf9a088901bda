package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.util.ResourceUtils;

/**
 * A check box; its value is "true" or "false". The box shows its prompt, unless the prompt is to
 * be shown as a label beside it (as property panels do for other controls).
 */
public class BooleanCheckBoxActionControl extends ActionControl
{
  private final JCheckBox _box = new JCheckBox();
  private final boolean _defaultValue;
  private final boolean _promptAsLabel;

  public BooleanCheckBoxActionControl(String name, String prompt, boolean defaultValue)
  {
    this(name, prompt, defaultValue, false);
  }

  /**
   * @param promptAsLabel true to show the prompt as a label beside the box rather than on it
   */
  public BooleanCheckBoxActionControl(String name, String prompt, boolean defaultValue, boolean promptAsLabel)
  {
    super(name, prompt);
    _defaultValue = defaultValue;
    _promptAsLabel = promptAsLabel;
    _box.setName(name);
    if (prompt != null && !promptAsLabel)
    {
      ResourceUtils.resButton(_box, prompt);
    }
    _box.setSelected(defaultValue);
    _box.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        firePropertyChangeListeners();
      }
    });
  }

  /**
   * @return whether a panel shows the prompt as a label beside the box
   */
  public boolean isPromptAsLabel()
  {
    return _promptAsLabel;
  }

  public Value getValue()
  {
    Value v = new Value();
    v.set(Boolean.toString(_box.isSelected()));
    return v;
  }

  public Component getUI()
  {
    return _box;
  }

  public void set(boolean value)
  {
    _box.setSelected(value);
  }

  @Override
  public void reset()
  {
    set(_defaultValue);
  }

  public void setEditable(boolean editable)
  {
    _box.setEnabled(editable);
  }

  public void setToolTipText(String text)
  {
    _box.setToolTipText(text);
  }
}
