/*
 * Last page of the schema copy wizard. On entry it opens the two connections named in the wizard
 * context, builds a CopyAPI with the chosen copy type and lists that API's summary. On a forward
 * exit the same CopyAPI gets the navigator selection and runs the copy with its dialog. If entry
 * fails, no API is kept and Finish runs nothing.
 */
package oracle.dbtools.raptor.schemacopy.wizard;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.schemacopy.CopyAPI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Last step of the schema copy: lists the steps the copy will take and, on Finish, runs it.
 */
public class CopyWizSummary extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  private final JTextArea _steps = new JTextArea();
  private CopyAPI _api;

  public CopyWizSummary()
  {
    super(new BorderLayout());
    _steps.setEditable(false);
    add(new JScrollPane(_steps), BorderLayout.CENTER);
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    // Cleared first so that an API from an earlier entry is never run after this entry fails.
    _api = null;
    _steps.setText(""); //$NON-NLS-1$
    try
    {
      Connection from = Connections.getInstance().getConnection((String) context.get("SOURCE_CONNECTION_NAME")); //$NON-NLS-1$
      Connection to = Connections.getInstance().getConnection((String) context.get("DEST_CONNECTION_NAME")); //$NON-NLS-1$
      _api = new CopyAPI(from, to, (String) context.get(CopyWizDBSelector.COPY_TYPE));
      StringBuilder sb = new StringBuilder();
      // Each summary entry becomes one "key: value" line, in the order the map iterates.
      for (Map.Entry<String, String> step : _api.getSummary().entrySet())
      {
        sb.append(step.getKey()).append(": ").append(step.getValue()).append('\n'); //$NON-NLS-1$
      }
      _steps.setText(sb.toString());
      // Moving the caret to 0 scrolls the list back to its first line.
      _steps.setCaretPosition(0);
    }
    catch (Exception e)
    {
      // Any failure shows its message in place of the steps and leaves _api null, which turns
      // Finish into a no-op.
      _api = null;
      _steps.setText(e.getLocalizedMessage());
    }
  }

  /**
   * Finish runs the copy, over the objects chosen in the navigator if any, else the whole schema.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void onExit(TraversableContext context) throws TraversalException
  {
    // Moving back, or an entry that failed, runs nothing.
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL && _api != null)
    {
      _api.initObjectFilters((ArrayList<DatabaseNode>) context.get("OBJECT_FILTER"), false); //$NON-NLS-1$
      _api.copyWithDialog();
    }
  }
}
