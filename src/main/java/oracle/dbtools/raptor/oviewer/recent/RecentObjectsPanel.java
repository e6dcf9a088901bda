/*
 * Shows recently opened Oracle database objects as a list of URLs, newest first. At construction
 * it takes a snapshot of the shared Tracker's URLs and subscribes to its messages, so the add,
 * remove and change handlers keep the list model current. A left click queues a background task
 * that navigates to the object through goTo; a right or middle click shows a context menu for the
 * node that updateContext resolves.
 */
package oracle.dbtools.raptor.oviewer.recent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.search.BaseSearchPanel;
import oracle.dbtools.raptor.controls.search.URLListRenderer;
import oracle.dbtools.raptor.dialogs.BasicObjectModifier;
import oracle.dbtools.raptor.format.ui.ExportContextMenuListener;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.util.Pair;

class RecentObjectsPanel extends BaseSearchPanel
{
  private static final long serialVersionUID = 1L;

  private DefaultListModel _model;
  private JList _list;

  public RecentObjectsPanel()
  {
    super(new GridBagLayout());
    init();
  }
  @Override
  public URL getSelectedURL()
  {
    // A selected index of -1 means nothing is selected, so null is returned.
    if (_list.getSelectedIndex() > -1) {
      return (URL)((DefaultListModel)_list.getModel()).getElementAt(_list.getSelectedIndex());
    }
    return null;
  }

  private void init()
  {
    _model = new DefaultListModel();
    _list = new JList(_model);
    _list.setCellRenderer(new URLListRenderer());
    attachOnClick(_list);
    add(new JScrollPane(_list),
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                               GridBagConstraints.BOTH, new Insets(1, 1, 0, 0), 0, 0));

    HelpSystem.getHelpSystem().registerTopic(this, "f1_finddbrecent_html");

    Tracker tracker = RecentObjectsAddin.getTracker();
    Collection collection;
    // Taking the snapshot and attaching the observer under the Tracker's own lock matters because
    // Tracker.addURL holds that same lock while adding and notifying. Each URL added concurrently
    // therefore lands either in the snapshot or in a later URL_ADDED message, never in neither.
    synchronized (tracker) {
      collection = tracker.getRecentURLs();
      tracker.attach(new Observer() {
          public void update(Object source, UpdateMessage message)
          {
            int messageID = message.getMessageID();
            if (messageID == Tracker.URL_ADDED_MESSAGE) {
              addURLs(message.getAddObjects());
            } else if (messageID == Tracker.URL_REMOVED_MESSAGE) {
              removeURLs(message.getRemoveObjects());
            } else if (messageID == Tracker.URL_CHANGED_MESSAGE) {
              updateURLs(message.getModifyObjects());
            }
          }
        });
    }
    // The snapshot goes through the same filtering as live additions, so non-Oracle and duplicate
    // URLs are skipped here too.
    addURLs(collection);
    
  }

  /**
   * Only database URLs that carry an object name and belong to an Oracle connection are kept. A
   * URL already in the model is skipped, and a new one goes to index 0 and becomes selected. For
   * example, with the model [B, A], adding [A, C] leaves the model unchanged for A and then gives
   * [C, B, A] with C selected.
   */
  private void addURLs(Collection<URL> urls)
  {
    for (URL aURL : urls) {
      if (DBURLFormatHelper.isDBURL(aURL) && DBURLFormatHelper.getName(aURL) != null) {
        String connName = DBURLFormatHelper.getConnectionName(aURL);
        if (! Connections.getInstance().isOracle(connName)) {
          continue;
        }        
        boolean addIt = true;
        URL parentURL = null;
        for (int i = 0; i < _model.getSize(); i++) {
          if (((URL)_model.get(i)).equals(aURL)) {
            addIt = false;
          }
        }
        if (addIt) {
          _model.add(0,aURL);
          _list.setSelectedIndex(0);
        }      
      }
    }
  }

  private void removeURLs(Collection<URL> urls)
{
  for (URL url : urls) {
    _model.removeElement(url);
    // The renderer's cached icon for the URL is dropped along with the list entry.
    URLListRenderer.removeIcon(url);
  }
}

private void updateURLs(Collection<Pair<URL, URL>> changedURLs)
  {
    for (Pair<URL, URL> apair : changedURLs) {
      // Replacing at the same index keeps a renamed object in its place in the list; pairs whose
      // old URL is not listed are ignored.
      int index = _model.indexOf(apair.first);
      if (index != -1) {
        _model.remove(index);
        _model.add(index, apair.second);
      }
    }
  }

  protected void attachOnClick(JList list)
  {
    list.addMouseListener(onClick);
  }
  protected MouseListener onClick = new MouseAdapter() {
    public void mouseClicked(MouseEvent e)
    {
      // The second click of a double click is ignored, since the first click with count 1 already
      // acted.
      if (e.getClickCount() == 2) {
        return;
      }
      JList list = (JList)e.getSource();
      int index = list.locationToIndex(e.getPoint());
      list.setSelectedIndex(index);

      if ((e.getButton() == MouseEvent.BUTTON3) || (e.getButton() == MouseEvent.BUTTON2)) {
        Context context = Context.newIdeContext();
        context.setEvent(e);
        updateContext(context);
        // No menu is shown if updateContext put no node into the context.
        if (context.getNode() == null) {
          return;
        }
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.addContextMenuListener(new BasicObjectModifier());
        contextMenu.addContextMenuListener(ExportContextMenuListener.getInstance());
        contextMenu.show(context);
      } else if (e.getButton() == MouseEvent.BUTTON1) {
        final URL selectedURL = getSelectedURL();
        if (selectedURL == null) {
          return;
        }
        DatabaseQueryTask doit =
          new DatabaseQueryTask<Void>(ControlsArb.getString("URLListRenderer.0") +
                                        DBURLFormatHelper.getName(selectedURL),
                                      IRaptorTaskRunMode.TASKVIEWER, false, false) {
            @Override
            protected Void doWork() throws TaskException
            {
              // Navigation is handed to the Swing event thread, so goTo runs there rather than
              // inside doWork.
              SwingUtilities.invokeLater(new Runnable() {
                  public void run()
                  {
                    goTo(selectedURL);
                  }
                });
              return null;
            }

            // The task runs no SQL: getQuery returns an empty string, and getConnectionName
            // supplies the connection taken from the selected URL.
            public String getQuery()
            {
              return "";
            }

            @Override
            public String getConnectionName()
            {
              return DBURLFormatHelper.getConnectionName(selectedURL);
            }
          };
        RaptorTaskManager.getInstance().addTask(doit);
        return;
      }
    }
  };
  
}
