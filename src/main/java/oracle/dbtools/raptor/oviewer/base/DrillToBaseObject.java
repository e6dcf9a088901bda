/*
 * Adds a grid context-menu entry that drills from a result row to the database object it refers
 * to, and opens that object when the entry is chosen. A single shared instance builds one IDE
 * action. Each time the menu is shown, the row under the mouse is mapped to its model index and
 * its DrillObject is read from the model's drill list. When the object type can be opened, that
 * DrillObject is stored on the action, and handleEvent reads it back, so the menu must be shown
 * before the command runs.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenuItem;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.controls.display.DrillObject;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/**
 * ResultSetTable DrillToBaseObject action and context menu item.
 */
public class DrillToBaseObject extends GridContextMenuItem {
	/**
	 * Lazily created by getInstance; the constructor is private, so the menu item and its action
	 * are shared.
	 */
	private static DrillToBaseObject _instance = null;

	private static String _drillCmdName = "TABLE_DRILL_TO";
	/**
	 * Resolved once per class load and compared in handleEvent to recognise this item's action.
	 */
	private static int _drillCmdId = Ide.findOrCreateCmdID(_drillCmdName);
	private IdeAction _action = null;
    /**
     * Action property key under which the row's DrillObject is kept between showing the menu and
     * handling the command.
     */
    private static final String URL = "DRILL_RO_URL";
	
	private DrillToBaseObject() {
		initAction();
	}
	
	private void initAction() {
		if(_action == null) {
			_action = createAction(_drillCmdId, oracle.dbtools.raptor.oviewer.Messages.getString("RSTableDrillToBaseObject.2"), null);
		}
	}
	
	public static DrillToBaseObject getInstance() {
		if(_instance == null) {
			_instance = new DrillToBaseObject();
		}
		
		return _instance;
	}
	
	@Override
	protected boolean canShow(ContextMenu menu) {
		// tables only
		if(_table != null) {
			return true;
		} else {
			return false;
		}
	}

	
	@Override
	protected void createAndShowMenu(ContextMenu menu) {
		try {
			if (_table != null) {
				int rowAt = _table.rowAtPoint(((MouseEvent) menu
						.getContext().getEvent()).getPoint());

				// The row is looked up by its model index, not its view index, so the drill list
				// still lines up when the grid is sorted or filtered.
				int row = _table.convertRowIndexToModel(rowAt);
				if (row >= 0) {
					if (_table.getModel() instanceof ResultSetTableModel) {

						List<?> urls = ((ResultSetTableModel) _table
								.getModel()).getDrillUrls();
						if (urls.size() > row) {
							DrillObject dOb = (DrillObject) urls.get(row);
							URL url = dOb.getUrl();
							// offer the drill only for object types that can be opened
							String baseType = DBURLFormatHelper.getBaseType(url);
							// Matching is by substring, so a base type of "JAVA SOURCE" is
							// excluded by the "JAVA" test and gets no menu item.
							if ( !baseType.contains("JAVA") &&
								 !baseType.contains("LOB") &&
								 !baseType.contains("INDEX PARTITION") &&
                                        !baseType.contains("TABLE PARTITION") &&
								 !baseType.contains("CLUSTER") &&
								 !baseType.contains("CONSUMER GROUP") &&
								 !baseType.contains("CONTEXT") &&
								 !baseType.contains("DIRECTORY") &&
								 !baseType.contains("EDITION") &&
								 !baseType.contains("EVALUATION CONTEXT") &&
								 !baseType.contains("XML SCHEMA") &&
								 !baseType.contains("WINDOW GROUP") &&
								 !baseType.contains("WINDOW") &&
								 !baseType.contains("JOB") &&
								 !baseType.contains("JOB CLASS") &&
								 !baseType.contains("LIBRARY") &&
								 !baseType.contains("OPERATOR") &&
								 !baseType.contains("PROGRAM") &&
								 !baseType.contains("RULE") &&
								 !baseType.contains("RULE SET") &&
								 !baseType.contains("SCHEDULE") &&
								 !baseType.contains("INDEXTYPE") &&
								 !baseType.contains("TABLE SUBPARTITION")
							    )
							{
								JMenuItem drillBaseObject = menu
										.createMenuItem(_action);
								drillBaseObject.setText(MessageFormat.format(oracle.dbtools.raptor.oviewer.Messages.getString("RSTableDrillToBaseObject.3"), DBURLFormatHelper.getName(url)));
								// Overwrites the DrillObject from any earlier menu display;
								// handleEvent uses whichever was stored last.
								_action.putValue(URL, dOb);
								menu.add(drillBaseObject);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.warn(DrillToBaseObject.class, e);
		}
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		
		if(action.getCommandId() == _drillCmdId) {
			DrillObject drillOb = (DrillObject) action.getValue(URL);
			URL url = drillOb.getUrl();
			// PL/SQL units open at a position taken from the stored row, so a row of "12" opens at
			// 13, column 0. If parsing or opening throws, control falls through to the general
			// lookup below.
			if(DBURLFormatHelper.getBaseType(url).contains("PACKAGE") || DBURLFormatHelper.getBaseType(url).equals("PROCEDURE") ||
					DBURLFormatHelper.getBaseType(url).equals("FUNCTION")) {
				try {
					int row = Integer.parseInt(drillOb.getRow());
					NavSelectionListener.getInstance().open(url, row+1, 0);
					return true;
				} catch (Exception e) {}
			}
			IdentifierDefinitionLookup.goTo(url, false);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean update(IdeAction action, Context context) {
		return true;
	}

}
