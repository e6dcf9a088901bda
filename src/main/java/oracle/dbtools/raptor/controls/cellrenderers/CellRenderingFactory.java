/*
 * Routes table cell rendering to pluggable renderers and text providers, keyed by the exact class
 * of the cell value. Each class holds a Stack, but the loops use its iterator, which runs from the
 * earliest registration. So the first registered handler is tried first, and the first non-null
 * result wins. A handler that throws is logged and skipped. A value with no handler, or a null
 * value, yields null.
 */
package oracle.dbtools.raptor.controls.cellrenderers;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import oracle.sql.CHAR;

public class CellRenderingFactory {
	/**
	 * Lookups use value.getClass(), so a subclass does not match handlers registered for its
	 * parent.
	 */
	private static Map<Class<?>, Stack<ICellDisplayValue>> displayValuers = new HashMap<Class<?>, Stack<ICellDisplayValue>>();
	private static Map<Class<?>, Stack<TableCellRenderer>> renderers = new HashMap<Class<?>, Stack<TableCellRenderer>>();
	
	static {
		registerCellRenderer(CHAR.class, new GaugeTableCellRenderer());
		registerCellRenderer(CHAR.class, new LinkCellRenderer());
	}

	/**
	 * An ICellRenderer implements both interfaces, so it lands in both maps.
	 */
	public static void registerCellRenderer(Class<?> clazz, ICellRenderer renderer) {
		if (renderer instanceof TableCellRenderer) {
			registerCellRenderer(clazz, (TableCellRenderer)renderer);
		}
		if (renderer instanceof ICellDisplayValue ) {
			registerCellRenderer(clazz, (ICellDisplayValue)renderer);
		}
	}
	
	public static void registerCellRenderer(Class<?> clazz, TableCellRenderer renderer) {
		// A null renderer is ignored; the same renderer may be pushed twice and is then tried
		// twice.
		if (renderer != null) {
			if (renderers.get(clazz) == null) {
				renderers.put(clazz, new Stack<TableCellRenderer>());
			}
			renderers.get(clazz).push(renderer);
		}
	}

	public static void registerCellRenderer(Class<?> clazz, ICellDisplayValue valuer) {
		if (valuer != null) { 
			if (displayValuers.get(clazz) == null) {
				displayValuers.put(clazz, new Stack<ICellDisplayValue>());
			}
			displayValuers.get(clazz).push(valuer);
		}
	}


	/**
	 * Returns the first non-null text from the valuers for the value's class, or null if none
	 * gives one.
	 */
	public static String getText(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		String ret = null;
		if (value != null) {
			if (displayValuers.get(value.getClass()) != null) {
				for (ICellDisplayValue valuer: displayValuers.get(value.getClass())) {
					try {
						ret = valuer.getText(table, value, isSelected, hasFocus, row,
							column);
						if (ret != null) {
							break;
						}
					} catch (Exception e) {
						Logger.getLogger(CellRenderingFactory.class.getName()).log(Level.WARNING, e
								.getStackTrace()[0].toString(), e);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the first non-null component, or null so the caller can fall back to its default
	 * rendering.
	 */
	public static Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column){
		Component comp = null;
		if (value != null) {
			if (renderers.get(value.getClass()) != null) {
				for(TableCellRenderer renderer: renderers.get(value.getClass())) {
					try {
						comp = renderer.getTableCellRendererComponent(table, value, 
								isSelected, hasFocus, row, column);
						if (comp != null) {
							break;
						}
					} catch (Exception e) {
						Logger.getLogger(CellRenderingFactory.class.getName()).log(Level.WARNING, e
								.getStackTrace()[0].toString(), e);
					}
				}
			}
		}
		return comp;
	}

}
