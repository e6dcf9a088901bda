/*
 * Builds and backs a Swing panel of check boxes for choosing which kinds of database objects a
 * DDLTypes selection includes. It covers a fixed set of kinds plus the extension kinds listed in
 * DDLTypes.extensionTypes. A caller hands a DDLTypes to setDDLType, calls getPanel to lay the
 * boxes out, and later calls getDDLType to copy the ticks back into that same object. The held
 * DDLTypes is the shared state: its show flags decide which boxes appear, its states seed the
 * ticks, and getDDLType writes the results into it. Extension boxes are built once, lazily, by
 * getExtensionPanel and kept in a map keyed by type key.
 */
package oracle.dbtools.raptor.ui.panels;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.ide.util.ResourceUtils;

	/**
	 * setDDLType must run before getPanel or getExtensionPanel, because both read show flags and
	 * states from _ddlTypes without checking it first.
	 */
	public class TypeOptionsPanel extends JPanel {
	
		private static final long serialVersionUID = 1L;
	
		/**
		 * Each fixed-kind box pairs with one setter in getDDLType and one getter in setDDLType.
		 * The boxes exist from construction but get their labels only when getPanel runs.
		 */
		private JCheckBox doTypes = new JCheckBox();
		private JCheckBox doTriggers = new JCheckBox();
	
		private JCheckBox doFunction = new JCheckBox();
		private JCheckBox doOperator = new JCheckBox();
		private JCheckBox doPackSpec = new JCheckBox();
		private JCheckBox doPackBody = new JCheckBox();
		private JCheckBox doProcedure = new JCheckBox();
	
		private JCheckBox doView = new JCheckBox();
		private JCheckBox doSequence = new JCheckBox();
		
		private JCheckBox doConstraints = new JCheckBox();
		private JCheckBox doRefConstraints = new JCheckBox();
		private JCheckBox doIndex = new JCheckBox();
		private JCheckBox doTables = new JCheckBox();
		
		private JCheckBox doDbLink = new JCheckBox();
		private JCheckBox doMatView = new JCheckBox();
		private JCheckBox doSynonymn = new JCheckBox();
		private JCheckBox doMatViewLog = new JCheckBox();
		private JCheckBox doQueue = new JCheckBox();
		private JCheckBox doQueueTable = new JCheckBox();
		
		/**
		 * Master toggle for the fixed boxes. getPanel ticks it whatever the other boxes hold. Its
		 * listener copies its state to every fixed box, shown or hidden, and leaves extension
		 * boxes alone.
		 */
		private JCheckBox checkAll = new JCheckBox();
		private JCheckBox doDirectory = new JCheckBox();
		
		/**
		 * Created inside getExtensionPanel; its listener drives only the boxes held in
		 * extensionCheckBoxes.
		 */
		private JCheckBox extensionAll;
		/**
		 * Maps an extension type key to its box. It holds entries only for keys whose isTypeShown
		 * was true when the extension panel was built, so lookups for any other key return null
		 * and are skipped.
		 */
		private HashMap<String, JCheckBox> extensionCheckBoxes = new HashMap<String, JCheckBox>();
			
		JPanel depPan = new JPanel();
		/**
		 * Stays null until getExtensionPanel first runs; once set, the extension boxes are never
		 * rebuilt.
		 */
		JPanel extPanel;
	
		/**
		 * Set by reference in setDDLType and changed in place by getDDLType, so the caller and
		 * this panel share one object.
		 */
		DDLTypes _ddlTypes;
		/**
		 * Becomes true once at least one extension key is shown. getPanel reads it to decide
		 * whether to add the extension section at all.
		 */
		boolean _isExtensionUsed = false; 

		/**
		 * Copies every fixed box into the held DDLTypes and returns that same instance rather than
		 * a new one. Boxes for hidden kinds still pass on their state, which was set by setDDLType
		 * or by the master toggle.
		 */
		public DDLTypes getDDLType() {
			
			_ddlTypes.setView(doView.isSelected());
			_ddlTypes.setType(doTypes.isSelected());
			_ddlTypes.setTrigger(doTriggers.isSelected());
			_ddlTypes.setTable(doTables.isSelected());
			_ddlTypes.setSequence(doSequence.isSelected());
			_ddlTypes.setProcedure(doProcedure.isSelected());
			_ddlTypes.setPackBody(doPackBody.isSelected());
			_ddlTypes.setPackSpec(doPackSpec.isSelected());
			_ddlTypes.setMatView(doMatView.isSelected());
			_ddlTypes.setIndex(doIndex.isSelected());
			_ddlTypes.setFunction(doFunction.isSelected());
			_ddlTypes.setOperator(doOperator.isSelected());
			_ddlTypes.setDbLink(doDbLink.isSelected());
			_ddlTypes.setConstraint(doConstraints.isSelected());
			_ddlTypes.setRefConstraint(doRefConstraints.isSelected());
			_ddlTypes.setSynonymn(doSynonymn.isSelected());
			_ddlTypes.setMatViewLog(doMatViewLog.isSelected());
			_ddlTypes.setQueue(doQueue.isSelected());
			_ddlTypes.setQueueTable(doQueueTable.isSelected());
			_ddlTypes.setDirectory(doDirectory.isSelected());
			
			// The raw double cast lets the loop take each entry as a String key. Keys with no box,
			// because they were not shown or the extension panel was never built, keep the state
			// the DDLTypes already had.
			for ( String key: (ArrayList<String>) (ArrayList) DDLTypes.extensionTypes ) {
				JCheckBox checkBox = extensionCheckBoxes.get(key);
				if ( checkBox != null ) {
					_ddlTypes.setTypeState( key, checkBox.isSelected() );
				}
			}
			
			return _ddlTypes;
		}
	
		/**
		 * Stores the given object and pushes each of its getter values onto the matching fixed
		 * box. This covers hidden kinds too, so getDDLType hands those values back unchanged
		 * unless the master toggle altered them.
		 */
		public void setDDLType(DDLTypes ddlTypes) {
			
			_ddlTypes = ddlTypes;
			
			doView.setSelected(_ddlTypes.getView());
			doTypes.setSelected(_ddlTypes.getType());
			doTriggers.setSelected(_ddlTypes.getTrigger());
			doTables.setSelected(_ddlTypes.getTable());
			doSequence.setSelected(_ddlTypes.getSequence());
			doProcedure.setSelected(_ddlTypes.getProcedure());							
			doPackBody.setSelected(_ddlTypes.getPackBody());
			doPackSpec.setSelected(_ddlTypes.getPackSpec());
			doMatView.setSelected(_ddlTypes.getMatView());
			doIndex.setSelected(_ddlTypes.getIndex());
			doFunction.setSelected(_ddlTypes.getFunction());
			doOperator.setSelected(_ddlTypes.getOperator());
			doDbLink.setSelected(_ddlTypes.getDbLink());
			doConstraints.setSelected(_ddlTypes.getConstraint());
			doRefConstraints.setSelected(_ddlTypes.getRefConstraint());
			doSynonymn.setSelected(_ddlTypes.getSynonymn());
			doMatViewLog.setSelected(_ddlTypes.getMatViewLog());
			doQueue.setSelected(_ddlTypes.getQueue());
			doQueueTable.setSelected(_ddlTypes.getQueueTable());
			doDirectory.setSelected(_ddlTypes.getDirectory());
			
			// Extension check boxes exist only after getExtensionPanel has run, so calling this
			// before getPanel sets no extension boxes here; getExtensionPanel then ticks them from
			// the same state.
			for ( String key: (ArrayList<String>) (ArrayList) DDLTypes.extensionTypes ) {
				JCheckBox checkBox = extensionCheckBoxes.get(key);
				if ( checkBox != null ) {
					checkBox.setSelected( _ddlTypes.getTypeState(key) );
				}
			}
					 			
		}

		/**
		 * Create the CheckOption panel
		 */
		public JPanel getPanel() {
			
			// Labels come from resource keys through resButton. Most keys are looked up in
			// UiResources; the package body label comes from ExportWizArb.
			ResourceUtils.resButton(doTypes, UiResources.getString("TYPE"));
			ResourceUtils.resButton(doTriggers, UiResources.getString("TRIG"));
			
			ResourceUtils.resButton(doFunction, UiResources.getString("FUN"));
			ResourceUtils.resButton(doOperator, UiResources.getString("OPER"));
			
			ResourceUtils.resButton(doPackSpec, UiResources.getString("PACKS"));
			ResourceUtils.resButton(doPackBody, ExportWizArb.getString("PACKB"));
			ResourceUtils.resButton(doProcedure, UiResources.getString("PROC"));
		
			ResourceUtils.resButton(doView, UiResources.getString("VIEW"));
			ResourceUtils.resButton(doSequence, UiResources.getString("SEQ"));
		
			ResourceUtils.resButton(doConstraints, UiResources.getString("CONS"));
			ResourceUtils.resButton(doRefConstraints,UiResources.getString("REF_CONS"));
			ResourceUtils.resButton(doIndex, UiResources.getString("IND"));
			
			ResourceUtils.resButton(doTables, UiResources.getString("TAB"));
			ResourceUtils.resButton(doDbLink, UiResources.getString("DB_LINK"));
			ResourceUtils.resButton(doMatView, UiResources.getString("MAT_VIEW"));
			ResourceUtils.resButton(doSynonymn, UiResources.getString("SYN"));
			
			ResourceUtils.resButton(doMatViewLog, UiResources.getString("MAT_VIEW_LOG"));
			ResourceUtils.resButton(doQueue, UiResources.getString("QUEUE"));
			ResourceUtils.resButton(doQueueTable, UiResources.getString("QUEUE_TABLE"));
			ResourceUtils.resButton(doDirectory, UiResources.getString("DIRECTORY"));
			
			// Ticked at build time regardless of the individual states, so the first click on it
			// clears every fixed box.
			checkAll.setSelected(true);
			
			checkAll.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					
					// Each fixed box receives the master's new state; the extension boxes are
					// handled separately by extensionAll.
					doView.setSelected(checkAll.isSelected());
					doTypes.setSelected(checkAll.isSelected());
					doTables.setSelected(checkAll.isSelected());
					doSequence.setSelected(checkAll.isSelected());
					doProcedure.setSelected(checkAll.isSelected());							
					doPackBody.setSelected(checkAll.isSelected());
					doPackSpec.setSelected(checkAll.isSelected());
					doMatView.setSelected(checkAll.isSelected());
					doFunction.setSelected(checkAll.isSelected());
					doOperator.setSelected(checkAll.isSelected());
					doDbLink.setSelected(checkAll.isSelected());
					doSynonymn.setSelected(checkAll.isSelected());
					doMatViewLog.setSelected(checkAll.isSelected());
					doQueue.setSelected(checkAll.isSelected());
					doQueueTable.setSelected(checkAll.isSelected());
					doTriggers.setSelected(checkAll.isSelected());
					doConstraints.setSelected(checkAll.isSelected());
					doRefConstraints.setSelected(checkAll.isSelected());
					doIndex.setSelected(checkAll.isSelected());
					doTables.setSelected(checkAll.isSelected());
					doDirectory.setSelected(checkAll.isSelected());
				}		
			});
			
			// Accessible names are set from the same resource keys as the visible labels, so
			// screen readers announce each box by its kind.
			ResourceUtils.resButton(checkAll, UiResources.getString("TOGGLE"));
			checkAll.getAccessibleContext().setAccessibleName(UiResources.getString("TOGGLE"));
			doMatViewLog.getAccessibleContext().setAccessibleName(UiResources.getString("MAT_VIEW_LOG"));
			doDbLink.getAccessibleContext().setAccessibleName(UiResources.getString("DB_LINK"));
			doSynonymn.getAccessibleContext().setAccessibleName(UiResources.getString("SYN"));
			doMatView.getAccessibleContext().setAccessibleName(UiResources.getString("MAT_VIEW"));
			doConstraints.getAccessibleContext().setAccessibleName(UiResources.getString("CONS"));
			doRefConstraints.getAccessibleContext().setAccessibleName(UiResources.getString("REF_CONS"));
			doIndex.getAccessibleContext().setAccessibleName(UiResources.getString("IND"));
			doTypes.getAccessibleContext().setAccessibleName(UiResources.getString("TYPE"));
			doTables.getAccessibleContext().setAccessibleName(UiResources.getString("TAB"));
			doProcedure.getAccessibleContext().setAccessibleName(UiResources.getString("PROC"));
			doSequence.getAccessibleContext().setAccessibleName(UiResources.getString("SEQ"));
			doPackBody.getAccessibleContext().setAccessibleName(UiResources.getString("PACKB"));
			doPackSpec.getAccessibleContext().setAccessibleName(UiResources.getString("PACKS"));
			doFunction.getAccessibleContext().setAccessibleName(UiResources.getString("FUN"));
			doOperator.getAccessibleContext().setAccessibleName(UiResources.getString("OPER"));
			doView.getAccessibleContext().setAccessibleName(ExportWizArb.getString("VIEW"));
			doTriggers.getAccessibleContext().setAccessibleName(UiResources.getString("TRIG"));
			doQueue.getAccessibleContext().setAccessibleName(UiResources.getString("QUEUE"));
			doQueueTable.getAccessibleContext().setAccessibleName(UiResources.getString("QUEUE_TABLE"));
			doDirectory.getAccessibleContext().setAccessibleName(UiResources.getString("DIRECTORY"));
			
			//START CHECKBOXES
			JPanel customoptions = new JPanel();
			// The grid puts the master toggle at column 0, row 0. Below it sit three columns of
			// fixed boxes, each filled downward from row 1.
			customoptions.setLayout(new GridBagLayout());
			customoptions.add(checkAll, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
			
			int col = 0;
			int row = 0;
			
			// Row is pre-incremented only when a box is added, so hidden kinds leave no gap. If
			// tables are hidden but views and indexes are shown, views land at row 1 and indexes
			// at row 2.
			if ( _ddlTypes.getShowTable() ) 		customoptions.add(doTables, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			if ( _ddlTypes.getShowView() )  		customoptions.add(doView, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));			
			if ( _ddlTypes.getShowIndex() )  		customoptions.add(doIndex, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowTrigger() )  		customoptions.add(doTriggers, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowConstraint() )  	customoptions.add(doConstraints, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowRefConstraint() )  customoptions.add(doRefConstraints, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowMatView() ) 		customoptions.add(doMatView, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));			
			if ( _ddlTypes.getShowMatViewLog() ) 	customoptions.add(doMatViewLog, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			
			
			// The next column restarts row at 0, so its first shown box also lands at row 1, level
			// with the top of column 0.
			col++;
			row = 0;
			
			if ( _ddlTypes.getShowType() ) customoptions.add(doTypes,	LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowSequence() ) customoptions.add(doSequence, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowSynonymn() ) customoptions.add(doSynonymn, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowDbLink() ) customoptions.add(doDbLink, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowQueue() ) customoptions.add(doQueue, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowQueueTable() ) customoptions.add(doQueueTable, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowDirectory() ) customoptions.add(doDirectory, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			
			col++;
			row = 0;
			
			if ( _ddlTypes.getShowPackSpec() ) customoptions.add(doPackSpec, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowPackBody() ) customoptions.add(doPackBody, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowProcedure() ) customoptions.add(doProcedure, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			if ( _ddlTypes.getShowFunction() ) customoptions.add(doFunction, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
			// Operator is the only fixed box given Spring.XY, and it is the last one added to the
			// grid.
			if ( _ddlTypes.getShowOperator() ) customoptions.add(doOperator, LayoutControl.GBC.gbc(col, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X,LayoutControl.GBC.Spring.XY));
			
			JPanel customoptions_panel = new JPanel(new GridBagLayout());
			// The fixed boxes go into a titled sub-panel at row 0 of the outer grid. Row 1 is kept
			// for the optional extension section.
			customoptions_panel.add(LayoutControl.GBC.createTitledSubPanel(UiResources.getString("OBJ_TITLE"), customoptions), LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.TITLED_SUB_PANEL, LayoutControl.GBC.Fill.X));
			
			
			// This call must come before the _isExtensionUsed test because it sets that flag. Its
			// return value is not needed here, since it is also stored in extPanel.
			getExtensionPanel();
			
			if ( _isExtensionUsed ) {
				// The extension boxes are wrapped in a borderless scroll pane, so a long list of
				// extension kinds scrolls instead of growing the dialog without limit.
				JScrollPane extensionScrollPane = new JScrollPane(extPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				extensionScrollPane.setBorder(new EmptyBorder(0,0,0,0));				
			
				customoptions_panel.add(LayoutControl.GBC.createTitledSubPanel(UiResources.getString("EXT_OBJ_TITLE"), extensionScrollPane), LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.TITLED_SUB_PANEL, LayoutControl.GBC.Fill.X));
			}
			
			return customoptions_panel;		
		}
		
		
		/**
		 * Builds the extension grid on the first call and returns the cached panel on every later
		 * call. State changes after that first build reach the boxes only through the map loop in
		 * setDDLType.
		 */
		public JPanel getExtensionPanel() {
			
			if ( extPanel == null ) {
			
				int col 		= 0;
				// Row starts at 1 because extensionAll takes row 0, column 0.
				int row         = 1; 
			
				extensionAll = new JCheckBox();
				
				// Starts unticked, independent of the boxes it controls. The first click therefore
				// ticks every extension box.
				extensionAll.setSelected(false);
				extensionAll.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {	
						// Iterates the map rather than the key list, so it touches only boxes that
						// were actually created.
						Collection<JCheckBox> values = extensionCheckBoxes.values();
						for ( JCheckBox checkBox: values) 
							checkBox.setSelected(extensionAll.isSelected());
					}		
				});
					
				ResourceUtils.resButton(extensionAll, UiResources.getString("TOGGLE2"));
				extensionAll.getAccessibleContext().setAccessibleName(UiResources.getString("TOGGLE2"));
			
				extPanel = new JPanel();
				extPanel.setLayout(new GridBagLayout());
				extPanel.add(extensionAll, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
			
				for ( String key: (ArrayList<String>) (ArrayList) DDLTypes.extensionTypes ) {
			
					// Only shown keys get a box and enter the map. If no key is shown, the panel
					// holds just the toggle and _isExtensionUsed stays false.
					if ( _ddlTypes.isTypeShown(key) ) {
						_isExtensionUsed = true;
					
						JCheckBox checkBox = new JCheckBox();
						// The initial tick comes from the DDLTypes state. This is what sets
						// extension boxes when setDDLType ran before the panel existed.
						checkBox.setSelected( _ddlTypes.getTypeState(key) );
						ResourceUtils.resButton(checkBox, _ddlTypes.getTypeLabel(key));
						checkBox.getAccessibleContext().setAccessibleName(_ddlTypes.getTypeLabel(key));
						extensionCheckBoxes.put(key, checkBox);
						// The first column uses the label-to-control inset; the second and third
						// columns use the control-to-control inset plus Spring.XY.
						if ( col == 0 )
							extPanel.add(checkBox, LayoutControl.GBC.gbc(col++, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
						else 
							extPanel.add(checkBox, LayoutControl.GBC.gbc(col++, row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.XY) );

						// three extension check boxes per row
						if ( col == 3 ) {
							// With four shown keys, the boxes land at columns 0, 1 and 2 of row 1,
							// then at column 0 of row 2.
							col = 0;
							row++;
						} 			
					}			
				}	
			}
			// Returns the same panel instance on each call, so adding it to a second container
			// moves it out of the first.
			return extPanel;
		}	
	
	}
