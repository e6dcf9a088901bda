package oracle.dbtools.raptor.navigator.folders;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * A named navigator folder that groups connections and other folders.
 */
public class DatabasesFolder
  extends DefaultFolder
  implements Subject {
  /**
   * Observer bookkeeping is delegated here. attach, detach and notifyObservers all forward to this
   * subject.
   */
  private IdeSubject m_sub = new IdeSubject();
  private String m_name;

  public DatabasesFolder(String _name) {
    m_name = _name;
  }

  /**
   * Package-private. renameFolder in ConnectionFolderOwnerTreeNode follows this with a cache
   * update and a rename notification.
   */
  void setName(String _name) {
    m_name = _name;
  }

  public String getName() {
    return m_name;
  }

  /**
   * Adds a localized suffix. The short label and tooltip are the bare name, and tree paths are
   * built from the short label.
   */
  public String getLongLabel() {
    return getName() + DatabaseNavigatorResources.getString("LABEL_DATABASES_FOLDER");
  }

  public String getShortLabel() {
    return getName();
  }

  public String getToolTipText() {
    return getName();
  }

  /**
   * This API attaches an observer to the subject.
   *
   * @param _observer   Reference to the associated observer.
   */
  public void attach(Observer _observer) {
    m_sub.attach(_observer);
  }

  /**
   * This API detaches an observer from the subject.
   *
   * @param _observer   Reference to the associated observer.
   */
  public void detach(Observer _observer) {
    m_sub.detach(_observer);
  }

  /**
   * This API will notify all associated observers that a subject has changed.
   *
   * @param _subject  Object that represents the subject object.
   * @param _message  Update message that represents the update action.
   */
  public void notifyObservers(Object _subject, UpdateMessage _message) {
    m_sub.notifyObservers(_subject, _message);
  }
}
