package oracle.dbtools.raptor.format.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.dialogs.actions.TableExportAction;
import oracle.dbtools.raptor.format.Messages;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.model.Element;

/**
 * Adds "Export..." to the context menu of a table or view: it opens the export wizard for the
 * object's data. The object is the context's ObjectAction.DBOBJECT property, else its selection.
 */
public class ExportContextMenuListener implements ContextMenuListener
{
  private static final String DBOBJECT = "ObjectAction.DBOBJECT"; //$NON-NLS-1$
  private static ExportContextMenuListener s_instance;

  public static synchronized ExportContextMenuListener getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new ExportContextMenuListener();
    }
    return s_instance;
  }

  private static DBObject getDBObject(Context context)
  {
    if (context == null)
    {
      return null;
    }
    Object o = context.getProperty(DBOBJECT);
    if (o instanceof DBObject)
    {
      return (DBObject) o;
    }
    Element[] selection = context.getSelection();
    return selection != null && selection.length == 1 ? new DBObject(selection[0]) : null;
  }

  private static boolean isExportable(DBObject dbo)
  {
    // a table of a database connection (a NoSQL table has no connection of that kind)
    String type = dbo != null && dbo.getConnectionName() != null ? dbo.getObjectType() : null;
    return type != null && (type.equals("TABLE") || type.equals("VIEW") || type.equals("MATERIALIZED VIEW")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  @Override
  public void menuWillShow(ContextMenu menu)
  {
    final DBObject dbo = getDBObject(menu.getContext());
    if (!isExportable(dbo))
    {
      return;
    }
    JMenuItem item = new JMenuItem(Messages.getString("ExportContextMenuListener.1")); //$NON-NLS-1$
    item.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        TableExportAction action = new TableExportAction();
        action.setDBObject(dbo);
        action.launch();
      }
    });
    menu.add(item);
  }

  @Override
  public void menuWillHide(ContextMenu menu)
  {
  }

  @Override
  public boolean handleDefaultAction(Context context)
  {
    return false;
  }
}
