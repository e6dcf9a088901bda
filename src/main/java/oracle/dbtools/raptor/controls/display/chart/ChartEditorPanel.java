/*
 * Builds the chart editing view: a horizontal split pane with a scrollable property editor on the
 * left and, on the right, either a preview of a graph bound to the property manager or a panel of
 * live query data. The graph comes from the manager and is bound to it, so property changes the
 * manager reports redraw the preview. Live data is fetched through the panel manager context
 * inside background tasks, and swaps made from a task are posted back to the Swing event thread.
 * The property editor reaches the manager, the column lookup and the live-data switch through the
 * package-level methods here.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.IPanelManagerContext;
import oracle.dss.graph.Graph;

@SuppressWarnings("serial")
public class ChartEditorPanel extends JPanel {
    /**
     * Created by the manager in initUI and bound to it; with ChartPropertyManagerImpl, each
     * property change rebuilds this graph from the stored values.
     */
    private Graph graph;
    private GraphPreviewPanel graphPreview;
    /**
     * Non-null only while live data is shown; enableLiveData and reloadLiveData read and replace
     * it both from a background task and from the event thread.
     */
    private DisplayPanel liveDataPanel;
    private PropertyEditorPanel propertyEditor;
    private JSplitPane splitPane;
    private ChartPropertyManager propertyManager;
    private IPanelManagerContext context;

    public ChartEditorPanel(ChartPropertyManager propertyManager, IPanelManagerContext context) {
        // A single cell, so the split pane fills the whole panel.
        super(new GridLayout(1, 1));
        this.propertyManager = propertyManager;
        this.context = context;
        initUI();
    }

    private void initUI() {
        graph = propertyManager.createGraph();
        propertyManager.bindGraph(graph);
        graphPreview = new GraphPreviewPanel(graph);
        // The editor gets this panel so it can call back the package-level methods below.
        propertyEditor = new PropertyEditorPanel(this);
        JScrollPane scrollPane = new JScrollPane(propertyEditor);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Both sides get the same 50x50 floor, which limits how far the divider can squeeze either
        // one.
        Dimension minimumSize = new Dimension(50, 50);
        graphPreview.setMinimumSize(minimumSize);
        scrollPane.setMinimumSize(minimumSize);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, graphPreview);
        splitPane.setOneTouchExpandable(true);
        add(splitPane);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Recentres the divider on every resize, so a position the user dragged is lost
                // whenever the panel changes size.
                splitPane.setDividerLocation(0.5);
            }
        });
    }

    ChartPropertyManager propertyManager() {
        return propertyManager;
    }

    void retrieveAllSQLColumnNames(PropertyChangeListener listener) {
        context.retrieveAllSQLColumnNames(listener);
    }

    /**
     * Turning on runs a modal task that asks the context for a live panel only when none is held
     * yet, and reuses it otherwise. If the context returns null, the editor's live-data check is
     * cleared instead of swapping. Turning off closes and drops the live panel and restores the
     * preview at once on the calling thread.
     */
    void enableLiveData(boolean activate) {
        if (activate) {
            RaptorTask<Void> task = new RaptorTask<Void>(ChartArb.getString("QUERYING_LIVE_DATA"), true, IRaptorTaskRunMode.MODAL) {
                @Override
                protected Void doWork() throws TaskException {
                    if (liveDataPanel == null) {
                        liveDataPanel = context.getLiveDisplayPanel(propertyManager);
                    }
                    // doWork runs in the task, while component changes must be made on the event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (liveDataPanel != null) {
                                splitPane.setRightComponent(liveDataPanel);
                            } else {
                                propertyEditor.clearLiveDataCheck();
                            }
                        }
                    });
                    return null;
                }
            };
            RaptorTaskManager.getInstance().addTask(task);
        } else {
            if (liveDataPanel != null) {
                liveDataPanel.close();
                liveDataPanel = null;
            }
            splitPane.setRightComponent(graphPreview);
        }
    }

    /**
     * Acts only while live data is shown. A task with no GUI fetches a fresh panel, and the event
     * thread swaps it in and closes the old one. If live data was switched off before the swap
     * runs, the new panel is closed instead of shown.
     */
    void reloadLiveData() {
        if (liveDataPanel != null) {
            RaptorTask<Void> task = new RaptorTask<Void>(ChartArb.getString("QUERYING_LIVE_DATA"), true, IRaptorTaskRunMode.NO_GUI) {
                @Override
                protected Void doWork() throws TaskException {
                    // Checked again because live data may have been switched off after the task
                    // was queued.
                    if (liveDataPanel != null) {
                        final DisplayPanel newPanel = context.getLiveDisplayPanel(propertyManager);
                        if (newPanel != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (liveDataPanel == null) {
                                        newPanel.close();
                                        return;
                                    }
                                    liveDataPanel.close();
                                    liveDataPanel = newPanel;
                                    splitPane.setRightComponent(liveDataPanel);
                                }
                            });
                        }
                    }
                    return null;
                }
            };
            RaptorTaskManager.getInstance().addTask(task);
        }
    }

    /**
     * These three methods pass straight through to the property editor.
     */
    public List<String> getSubPanels() {
        return propertyEditor.getSubPanels();
    }

    public String getSubPanelLabel(String subPanelName) {
        return propertyEditor.getSubPanelLabel(subPanelName);
    }

    public void setSelectedSubPanel(String subPanelName) {
        propertyEditor.setSelectedSubPanel(subPanelName);
    }
}
