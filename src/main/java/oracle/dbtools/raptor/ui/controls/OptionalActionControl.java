/*
 * Pairs a wrapped action control with a check box. When the box is checked, the wrapped control is
 * shown and its value is returned; when unchecked, a null label takes its place and getValue
 * returns null. A card panel switches between the control and that label, with the check box to
 * its right. Changes to either the check box or the wrapped control reach this control's
 * listeners, and a check box change first decides again whether the wrapped control is enabled.
 * The wrapped control is only enabled while the check box is both enabled and checked.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * Optional action control wraps an optional control together with a check box.
 * The check box switches between the control's value and null/default.
 * Sets all its children controls as well
 */
public class OptionalActionControl
  extends ActionControl
  implements LayoutControl
{
  protected ActionControl optionalControl;
  protected BooleanCheckBoxActionControl booleanControl;
  /**
   * Holds the wrapped control and then the check box, in that order, for callers that walk child
   * controls.
   */
  protected ArrayList<ActionControl> childControls;
  protected JPanel ui;
  protected CardLayout cardLayout;
  protected JPanel cardPanel;
  protected OptionalType optionalType;
  protected boolean defaultValue;
  
  /**
   * Labels the unchecked state as either null or use-default, and supplies the check box tooltip
   * text for either state.
   */
  public enum OptionalType {
    NULL,
    DEFAULT;
    
    public String toString() {
      switch (this) {
        case DEFAULT:
          return UiResources.getString("USE_DEFAULT_LABEL");
        case NULL:
        default:
          return DBConfig.getInstance().getString("NULLDISPLAY");
      }
    }
    
    public String getSelectionTooltip(boolean isNull) {
      if (isNull) {
        switch (this) {
          case DEFAULT:
            return UiResources.getString("USE_DEFAULT_DESELECT_TOOLTIP");
          case NULL:
          default:
            return UiResources.getString("NULL_DESELECT_TOOLTIP");
        }
      } else {
        switch (this) {
          case DEFAULT:
            return UiResources.getString("USE_DEFAULT_SELECT_TOOLTIP");
          case NULL:
          default:
            return UiResources.getString("NULL_SELECT_TOOLTIP");
        }
      }
    }
  }
  
  /**
   * Names of the two cards in cardPanel.
   */
  protected enum Show {
    CONTROL,
    LABEL
  }
  
  private enum ColorMap {
    WHITE(Color.WHITE),
    LIGHT_GRAY(Color.LIGHT_GRAY),
    GRAY(Color.GRAY),
    DARK_GRAY(Color.DARK_GRAY),
    BLACK(Color.BLACK),
    RED(Color.RED),
    PINK(Color.PINK),
    ORANGE(Color.ORANGE),
    YELLOW(Color.YELLOW),
    GREEN(Color.GREEN),
    MAGENTA(Color.MAGENTA),
    CYAN(Color.CYAN),
    BLUE(Color.BLUE);
    private Color color;
    
    ColorMap(Color _color) {
      this.color=_color;
    }
    public Color getColor() {
      return this.color;
    }
  };

  public OptionalActionControl(String name, String prompt, OptionalType optionalType, boolean defaultValue, ActionControl optionalControl) {
    super(name, prompt);
    this.optionalType = optionalType;
    
    childControls = new ArrayList<ActionControl>();
    
    this.optionalControl = optionalControl;
    
    booleanControl = new BooleanCheckBoxActionControl(null, null, defaultValue);
    childControls.add(this.optionalControl);
    childControls.add(booleanControl);
    
    // Built before any enableUI call, since enableUI switches cards in the cardLayout and
    // cardPanel that createUI creates.
    ui = createUI();
    
    // A wrapped control that starts disabled only disables the check box; the card panel keeps
    // showing its first card, the control.
    if (!this.optionalControl.isUIEnabled()) {
      // If the optional control is not enabled then disable the boolean control
      booleanControl.enableUI(false);
    } else {
      enableUI(booleanControl.getValue());
    }
    
    booleanControl.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // The check box reports its new state as a Value, which decides whether the wrapped
        // control is enabled before listeners hear of the change.
        Value value = (Value)evt.getNewValue();
        OptionalActionControl.this.enableUI(value);
        OptionalActionControl.this.firePropertyChangeListeners();
      }
      
    });
    
    this.optionalControl.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        OptionalActionControl.this.firePropertyChangeListeners();
      }
      
    });
  }

  public OptionalActionControl(OptionalType optionalType, boolean defaultValue, ActionControl control) {
    this(control.getName(), control.getPrompt(), optionalType, defaultValue, control);
  }
  
  public OptionalActionControl(boolean defaultValue, ActionControl control) {
    this(control.getName(), control.getPrompt(), OptionalType.NULL, defaultValue, control);
  }
  
  /**
   * True unless the value's text parses as true, ignoring case: "false", an empty text and a null
   * text all count as unchecked.
   */
  protected boolean isOptional(Value value) {
    return !Boolean.parseBoolean(value.get());
  }
  
  public Value getValue() {
    if (isOptional(booleanControl.getValue())) {
      return null;
    } else {
      return optionalControl.getValue();
    }
  }
  
  public void setEditable(boolean editable) {
    booleanControl.setEditable(editable);
    optionalControl.setEditable(editable);
  }
  
  /**
   * Only the wrapped control follows the check box state here; the check box's own editability is
   * left as is.
   */
  public void setEditable(Value value) {
    boolean editable = !isOptional(value);
    optionalControl.setEditable(editable);
  }
  
  public JPanel createUI() {
    JPanel ui = new JPanel(new GridBagLayout());
    // Configure card panel
    cardLayout = new CardLayout(0, 0);
    cardPanel = new JPanel(cardLayout);
    
    cardPanel.add(optionalControl.getUI(), Show.CONTROL.toString());
    
    JLabel label = new JLabel(DBConfig.getInstance().getString("NULLDISPLAY"));
    cardPanel.add(label, Show.LABEL.toString());
    ui.add(cardPanel,
           GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    
    // Boolean checkbox
    ui.add(booleanControl.getUI(),
           GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP, GBC.Fill.NONE));
    return ui;
  }
  
  @Override
  public Component getUI() {
    return ui;
  }
  
  public void reset() {
    optionalControl.reset();
    booleanControl.reset();
  }
  
  public void enableUI(boolean enabled) {
    booleanControl.enableUI(enabled);
    // The check box is enabled first so that isUIEnabled, read inside enableUI(Value), sees the
    // new state.
    enableUI(booleanControl.getValue());
  }
  
  public void enableUI(Value value) {
    // Example: with the container enabled and the box unchecked this is false, so the control is
    // disabled and the LABEL card is shown.
    boolean enabled =
      isUIEnabled() && !isOptional(value);
    optionalControl.enableUI(enabled);
    cardLayout.show(cardPanel, (enabled ? Show.CONTROL.toString() : Show.LABEL.toString()));
    booleanControl.setToolTipText(optionalType.getSelectionTooltip(enabled));

  }
  
  public boolean isUIEnabled() {
    return booleanControl.isUIEnabled();
  }
  
  /**
   * Sets only the check box; the wrapped control's own value is left as is.
   */
  public void set(boolean value) {
    booleanControl.set(value);
  }
  
  public List<ActionControl> getChildControls() {
    return childControls;
  }
  
  public ActionControl getOptionalControl(){
    return optionalControl;
  }
  public BooleanCheckBoxActionControl getBooleanActionControl(){
    return booleanControl;
  }
}
