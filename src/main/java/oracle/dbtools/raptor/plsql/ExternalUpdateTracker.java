/*
 * Notices when an open database source node's LAST_MODIFIED timestamp changes and reloads its
 * editor buffer. Opening a node records its timestamp by URL and attaches this object as observer;
 * closing detaches it and forgets the timestamp. Each STRUCTURE_CHANGED update from a tracked node
 * compares the current timestamp with the recorded one and queues the node when they differ. It
 * then restarts a one-shot 200 ms timer, so a burst of updates is handled once. When the timer
 * fires, the queued nodes are sorted into silent reverts, reverts the user confirms, and nodes
 * that cannot be reloaded now.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;

import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controls.checkboxlist.CheckBoxListModel;
import oracle.ide.dialogs.SelectFilesPanel;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;
import oracle.ide.performance.PerformanceLogger;
import oracle.ide.resource.IdeArb;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.SwingClosure;
import oracle.sql.TIMESTAMP;

public class ExternalUpdateTracker
  extends NodeListener
  implements Observer
{
  private static final Logger LOGGER = Logger.getLogger(ExternalUpdateTracker.class.getName());
  /**
   * Last known timestamp per node URL in external form; a node with no entry is not watched for
   * changes.
   */
  private Map<String, TIMESTAMP> m_timestamps = new HashMap();
  /**
   * Nodes waiting for the timer, kept without duplicates and guarded by synchronizing on the list
   * itself.
   */
  private List<DatabaseSourceNode> m_changedNodes = new ArrayList();
  
  /**
   * Fires once, 200 ms after the last restart; setRepeats(false) in the constructor keeps it from
   * firing again.
   */
  private Timer m_timer = new Timer(200, new ActionListener()
  {
    public void actionPerformed(ActionEvent event) {
      ExternalUpdateTracker.this.handleChangedNodes();
    }
  });
  
  public ExternalUpdateTracker() {
    m_timer.setRepeats(false);
  }
  
  /**
   * Null when the node has no LAST_MODIFIED property or the property is not a TIMESTAMP.
   */
  private static TIMESTAMP getTimestamp(DatabaseSourceNode source) {
    Object value = source.getProperty("LAST_MODIFIED");
    return value instanceof TIMESTAMP ? (TIMESTAMP)value : null;
  }
  
  private TIMESTAMP getTimestamp(URL url) {
    String key = url.toExternalForm();
    return m_timestamps.get(key);
  }
  
  /**
   * A null value removes the entry, which stops change detection for that URL.
   */
  private void updateTimestamp(URL url, TIMESTAMP value) {
    String key = url.toExternalForm();
    if (value != null) {
      m_timestamps.put(key, value);
    } else {
      m_timestamps.remove(key);
    }
  }
  
  private void clearTimestamp(DatabaseSourceNode source) {
    String key = source.getURL().toExternalForm();
    m_timestamps.remove(key);
  }
  
  public void nodeOpened(NodeEvent event) {
    DatabaseSourceNode source = (DatabaseSourceNode)event.getNode();
    // The timestamp is recorded before attaching, so the first update already has a value to
    // compare against.
    updateTimestamp(source.getURL(), getTimestamp(source));
    source.attach(this);
  }
  
  public void nodeClosed(NodeEvent event) {
    DatabaseSourceNode source = (DatabaseSourceNode)event.getNode();
    source.detach(this);
    clearTimestamp(source);
  }
  
  public void nodeSaved(NodeEvent event)
  {
    super.nodeSaved(event);
  }
  
  public void nodeReverted(NodeEvent event) {
    super.nodeReverted(event);
  }
  
  public void update(Object source, UpdateMessage message) {
    if ((message.getMessageID() == UpdateMessage.STRUCTURE_CHANGED) && ((source instanceof DatabaseSourceNode))) {
      DatabaseSourceNode node = (DatabaseSourceNode)source;
      TIMESTAMP knownTimestamp = getTimestamp(node.getURL());
      // Nodes opened without a timestamp are ignored.
      if (knownTimestamp != null) {
        if (!knownTimestamp.equals(getTimestamp(node)))
        {
          // The stored timestamp is replaced before queuing, so later updates do not queue the
          // same change again.
          updateTimestamp(node.getURL(), getTimestamp(node));
          synchronized (m_changedNodes) {
            if (!m_changedNodes.contains(node)) {
              m_changedNodes.add(node);
            }
          }
        }
        // Restarted even when nothing changed; handleChangedNodes then returns early on an empty
        // queue.
        m_timer.restart();
      }
    }
  }
  
  private void handleChangedNodes()
  {
    // Copies and clears the queue under its lock, then reloads outside it, so updates can still
    // queue nodes while the reload runs.
    ArrayList<DatabaseSourceNode> nodes = new ArrayList();
    synchronized (m_changedNodes) {
      if (m_changedNodes.isEmpty()) {
        return;
      }
      nodes.addAll(m_changedNodes);
      m_changedNodes.clear();
    }
    ExternalUpdateTracker.reloadBuffers(nodes);
  }
  
  /**
   * Flags for reloadBuffers. SILENT_RELOAD lets clean nodes revert without asking,
   * RELOAD_PROMPTED_IF_DIRTY asks before reverting dirty nodes, and
   * INFORM_WHEN_NONE_NEED_RELOADING shows a message when no node qualifies.
   */
  private static enum ReloadMode {
    SILENT_RELOAD, RELOAD_PROMPTED_IF_DIRTY, 
    
    INFORM_WHEN_NONE_NEED_RELOADING;
    

    private ReloadMode() {}
  }
  
  private static void reloadBuffers(Collection<DatabaseSourceNode> nodes) {
    if (nodes != null) {
      // With both flags, dirty nodes are confirmed and clean ones reverted silently.
      reloadBuffers(nodes, EnumSet.of(
        ReloadMode.RELOAD_PROMPTED_IF_DIRTY, ReloadMode.SILENT_RELOAD));
    }
  }
  

  private static void reloadBuffers(Collection<DatabaseSourceNode> nodes, Set<ReloadMode> reloadFlags)
  {
    ArrayList<DatabaseSourceNode> autoReloadNodes = new ArrayList();
    ArrayList<DatabaseSourceNode> promptedReloadNodes = new ArrayList();
    int count = 0;
    PerformanceLogger.get().startTiming("NodeUtil.reloadBuffers");
    try {
      for (DatabaseSourceNode file : nodes)
      {
        // Closed nodes are skipped and not counted; open ones marked NON_RELOADABLE are counted
        // but left alone.
        if ((file != null) && (file.isOpen()))
        {
          count++;
          LOGGER.fine("Checking open node: " + file.getLongLabel());
          boolean isReadOnly = file.isReadOnly();
          if (file.getAttributes().isSet(ElementAttributes.NON_RELOADABLE)) {
            continue;
          }
          // A node needs confirmation when it is dirty and prompting is requested, or whenever
          // silent reload is not allowed. With both flags set, a dirty node is prompted and a
          // clean one is reverted.
          if (((file.isDirty()) && (reloadFlags.contains(ReloadMode.RELOAD_PROMPTED_IF_DIRTY))) || 
            (!reloadFlags.contains(ReloadMode.SILENT_RELOAD))) {
            promptedReloadNodes.add(file);
          } else {
            autoReloadNodes.add(file);
          }
        }
      }
      performReload(autoReloadNodes, promptedReloadNodes, reloadFlags);
    } finally {
      // Timing stops in finally, so it ends even if a check throws.
      PerformanceLogger.get().stopTiming("NodeUtil.reloadBuffers", "Checked " + count + " open nodes", 500);
    }
  }
  
  private static void performReload(final ArrayList<DatabaseSourceNode> autoReloadNodes, final ArrayList<DatabaseSourceNode> promptedReloadNodes, final Set<ReloadMode> reloadFlags)
  {
    SwingClosure c = new SwingClosure(true)
    {
      protected void runImpl() throws Exception
      {
        // The informational message appears only when nothing qualifies and the flags ask for it;
        // the one caller here never passes that flag.
        if ((promptedReloadNodes.size() == 0) && 
          (autoReloadNodes.size() == 0) && 
          (reloadFlags.contains(ReloadMode.INFORM_WHEN_NONE_NEED_RELOADING))) {
          String title = IdeArb.getString(257);
          String info = IdeArb.getString(258);
          JOptionPane.showMessageDialog(Ide.getMainWindow(), info, title, 
            1);
          return;
        }
        
        ArrayList<DatabaseSourceNode> problemNodes = new ArrayList();
        // While a command transaction is active, every node is treated as a problem and nothing is
        // reverted.
        if (CommandProcessor.getInstance().isTransactionActive())
        {
          problemNodes.addAll(promptedReloadNodes);
          promptedReloadNodes.clear();
          problemNodes.addAll(autoReloadNodes);
          autoReloadNodes.clear();
        } else {
          // Otherwise only nodes that report a read or write lock move to the problem list,
          // removed through the iterator so the list is not changed behind the loop.
          for (Iterator<DatabaseSourceNode> iter = autoReloadNodes.iterator(); iter.hasNext();) {
            DatabaseSourceNode file = iter.next();
            if (file.isReadOrWriteLockedOverride()) {
              problemNodes.add(file);
              iter.remove();
            }
          }
          for (Iterator<DatabaseSourceNode> iter = promptedReloadNodes.iterator(); iter.hasNext();) {
            DatabaseSourceNode file = iter.next();
            if (file.isReadOrWriteLockedOverride()) {
              problemNodes.add(file);
              iter.remove();
            }
          }
        }
        
        ExternalUpdateTracker.autoReload(autoReloadNodes);
        
        ExternalUpdateTracker.promptedReload(promptedReloadNodes);
        
        ExternalUpdateTracker.problemReload(problemNodes);
      }
    };
    try {
      // Exceptions from the closure are printed, not passed to the caller.
      c.run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private static void autoReload(ArrayList<DatabaseSourceNode> autoReloadNodes) {
    for (Node file : autoReloadNodes) {
      tryRevert(file);
    }
  }
  
  private static void promptedReload(ArrayList<DatabaseSourceNode> promptedReloadNodes) {
    CheckBoxListModel model = new CheckBoxListModel();
    for (DatabaseSourceNode file : promptedReloadNodes) {
      model.addElement(file, file.getIcon(), true, true, URLFileSystem.getPlatformPathName(file.getURL()));
    }
    int count = model.getSize();
    
    String title = IdeArb.getString(257);
    String label = IdeArb.getString(221);
    // The dialog is shown only when there is something to confirm, and nodes are reverted only
    // when it returns 0; its message names the first node.
    if ((count > 0) && (0 == SelectFilesPanel.showDialog(title,
      IdeArb.format(218, new Object[] { model.findTextForElement(0) }), label, model, true, 0, 
      "f1_idedexternallymodifiedfiles_html")))
    {
      // Walks from the last row to the first, reverting each checked node.
      for (int i = count - 1; i >= 0; i--) {
        if (model.isElementSelected(i)) {
          DatabaseSourceNode file = (DatabaseSourceNode)model.getUserObjectAt(i);
          tryRevert(file);
        }
      }
    }
  }
  
  /**
   * Failures are logged rather than thrown, so one failing node does not stop the rest.
   */
  private static void tryRevert(Node file) {
    try {
      file.revert();
    } catch (Exception e) {
      LOGGER.severe(e.getLocalizedMessage());
    }
  }
  
  /**
   * Lists the nodes that could not be reloaded in an error dialog, with text above and below; an
   * empty list shows nothing.
   */
  private static void problemReload(ArrayList<DatabaseSourceNode> problemNodes) {
    if (!problemNodes.isEmpty()) {
      IdeMainWindow mainWindow = Ide.getMainWindow();
      JComponent label = createLabel(IdeArb.getString(489));
      
      JList<?> list = createList(problemNodes, 8);
      

      JComponent info = createLabel(IdeArb.getString(490));
      
      JPanel panel = new JPanel(new BorderLayout(10, 10));
      panel.add(label, "North");
      panel.add(new JScrollPane(list), "Center");
      panel.add(info, "South");
      
      String title = IdeArb.getString(491);
      String helpID = "f1_idedexternallymodifiedfilesproblem_html";
      MessageDialog.error(mainWindow, panel, title, helpID);
    }
  }
  
  /**
   * A wrapping, read-only text area using the look-and-feel label colours, so long messages wrap
   * at about 60 columns.
   */
  private static JComponent createLabel(String text) {
    JTextArea area = new JTextArea(text, 0, 60);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setBorder(null);
    area.setEditable(false);
    area.setOpaque(false);
    area.setForeground(UIManager.getColor("Label.foreground"));
    area.setBackground(UIManager.getColor("Label.background"));
    return area;
  }
  
  private static JList<?> createList(ArrayList<DatabaseSourceNode> problemNodes, int visibleRowCount)
  {
    JList<Object> list = new JList(problemNodes.toArray());
    list.setVisibleRowCount(visibleRowCount);
    DefaultListCellRenderer renderer = new DefaultListCellRenderer()
    {

      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // Each row shows the node's short label followed by its parent folder in parentheses.
        Node node = (Node)value;
        String folder = URLFileSystem.getPlatformPathName(URLFileSystem.getParent(node.getURL()));
        value = 
          node.getShortLabel() + " (" + folder + ")";
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
    };
    list.setCellRenderer(renderer);
    return list;
  }
}
