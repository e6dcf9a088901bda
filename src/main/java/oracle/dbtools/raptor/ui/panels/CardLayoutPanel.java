/*
 * Shows one component from a map at a time, with a combo box of the map's keys choosing which card
 * a CardLayout displays. Each card is named by its key's toString, and a placeholder panel named
 * "$NULL$" is shown when the key is null. When validate-on-change is set, the card being left is
 * validated first; if that fails, its message is shown and the combo box goes back to the old key.
 * The ItemSelectable methods pass straight through to the combo box.
 */
package oracle.dbtools.raptor.ui.panels;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.javatools.util.ModelUtil;

/**
 * This is a card layout panel with a combo box from which the card can be
 * selected, either plain with a label or inside a title border.
 */

public class CardLayoutPanel<V extends Component> extends JPanel implements ItemSelectable, LayoutControl, ValidatablePanel {
  private static final long serialVersionUID = 1L;
    
  public static enum Type {PLAIN, TITLE_BORDER};

  public CardLayoutPanel(Map<?, ? extends V> cardMap, String title, Type type) {
    jbInit(cardMap, title, type);
  }

  private void jbInit(Map<?, ? extends V> cardMap, final String selectorName,
      final Type borderType) {
    _cardMap = cardMap;
    _cardLayout = new CardLayout(0, 0);
    _nullPanel = new JPanel();
    _container = new JPanel(_cardLayout);
    _container.add(_nullPanel, NULL_PANEL_SELECTOR);
    // Keys whose toString values are equal share one card name, so show can reach only one of
    // them.
    for(Object k : cardMap.keySet()){
      _container.add(cardMap.get(k), k.toString());
    }
    _container.add(_nullPanel, NULL_PANEL_SELECTOR);

   
    // Unlike the stock combo box, this override fires DESELECTED and then SELECTED on every
    // change, even for null items, so the listener below can receive a null item, which shows the
    // placeholder.
    _selector = new JComboBox(cardMap.keySet().toArray()){
      @Override
      protected void selectedItemChanged() {
        fireItemStateChanged(new ItemEvent(this,
            ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder,
            ItemEvent.DESELECTED));
        selectedItemReminder=dataModel.getSelectedItem();
        fireItemStateChanged(new ItemEvent(this,
            ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder,
            ItemEvent.SELECTED));

      }
    };
    // Runs before the listener is attached, so the first key's card, or the placeholder for an
    // empty map, is shown without validation and recorded as the current key.
    this.show(getSelectedItem());
    _selector.setName(selectorName + "_ComboBox");
    _selector.setEditable(false);
    _selector.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        if (ItemEvent.SELECTED == event.getStateChange()) {
          Object item = event.getItem();
          Object oldKey = getCurrentSelectorKey();
          if (ModelUtil.areDifferent(item, oldKey)) {
            if (isValidateOnChange()) {
              try {
                // Validates the card still on screen, which is the one being left, not the newly
                // chosen one.
                validatePanel();
              } catch (ValidatablePanelException ex) {
                ex.showMessageDialog(getCurrentCard());
                // Reverting fires another SELECTED event for oldKey, which equals the current key,
                // so it neither validates nor switches again.
                setSelectedItem(oldKey);
                return;
              }
            }

            show(item);
          }
        }
      }
    });

    setLayout(new GridBagLayout());

    // selectorName supplies the border title or the label text, and also the prefix of the combo
    // box name.
    switch (borderType) {
      case TITLE_BORDER:
        setBorder(BorderFactory.createTitledBorder(selectorName));
        JPanel panel = LayoutControl.GBC.createPanel();
        panel.add(_selector, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        panel.add(_container,
            LayoutControl.GBC.gbc(0, 1, 1, 1,
                LayoutControl.GBC.Inset.LINE_START_COMP,
                LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
        this.add(panel , LayoutControl.GBC.TITLED_SUB_PANEL);
        break;
      case PLAIN:
        JPanel guts = LayoutControl.GBC.createPanel();
        // A null name drops the label and moves the combo box to column 0.
        if (selectorName != null) {
          JLabel selectorLabel = new JLabel(selectorName);
          selectorLabel.setLabelFor(_selector);
          guts.add(selectorLabel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
          guts.add(_selector, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));
        } else {
          guts.add(_selector, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        }
        // The glue in column 2 takes the spare width, so the selector stays at the left.
        guts.add(Box.createGlue(), LayoutControl.GBC.gbc(2, 0, 1, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        this.add(guts, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        this.add(_container,
            LayoutControl.GBC.gbc(0, 1, 1, 1,
                LayoutControl.GBC.Inset.LINE_START_COMP,
                LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
    }
  }

  private void show(Object key){
    String nKey = (key != null) ? key.toString() : NULL_PANEL_SELECTOR;
    _cardLayout.show(_container, nKey);
    setCurrentSelectorKey(key);
  }

  private void setCurrentSelectorKey(Object k){
    _currentSelectorKey = k;
  }
  
  private Object getCurrentSelectorKey(){
    return _currentSelectorKey;
  }
  
  /**
   * CardLayout leaves only the shown card visible, so the first visible child is the current card;
   * the result is null if no child is visible.
   */
  private Component getCurrentCard(){
    Component result=null;
    for(Component c : _container.getComponents()){
      if (c.isVisible()) {
        result = c;
        break;
      }
    }
    return result;
  }
  
  public void setValidateOnChange(boolean validateOnChange) {
    this._validateOnChange = validateOnChange;
  }

  public boolean isValidateOnChange() {
    return _validateOnChange;
  }

  /**
   * Goes through the combo box, so the same listener validates and switches cards as it does for a
   * user's choice.
   */
  public void setSelectedItem(Object selectedItemReminder) {
    _selector.setSelectedItem(selectedItemReminder);
  }

  /**
   * Disables the selector as well; the cards themselves are not changed.
   */
  public void setEnabled(boolean aFlag) {
    _selector.setEnabled(aFlag);
    super.setEnabled(aFlag);
  }

  public Object getSelectedItem() {
    return _selector.getSelectedItem();
  }

  public void addItemListener(ItemListener l) {
    _selector.addItemListener(l);
  }

  public void removeItemListener(ItemListener l) {
    _selector.removeItemListener(l);
  }

  public Object[] getSelectedObjects() {
    return _selector.getSelectedObjects();
  }
  
  /**
   * A current card that does not implement ValidatablePanel passes without any check.
   */
  public void validatePanel() throws ValidatablePanelException {
    Component c = getCurrentCard();
    if (c instanceof ValidatablePanel) {
      ((ValidatablePanel)c).validatePanel();
    }
  }

  public Component getCurrentCardComponent() {
    return getCurrentCard();
  }

  /**
   * A key whose toString equals this name would share the placeholder's card name.
   */
  private static final String NULL_PANEL_SELECTOR = "$NULL$";
  private JPanel _nullPanel;

  private JComboBox _selector;
  private JPanel _container;
  private CardLayout _cardLayout;
  private Map<?, ? extends V> _cardMap;
  private Object _currentSelectorKey;
  /**
   * False by default, so switching skips validation until setValidateOnChange(true) is called.
   */
  private boolean _validateOnChange;
}
