package oracle.dbtools.raptor.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

/**
 * The base of the Java classes that XML-declared object actions name. Before launch() the action
 * gets the object it acts on, the IDE context, the arguments the XML gives and the object action
 * itself. An action that refreshes the navigator by itself blocks the refresh that follows.
 */
public abstract class AbstractMenuAction
{
  private DBObject m_dbObject;
  private Context m_context;
  private String m_args;
  private ObjectAction m_objectAction;
  private boolean m_blockOACRefresh;

  /**
   * Runs the action.
   */
  public abstract void launch();

  /**
   * @return whether the action can run in this context; by default when it has an object
   */
  public boolean isEnabled(Context context)
  {
    return getDBObject() != null;
  }

  public void setDBObject(DBObject dbObject)
  {
    m_dbObject = dbObject;
  }

  public DBObject getDBObject()
  {
    return m_dbObject;
  }

  public void setContext(Context context)
  {
    m_context = context;
  }

  public Context getContext()
  {
    return m_context;
  }

  /**
   * @param args the action's arguments as the XML declares them (e.g. "GRANT,SELECT")
   */
  public void setArgs(String args)
  {
    m_args = args;
  }

  public String getArgs()
  {
    return m_args;
  }

  public void setObjectAction(ObjectAction objectAction)
  {
    m_objectAction = objectAction;
  }

  public ObjectAction getObjectAction()
  {
    return m_objectAction;
  }

  /**
   * @param block true when the action refreshes the navigator itself
   */
  public void setBlockOACRefresh(boolean block)
  {
    m_blockOACRefresh = block;
  }

  public boolean isBlockOACRefresh()
  {
    return m_blockOACRefresh;
  }
}
