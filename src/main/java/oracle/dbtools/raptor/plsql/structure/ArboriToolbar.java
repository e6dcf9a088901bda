/*
 * Toolbar with a run and a stop button for executing the Arbori script held in an ArboriPanel
 * against the code shown in the outline. Run clears the result tabs, rebuilds the outline tree and
 * starts an ExecWorker. The worker's doInBackground compiles and runs the script off the event
 * thread, and its done() then fills the tabbed pane with either an Error tab or one grid per
 * query, in query order. The running SqlProgram is kept in current, and the stop button's enabled
 * state doubles as the cancel signal. Both are changed under the toolbar's lock, so a Stop pressed
 * during compiling makes the worker exit before running.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.backgroundTask.internal.Messages;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriLanguageSupport;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.SmallSquareButton;
import oracle.javatools.icons.OracleIcons;

public class ArboriToolbar extends JToolBar {
	ArboriPanel context;
	/**
	 * "Stop" button
	 */
	JButton stop;

    public ArboriToolbar(final ArboriPanel context) {
		super();
		this.context=context;
		JButton run = new JButton(OracleIcons.getIcon("run.png"));
        run.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				run();
			}
        });
		add(run);

		// Starts disabled; run enables it, and it is disabled again when a run ends, fails or is
		// stopped.
		stop=new SmallSquareButton(OracleIcons.getIcon("error.png"),Messages.getString("SimpleRaptorTaskUI.4")); //$NON-NLS-1$
    	stop.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("HIT:"+current);
				// Shares the toolbar lock with the worker's publish step: either the worker then
				// sees the button disabled and quits, or this block finds the program and sets its
				// stop flag.
				synchronized (ArboriToolbar.this) {
				if (current!=null) {
					try { current.stop=true; } catch (Throwable t) { /* ignored */ }
				}
				current=null;
				stop.setEnabled(false);
				}
			}
        });
    	add(stop);
    	stop.setEnabled(false);
	}


	/**
	 * The program now running, or null; volatile because Stop and done() write it on the event
	 * thread while the worker reads it.
	 */
	volatile SqlProgram current=null;
    
    static final String sugarcoatError="<html><font color=red>";
    
    /**
     * Load the script in Input, compile and run against the current editor's parse tree.
     * Update "Results".
     * Leaves error messages in "Error" tab on errors.
     */
    protected void run() {
    	// Drops the tabs of the previous run before done() adds new ones.
    	context.tabbedPane.removeAll();
    	
    	stop.setEnabled(true);

    	OutlinePanel gui = (OutlinePanel) OutlineWindow.getInstance().getGUI();
		// Turns every collapse, hide and merge menu item on, then rebuilds the outline from the
		// current editor and collapses and re-expands the root row.
		gui.collapseMenu.switchAllItems(true);
		gui.hideMenu.switchAllItems(true);
		gui.mergeMenu.switchAllItems(true);
		gui.collapseExpand();
		gui.buildNewOutlineTree(gui.getEditor(), true);
		gui.tree.collapseRow(0);
		gui.tree.expandRow(0);
    	
    	
		// The worker needs the outline parser's text; without it Stop is disabled again, and the
		// AssertionError reaches the caller of run because no worker has started.
		if (gui.bkgrParser==null || gui.bkgrParser.text==null) {
			stop.setEnabled(false);
			throw new AssertionError("No active Worksheet or PL/SQL editor? Please also open the Code Outline panel.");
		}
    	new ExecWorker(gui).execute();
   	}
    
    class ExecWorker extends SwingWorker<String,Object> {
    	    		
    	OutlinePanel ctx;
    	Map<String,MaterializedPredicate> predicateVectors;
		LinkedList<String> orderedQueries;
		Throwable ex;
    	
    	public ExecWorker(OutlinePanel ctx) {
    		this.ctx=ctx;    		
    	}

    	/**
    	 * Compile and run the Arbori program in the background
    	 */
		@Override
		public String doInBackground() {
			
			// The inner catch keeps any failure in ex for done(), and the outer one makes sure the
			// method still returns.
			try { try {
				
					Program.debug=false;

					String text = context.code.getText();
					
					// A syntax error already found by the editor's Arbori parser is thrown as is,
					// so done() reports it as an Arbori syntax error without compiling.
					SyntaxError se=((ArboriLanguageSupport)context.code.getLanguageSupport()).parser.error;
					if(se!=null){
						throw se;
					}
					
					SqlProgram prog= new SqlProgram(text);
					synchronized (ArboriToolbar.this) {
						// A Stop pressed before the program was published has disabled the button.
						if (!stop.isEnabled()) return "done";
						current=prog;
					}
					// Lexes the outline parser's text, the same text that is passed to run.
					List<LexerToken> lexLst = LexerToken.parse(ctx.bkgrParser.text);
	    			// The program sees the outline panel, the Arbori panel and the connections
	    			// under these keys.
	    			Map<String,Object> env=new HashMap<String,Object>();
	    			env.put("outlinePanel", ctx);
	    			env.put("arboriPanel", context);  
	    			env.put("connections", Connections.getInstance());  	    			
					predicateVectors = prog.run(ctx.bkgrParser.text, lexLst, new String[]{"program"}, env);
					// A Stop during the run clears current; returning here leaves orderedQueries
					// null, so done() adds no result tabs.
					if (current==null) return "done";

					orderedQueries=prog.querySequence();
				}
				catch (Throwable t) {
					ex=t;
				}
			return "done"; } catch (Throwable t) { return "done"; }
		}

		/**
		 * Show the error, or one result tab per query
		 */
		@Override
		protected void done() {
			
			// A stored failure gives a single Error tab labelled by its type, then resets the stop
			// button and current.
			if (ex!=null) {
					
					if (ex instanceof SyntaxError) {						
							JPanel panel=new JPanel();
							panel.add(new JLabel("<html><font color=red>Arbori syntax error:"));
							panel.add(new JLabel("<html><font color=red>"+ex.getMessage()));
							context.tabbedPane.add("Error", panel);
					}
					else
					if (ex instanceof AssertionError) {
						JPanel panel=new JPanel();
						panel.add(new JLabel("<html><font color=red>AssertionError"));
						panel.add(new JLabel("<html><font color=red>"+ex.getMessage()));
						context.tabbedPane.add("Error", panel);
					} 
					else
					if (ex instanceof ThreadDeath) {
						    JPanel panel=new JPanel();							
						    panel.add(new JLabel("<html><font color=red>Cancelled query"));
						    context.tabbedPane.add("Error", panel);
					}
					else  {
						JPanel panel=new JPanel();							
						panel.add(new JLabel("<html><font color=red>Exception "+ex.getClass().getName()));
						panel.add(new JLabel("<html><font color=red>"+ex.getMessage()));
						context.tabbedPane.add("Error", panel);
						ex.printStackTrace();
					}
					stop.setEnabled(false);
					current=null;
					return;
			}
			
			

		      
			// OK load. Tab for each vector
			try {
				for (final String p:orderedQueries) {

					final MaterializedPredicate result=predicateVectors.get(p);
					
					final ParseNode[][] grid=new ParseNode[result.cardinality()][result.arity()];
					int I=-1;
					for (Tuple t:(Set<Tuple>)(Set)result.getTuples()) {
						I++;						
						for (int j = 0; j < result.arity(); j++) {							
			    				// getAttribute(j) gives the column's name, which then picks that
			    				// attribute's node out of the tuple.
			    				ParseNode cellval=result.getAttribute(t, result.getAttribute(j));
			    				grid[I][j]=cellval;
						}	
					}

					// Built with the outline panel, so clicks on result cells select nodes in the
					// outline tree.
					JTable rs = ArboriGrid.initGrid(ctx);
					DefaultTableModel dtm=new DefaultTableModel() {
						
						public int getRowCount() { return result.cardinality(); }

						public int getColumnCount() { return result.arity(); }

						public String getColumnName( int columnIndex ) { return result.getAttribute(columnIndex); }

						// Every column reports ParseNode, so the ParseNode renderer of ArboriGrid
						// draws all cells.
						public Class<?> getColumnClass( int columnIndex )  { return ParseNode.class; }

						public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }

						public Object getValueAt( int rowIndex, int columnIndex ) {
							return grid[rowIndex][columnIndex];
						}
					};
					
					rs.setModel(dtm);
					JScrollPane scrollRS=new JScrollPane(rs);
					scrollRS.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					scrollRS.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
					// Each tab is titled with its query's name.
					context.tabbedPane.add(p, scrollRS);
				}

				// Reset once all tabs have been added.
				stop.setEnabled(false);
				current=null;
			}
			catch (Exception se) {
				/* ignored */
			}
		}
    }
}
