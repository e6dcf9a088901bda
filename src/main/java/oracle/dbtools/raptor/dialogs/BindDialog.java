/*
 * Prompts for the values of the bind variables in a SQL string and remembers them for the next
 * prompt. getBindValues runs the work on the Swing event thread and blocks the caller until it
 * finishes. The dialog is prefilled per name from stored values; on apply every value is written
 * back to the bind config, as null for null or the NULL marker. The result is an empty map when
 * the SQL has no binds, and null when the user cancels or the event-thread call fails.
 */
package oracle.dbtools.raptor.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.config.BindConfig;
import oracle.dbtools.raptor.controls.BindInfo;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

public class BindDialog {
  public BindDialog() {
    super();
  }
  
  public static Map<String, Object> getBindValues(final String sql) {
    // A one-element array lets the anonymous Runnable hand its result back, since the locals it
    // captures must be final.
    final Object [] bindValuesArray = { null };
    Runnable runnable = new Runnable() {

      public void run() {
        List<String> bindNames = DBUtil.getBindNames(sql);
        Map<String, Object> bindValues = Collections.emptyMap();
        if (bindNames.size() > 0) {
          Map<String, Bind> warmEntries = BindDialog.getOldBindEntries(bindNames);
          Query query = BindDialog.showBindDialog(warmEntries);
          if (query == null) {
            bindValuesArray[0] = null;
            return;
          }
          bindValues = query.getBindValues();
          BindConfig bc = BindConfig.getInstance();
          Set<String> keyset = bindValues.keySet();
          Iterator<String> keys = keyset.iterator();
          while (keys.hasNext()) {
            String key = keys.next();
            Object value = bindValues.get(key);
            // Null and the NULL marker both store null, which getOldBindEntries later shows as
            // "NULL_VALUE".
            if (value == null || DBUtil.NULL_VALUE.equals(value)) {
              bc.setString(key,null);
              continue;
            }
            bc.setString(key,value.toString());
          }
        }
        bindValuesArray[0] = bindValues;
        
      }
    };
    try {
      // SwingUtilities.invokeAndWait throws when called on the event thread, so the work runs
      // directly there.
      if (SwingUtilities.isEventDispatchThread()) {
        runnable.run();
      } else {
        SwingUtilities.invokeAndWait(runnable);
      }
    } catch (InterruptedException e) {
      Logger.getLogger("BindDialog").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      bindValuesArray[0] = null;
    } catch (InvocationTargetException e) {
      Logger.getLogger("BindDialog").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      bindValuesArray[0] = null;
    } catch (CancellationException e) {
        throw e;
    }
    return (Map<String, Object>) bindValuesArray[0];
  }
  
  private static Query showBindDialog(Map<String, Bind> warmBinds) {
    // Only the apply listener sets this; any other way of closing leaves it false and the method
    // returns null.
    final boolean[] doBindApply = { false };
    Query q = new Query();
    Collection<Bind> binds = warmBinds.values();
    for (Bind b : binds) {
      q.addBind(b);
    }
    final BindInfo bindInfo = new BindInfo(q);
    HelpSystem.getHelpSystem().registerTopic(bindInfo, "f1_bindnulldefault_html");
    final JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(bindInfo, null, oracle.dbtools.raptor.Messages.getString("BasicObjectModifier.1"), 14);
    
    dlg.setDefaultButton(8);
    
    ActionListener apply = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            dlg.setVisible(false);
            doBindApply[0] = true;
            dlg.dispose();
        }

    };
    dlg.addActionListener(apply);
    dlg.setSize(600,300);
    dlg.setPreferredSize(bindInfo.getPreferredSize());
    IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
    // Reading doBindApply right after setVisible(true) relies on the dialog being modal, so the
    // call returns only once the dialog has closed.
    dlg.setVisible(true);
    return doBindApply[0]?q:null;
  }

    private static Map<String, Bind> getOldBindEntries(List<String> nameList) {
        Map<String, Bind> map = new HashMap<String, Bind>();
        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            // Stripping a leading colon makes ":DEPT" and "DEPT" share one stored value; a lone
            // ":" is kept as it is.
            if (name.startsWith(":") && name.length() > 1) {
                name = name.substring(1);
            }
            String stored = BindConfig.getInstance().getString(name);
            if (stored == null) {
                stored = "NULL_VALUE";
            }
            // The name fills every constructor slot except the fourth, which gets the stored
            // value.
            Bind bind = new Bind(name, name, name, stored, name);
            // For a repeated name the first entry is kept, so the dialog shows one row for each
            // distinct name; ":X" and "X" count as the same name.
            if (map.get(name) == null) {
                map.put(name, bind);
            }
        }
        return map;
    }

}
