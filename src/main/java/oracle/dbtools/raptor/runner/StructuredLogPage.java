/*
 * Shows the values of a statement's output-bound parameters in an IDE log page as a master-detail
 * split view. resetContent reads each output parameter's value from the executed CallableStatement
 * into a GridData, and syncModels builds one table model per entry. The left table lists the
 * variable names; choosing a row, or the tab, makes updateActiveTab put that variable's model into
 * the right-hand table. All of these read the shared structuredOutputData list, which resetContent
 * replaces on every run.
 */
package oracle.dbtools.raptor.runner;

import java.awt.Component;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.grid.ColumnAutoSizer;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.Ide;
import oracle.ide.log.AbstractLogPage;
import oracle.jdeveloper.compiler.IdeLog;

public class StructuredLogPage extends AbstractLogPage {

	/**
	 * One entry per output-bound parameter, in parameter order; replaced as a whole by
	 * resetContent.
	 */
	private ArrayList<GridData> structuredOutputData = new ArrayList<GridData>();
	private static StructuredLogPage instance = null;
	private JSplitPane splitPane;
	private JTable parentTbl;
	private JTable childTbl;
	/**
	 * Index-aligned with structuredOutputData: models[i] displays entry i.
	 */
	private TableModel models[];

    /**
     * The first call builds the page and registers it with a new IdeLog, falling back to the
     * default project and workspace when none is active; later calls return that same page.
     */
    public static StructuredLogPage getInstance() {
        if (instance == null) {
            instance = new StructuredLogPage();
            IdeLog ideLog = new IdeLog();
            ideLog.registerAsynchronousLogPage(instance);
            ideLog.setProject(Ide.getActiveProject() != null ? Ide.getActiveProject() : Ide.getDefaultProject());
            ideLog.setWorkspace(Ide.getActiveWorkspace() != null ? Ide.getActiveWorkspace() : Ide.getDefaultWorkspace());
        }

        return instance;
    }

    void resetContent(ParamTableModel model, CallableStatement stmt_) {
        structuredOutputData = new ArrayList<GridData>();
        GridData gridData;
        int paramPos = 0;
        if (model == null) {
            return;
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            gridData = new GridData();
            // Only output-bound parameters get an entry, and paramPos counts just those, so each
            // value is read by its position among output parameters: if rows 0 and 2 are
            // output-bound they are read at positions 1 and 2.
            if (model.getParameter(i).isOutputBound()) {
                try {
                    paramPos++;
                    gridData = model.getParameter(i).getType()
                            .extractValue(stmt_, paramPos);
                } catch (SQLException e) {
                    // When the value cannot be read, the entry becomes a one-cell grid holding the
                    // exception message in red HTML, so the variable still appears in the list.
                    gridData = new GridData();
                    gridData.header = new String[1];
                    gridData.header[0] = "";
                    gridData.data = new ArrayList<Object[]>();
                    Object[] data = new Object[1];
                    gridData.data.add(data);
                    data[0] = "<html><font color=red>" + e.getMessage()
                            + "</font></html>";
                }
                gridData.name = model.getParameter(i).getParamName();
                structuredOutputData.add(gridData);
            }
        }
        syncModels();
        // Reset so that the next selection of any row, even the index shown before, installs the
        // freshly built model.
        lastPos = -1;
        // The tables exist only after getGUI has run; before that only the data and models are
        // rebuilt.
        if (parentTbl != null) {
            ((AbstractTableModel) parentTbl.getModel()).fireTableDataChanged();
            parentTbl.invalidate();
        }
        if (childTbl != null) {
        	// After a run the detail table shows the first variable; with no output variables it
        	// keeps its previous model.
        	if (models.length > 0) {
        		childTbl.setModel(models[0]);
        	}
        	childTbl.invalidate();
        }

    }

