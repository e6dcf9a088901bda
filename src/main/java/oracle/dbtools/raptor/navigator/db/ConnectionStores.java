/*
 * Provides the single root folder of the database navigator, with a label from the navigator
 * resources and the connection icon. The instance is built lazily through a nested holder class,
 * and observer attach, detach and notify calls all go to a private IdeSubject delegate.
 */
package oracle.dbtools.raptor.navigator.db;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;

/**
 * ConnectionStores represents the root folder node for the
 * connections represented in the navigator window.
 */
public final class ConnectionStores
  extends DefaultFolder
  implements Subject
{
  public static final String GROUP_TYPE_KEY = "ConnectionGroupingByType";
  
  /**
   * The JVM initializes Holder only on the first getInstance call, so the instance is built once,
   * on demand, with no explicit locking.
   */
  private static final class Holder
  {
    private static final ConnectionStores INSTANCE =
      new ConnectionStores();
  }
  public static final ConnectionStores getInstance()
  {
    return Holder.INSTANCE;
  }
  
  /**
   * Observers attached here get every notification sent through this folder's notifyObservers.
   */
  private IdeSubject mSubjectDelegate = new IdeSubject();
  
  
  private ConnectionStores()
  {
    // private constructor
  }
  
  @Override
  public String getShortLabel()
  {
    return DatabaseNavigatorResources.getString("STANDALONE_NAVIGATOR_LABEL");
  }
  
  @Override
  public String getLongLabel()
  {
    return getShortLabel();
  }

  @Override
  public Icon getIcon()
  {
    return OracleIcons.getIcon("dbconn.png");
  }
  
  @Override
  public void attach(Observer ob)
  {
    mSubjectDelegate.attach(ob);
  }

  @Override
  public void detach(Observer ob)
  {
    mSubjectDelegate.detach(ob);
  }

  @Override
  public void notifyObservers(Object o, UpdateMessage um)
  {
    mSubjectDelegate.notifyObservers(o, um);
  }
}
