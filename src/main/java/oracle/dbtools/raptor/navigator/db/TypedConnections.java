/*
 * Navigator folder that groups the connections of one database type, keyed by the type string. The
 * icon and label are worked out on first request and cached. Ordering puts heavier types first,
 * and observer calls are passed to an internal subject.
 */
package oracle.dbtools.raptor.navigator.db;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.ConnectionOwner;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public final class TypedConnections extends DefaultFolder
  implements ConnectionFolderOwner, ConnectionOwner, Subject, Uncollapsable
{
    private String mType;
    private Icon mIcon;
    private String mLabel;
    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static TypedConnections create(String type)
    {
        return new TypedConnections(type);
    }
    
    private TypedConnections(String type)
    {
        mType = type;
    }
    
    public String getType()
    {
        return mType;
    }
        
    public Icon getIcon()
    {
        if (mIcon == null) {
            // A null result is not cached, so the load is tried again on every call until it
            // returns an icon.
            mIcon = DatabaseConnection.loadIconForType(mType);
        }
        return mIcon;
    }
    
    public String getShortLabel()
    {
        // Built once: it takes the connection panel label from the sqldev.nav hook's entry for
        // this type, falls back to the generic text, then formats the result into
        // DATABASE_CONNECTION_TYPE_LABEL.
        if (mLabel == null) {
            String label = null;
            ConnectionType ct = NavigatorHook.getHookInstance("sqldev.nav").getConnectionType(mType);
            if (ct != null) {
                ConnectionTypeDetails ctd = ct.getImpl();
                if (ctd != null) {
                    label = ctd.getConnectionPanelLabel();
                }
            }

            if (label == null) {
                label =
                        DatabaseNavigatorResources.getString("GENERIC_DATABASE_CONNECTION_TYPE");
            }

            mLabel =
                    DatabaseNavigatorResources.format("DATABASE_CONNECTION_TYPE_LABEL",
                                                      label);
        }
        return mLabel;
    }

  public final int compareTo(ConnectionOwner other)
  {
    if (other == this)
      return 0;
    // Higher weight sorts first. For this Oracle (100) against another type (50), 50 - 100 = -50,
    // so Oracle comes first. Equal weights fall back to ascending key order.
    int diff = other.getWeight() - getWeight();
    if (diff == 0) {
      diff = getKey().compareTo(other.getKey());
    }
    return diff;
  }

  public String getKey()
  {
    return mType;
  }

  public int getWeight()
  {
    // Exact, case-sensitive match; every other type weighs 50.
    return "Oracle".equals(mType) ? 100 : 50;
  }

  /**
   * Holds the observers for the Subject methods below.
   */
  private IdeSubject mSubject = new IdeSubject();

  public void attach(Observer o)
  {
    mSubject.attach(o);
  }

  public void detach(Observer o)
  {
    mSubject.detach(o);
  }

  public void notifyObservers(Object arg, UpdateMessage message)
  {
    mSubject.notifyObservers(arg, message);
  }

}
