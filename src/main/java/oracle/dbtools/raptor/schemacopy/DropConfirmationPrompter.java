package oracle.dbtools.raptor.schemacopy;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;

/**
 * Asks what a copy does with objects that already exist in the destination: drop and recreate
 * them, or (when tables are among them) truncate them or append the rows, or leave them as they
 * are. The answer becomes the copy's type; closing the question leaves them and cancels the copy.
 */
public final class DropConfirmationPrompter
{
  private DropConfirmationPrompter()
  {
  }

  /**
   * @param useTypeOptions true when tables exist in the destination, which adds truncate and append
   */
  public static void getUserActionForDuplicate(final CopyAPI api, final boolean useTypeOptions)
  {
    Runnable ask = new Runnable()
    {
      @Override
      public void run()
      {
        String[] labels;
        String[] types;
        if (useTypeOptions)
        {
          labels = new String[] { CopyPanelArb.getString(CopyPanelArb.RADIO_DROP), CopyPanelArb.getString(CopyPanelArb.RADIO_TRUNC),
            CopyPanelArb.getString("RADIO_APPEND"), CopyPanelArb.getString(CopyPanelArb.RADIO_CREATE) }; //$NON-NLS-1$
          types = new String[] { CopyAPI.COPYAPI_DROP, CopyAPI.COPYAPI_TRUNC, CopyAPI.COPYAPI_APPEND_ROWS, CopyAPI.COPYAPI_NONE };
        }
        else
        {
          labels = new String[] { CopyPanelArb.getString(CopyPanelArb.RADIO_DROP), CopyPanelArb.getString(CopyPanelArb.RADIO_CREATE) };
          types = new String[] { CopyAPI.COPYAPI_DROP, CopyAPI.COPYAPI_NONE };
        }
        int choice = JOptionPane.showOptionDialog(Ide.getMainWindow(), CopyPanelArb.getString("DUPLICATES_EXIST"), //$NON-NLS-1$
          CopyPanelArb.getString(CopyPanelArb.DIALOG_TITLE), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
        if (choice < 0)
        {
          api.setType(CopyAPI.COPYAPI_NONE);
          api.cancel();
        }
        else
        {
          api.setType(types[choice]);
        }
      }
    };
    if (SwingUtilities.isEventDispatchThread())
    {
      ask.run();
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(ask);
    }
    catch (InterruptedException | InvocationTargetException e)
    {
      Logger.warn(DropConfirmationPrompter.class, e);
      api.setType(CopyAPI.COPYAPI_NONE);
      api.cancel();
    }
  }
}
