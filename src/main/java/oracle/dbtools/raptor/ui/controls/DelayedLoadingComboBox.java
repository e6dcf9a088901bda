package oracle.dbtools.raptor.ui.controls;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.dbtools.raptor.ui.UiResources;

/**
 * A combo box that shows its current value at once and reads its items in the background (by
 * its loader) only when first opened or asked to; until then the list holds just the value.
 */
public class DelayedLoadingComboBox extends JComboBox<Object>
{
  private static final long serialVersionUID = 1L;

  private final DelayedLoadingComboBoxLoader _loader;
  private boolean _loaded;
  private boolean _loading;

  /**
   * @param name the box's name (it names the loading task too)
   * @param value the value shown before the items are read
   */
  public DelayedLoadingComboBox(String name, Object value, DelayedLoadingComboBoxLoader loader)
  {
    super(new DefaultComboBoxModel<Object>(value == null ? new Object[0] : new Object[] { value }));
    setName(name);
    _loader = loader;
    loader.init(this, value);
    addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
        load();
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }

      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }
    });
  }

  /**
   * Starts reading the items unless they are read or being read.
   */
  public void load()
  {
    if (!_loaded && !_loading)
    {
      _loading = true;
      DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>) getModel();
      if (model.getSize() == 0)
      {
        model.addElement(UiResources.getString("DELAYED_COMBO_LOADING"));
      }
      _loader.start();
    }
  }

  /**
   * @return whether the items have been read
   */
  public boolean isLoaded()
  {
    return _loaded;
  }

  /**
   * Shows the items read, selecting the value the user chose meanwhile (or else value).
   */
  void populate(List<Object> items, Object value)
  {
    Object current = getSelectedItem();
    Object select = current != null && !UiResources.getString("DELAYED_COMBO_LOADING").equals(current) ? current : value;
    boolean reopen = isPopupVisible();
    DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
    if (items != null)
    {
      for (Object item : items)
      {
        model.addElement(item);
      }
    }
    if (select != null && model.getIndexOf(select) < 0 && isEditable())
    {
      model.insertElementAt(select, 0);
    }
    setModel(model);
    if (select != null && model.getIndexOf(select) >= 0)
    {
      setSelectedItem(select);
    }
    _loaded = true;
    _loading = false;
    if (reopen)
    {
      hidePopup();
      showPopup();
    }
  }
}