    public StructuredLogPage() {
        super("StructuredLogPageId",
                RunnerArb.getString(RunnerArb.OUTPUT_VARIABLES),
                RaptorImagesArb.getIcon("RUNTABLE"), true);
    }
    private int lastPos = -1;
	@Override
	public Component getGUI() {
		// The view is built once; later calls return the same split pane.
		if (splitPane == null) {
			parentTbl = new JTable();
	    parentTbl.setModel(new AbstractTableModel() {

            public int getColumnCount() {
                return 1;
            }

            @Override
            public String getColumnName(int column) {
                return RunnerArb.getString(RunnerArb.COLUMN_VARIABLE);
            }

            public int getRowCount() {
                return structuredOutputData == null ? 0 : structuredOutputData
                        .size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {

                return structuredOutputData.size() == 0 ? "N/A"
                        : structuredOutputData.get(rowIndex).name;
            }
        });
	    ColumnAutoSizer.autoResizeTable(parentTbl, ColumnAutoSizer.AUTO_FIT_OPTIMUM);
	    parentTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    parentTbl.getSelectionModel().addListSelectionListener(
	            new ListSelectionListener() {
	                public void valueChanged(ListSelectionEvent e) {
	                    // Events fired while the selection is still changing are ignored; only the
	                    // settled selection updates the detail table.
	                    if (e.getValueIsAdjusting()) {
	                        return;
	                    }

	                    ListSelectionModel lsm = (ListSelectionModel) e
	                            .getSource();
	                    if (lsm.isSelectionEmpty()) {
	                        // nothing selected
	                    } else {
	                        // Selection, index is selected index.
	                        int selectedRow = lsm.getMinSelectionIndex();
	                        updateActiveTab(selectedRow);

	                    }
	                }
	            });
	   
	    childTbl = new JTable();
	    ColumnAutoSizer.autoResizeTable(childTbl, ColumnAutoSizer.AUTO_FIT_OPTIMUM);
		// Builds models for any data loaded before the view existed.
		syncModels(); // create a table model for each output variable

	    JScrollPane scrollParentPane = new JScrollPane(parentTbl);
	    parentTbl.setFillsViewportHeight(true);

	    JTabbedPane tabbedPane = new JTabbedPane();
	    tabbedPane.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				// The selected tab index is passed as a row number; with the single tab this asks
				// for variable 0.
				updateActiveTab(tabbedPane.getSelectedIndex());
			}
	        
	    });

	    JScrollPane scrollChildPane = new JScrollPane(childTbl);
	    childTbl.setFillsViewportHeight(true);

	    tabbedPane.add(RunnerArb.getString(RunnerArb.VARIABLE_VALUE), scrollChildPane);

	    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollParentPane, tabbedPane);
	    // The left pane starts 150 pixels wide.
	    splitPane.setDividerLocation(150);
	    
	    RaptorTaskAdapter scrollListener = new RaptorTaskAdapter() {

	        @Override
			public void taskFinished(RaptorTaskEvent event) {
				 // select the last row
				 int count = parentTbl.getModel().getRowCount() - 1;
				 if (count != -1) {
				 parentTbl.setRowSelectionInterval(count, count);
				 parentTbl.setColumnSelectionInterval(1, 1);
				 }

			}
	    };
	    List<RaptorTaskAdapter> scrollListeners = new ArrayList<RaptorTaskAdapter>();
	    scrollListeners.add(scrollListener);
		}
	     return splitPane;
	}

	private void syncModels() {
		// Each call replaces every model; each captures its index in pos and reads the current
		// list on every call, so models reflect the latest data but must be rebuilt when the list
		// changes length.
		models = new AbstractTableModel[structuredOutputData.size()];
		int i=0;
		while (i<structuredOutputData.size()) {
			try {

	    final int pos=i;
			models[pos] =  new AbstractTableModel() {

	            @Override
				public int getColumnCount() {
	            	return structuredOutputData.size() == 0 ? 1 : structuredOutputData.get(pos).header.length;
	            }
		
	            @Override
				public String getColumnName(int column) {
	            	return structuredOutputData.size() == 0 ? "N/A" : structuredOutputData.get(pos).header[column];
		         }

	            @Override
				public int getRowCount() {
	                return structuredOutputData.size() == 0 ? 0 : structuredOutputData.get(pos).data.size(); 
	            }
	        	       
	            @Override
				public Object getValueAt(int rowIndex, int columnIndex) {
	            	return structuredOutputData.size() == 0 ? "N/A" : structuredOutputData.get(pos).data.get(rowIndex)[columnIndex];
	            }
			};
			i++;
		     } catch (Exception e) {
				throw new RuntimeException(e);
		     }
		}
	}

	private void updateActiveTab(int selectedRow) {
		   // Rebuilds first so the range check below uses the current number of variables.
		   syncModels(); // make sure the list models are upto date
           // Negative or out-of-range rows, rows without a model and the row already shown are
           // ignored.
           if ((selectedRow >= 0) && (selectedRow != lastPos) && (selectedRow < models.length && models[selectedRow] != null)) {
           	lastPos = selectedRow;
           	childTbl.setModel(models[selectedRow]);
           	childTbl.invalidate();
        }
    }
}
