package oracle.dbtools.raptor.extract.ui.wizard;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractReconciler;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;

/**
 * Wizard page that chooses schemas of the source connection in a shuttle. Subclasses build the
 * shuttle (dp) from getSourceSelection(). A user who cannot read the DBA views sees only the own
 * schema.
 */
public abstract class ExtractWizSchemaSelector extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  protected oracle.ide.panels.TraversableContext _dataContext;
  protected ShuttlePanel dp;
  private Boolean _userOnly;

  /**
   * @return the schemas to offer
   */
  protected abstract List<String> getSourceSelection();

  /**
   * @return the source connection: that of the extract list model, else the context's
   *         CONNECTION_NAME
   */
  protected String getConnectionName()
  {
    ExtractListModel model = _dataContext != null ? (ExtractListModel) _dataContext.get("EXTRACT_LIST_MODEL") : null; //$NON-NLS-1$
    if (model != null && model.getSourceConnName() != null)
    {
      return model.getSourceConnName();
    }
    return _dataContext != null ? (String) _dataContext.get("CONNECTION_NAME") : null; //$NON-NLS-1$
  }

  /**
   * @return true when the source user cannot read DBA_OBJECTS, so only the own schema applies
   */
  protected boolean showUserOnly()
  {
    if (_userOnly == null)
    {
      boolean dba = false;
      try
      {
        Connection conn = Connections.getInstance().getConnection(getConnectionName());
        dba = conn != null && ExtractReconciler.isConnDba(conn);
      }
      catch (Exception e)
      {
        dba = false;
      }
      _userOnly = !dba;
    }
    return _userOnly;
  }
}
