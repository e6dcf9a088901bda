// Stand-in for the IDE host API (not rebuilt here): what a page sees while shown: the shared data, the direction of travel and the callbacks of its wizard or dialog.
package oracle.ide.panels;

import oracle.ide.config.Preferences;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.WizardCallbacks;
import oracle.javatools.data.PropertyStorage;

public class TraversableContext extends Namespace
{
  /** Travelling to the next page. */
  public static final int FORWARD_TRAVERSAL = 1;
  /** Travelling back to the previous page. */
  public static final int BACKWARD_TRAVERSAL = 2;

  private final Namespace _data;
  private int _direction;
  private WizardCallbacks _wizardCallbacks;
  private DialogCallbacks _dialogCallbacks;

  /** A context over the data; what the pages get and put goes to the data. */
  public TraversableContext(Namespace data, int direction)
  {
    _data = data != null ? data : new Namespace();
    _direction = direction;
  }

  public Namespace getDataNamespace()
  {
    return _data;
  }

  @Override
  public Object get(String key)
  {
    return _data.get(key);
  }

  @Override
  public void put(String key, Object value)
  {
    _data.put(key, value);
  }

  @Override
  public Object find(String key)
  {
    return _data.find(key);
  }

  public int getDirection()
  {
    return _direction;
  }

  public void setDirection(int direction)
  {
    _direction = direction;
  }

  public WizardCallbacks getWizardCallbacks()
  {
    return _wizardCallbacks;
  }

  public void setWizardCallbacks(WizardCallbacks callbacks)
  {
    _wizardCallbacks = callbacks;
  }

  public DialogCallbacks getDialogCallbacks()
  {
    return _dialogCallbacks;
  }

  public void setDialogCallbacks(DialogCallbacks callbacks)
  {
    _dialogCallbacks = callbacks;
  }

  /** The settings the page edits: the namespace itself when it is a property storage, else the user's preferences. */
  public PropertyStorage getPropertyStorage()
  {
    if (_data instanceof PropertyStorage)
      return (PropertyStorage) _data;
    return Preferences.getPreferences();
  }
}
