/*
 * Keeps a static map from style name to a DisRegObject holding the display class, an optional
 * detail-panel class, an HTML-generator class, a child flag and a private flag. A static block
 * registers the built-in styles, and registerDisplay and unregisterDisplay change the map at run
 * time. Every lookup creates a new object by reflection, and the display, detail and generator
 * lookups fall back to the "Table" entry when a style is unknown. All methods that touch the map
 * synchronize on the class, while the NLS helpers read only the REPORT_STYLES enum.
 */
package oracle.dbtools.raptor.controls.display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.controls.display.DisplayConstants.REPORT_STYLES;
import oracle.dbtools.raptor.controls.display.html.ChartHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.CodeHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.DocHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.GaugeHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.IHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.PLSQLHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.ScriptHtmlGenerator;
import oracle.dbtools.raptor.controls.display.html.TableHtmlGenerator;
import oracle.dbtools.raptor.extract.ui.panels.DisplayDataGizmo;

/**
 * Holds details for editing and displaying different display types.
 * <p>
 * Usage:
 * <p>
 * <code>DisplayRegistry.getInstanceFor(String reportStyle)</code>
 * <p>
 * Will return an instance <code>IDisplay</code> object for a report style. If
 * not found, it will return a default table.
 * <p>
 * <code>DisplayRegistry.getStyles()</code>
 * <p>
 * Returns the available display styles.
 */
public class DisplayRegistry {

	/**
	 * Keys are matched exactly, so case counts; HashMap order is unspecified, so every style list
	 * built from these keys comes back in no fixed order.
	 */
	private static Map<String, DisRegObject> _registry = new HashMap<String, DisRegObject>();

	public static synchronized void registerDisplay(final String style,
			final Class<? extends IDisplay> clazz) {

		// The run-time check catches raw or unchecked callers that get past the generic bound;
		// registering an existing style replaces its entry, including "Table", which also changes
		// the fallback.
		if (IDisplay.class.isAssignableFrom(clazz)) {
			DisRegObject dr = new DisRegObject(clazz);
			_registry.put(style, dr);
		} else {
			throw new IllegalArgumentException(
					"Class must be instance of IDisplay");
		}
	}

	/**
	 * Registers a new Display for the given style
	 * 
	 * @param style
	 * @param clazz
	 */
	public static synchronized void registerDisplay(final String style,
			final Class<? extends IDisplay> clazz,
			final Class<? extends IDisplayDetail> detailClazz,
			final Boolean childAllowed) {

		if (IDisplay.class.isAssignableFrom(clazz)) {
			// A null detail class is accepted and leaves the style without a detail panel, so
			// hasDetails returns false for it.
			if (detailClazz != null
					&& !IDisplayDetail.class.isAssignableFrom(detailClazz)) {
				throw new IllegalArgumentException(
						"Detail must be instance of IDisplayDetail");
			}
			DisRegObject dr = new DisRegObject(clazz, detailClazz, childAllowed);
			_registry.put(style, dr);
		} else {
			throw new IllegalArgumentException(
					"Clazz must be instance of IDisplay");
		}
	}
	
	/**
	 * Registers a new Display for the given style
	 * 
	 * @param style
	 * @param clazz
	 */
	public static synchronized void registerDisplay(final String style,
			final Class<? extends IDisplay> clazz,
			final Class<? extends IDisplayDetail> detailClazz,
			final Boolean childAllowed, final Boolean isPrivate) {

		if (IDisplay.class.isAssignableFrom(clazz)) {
			if (detailClazz != null
					&& !IDisplayDetail.class.isAssignableFrom(detailClazz)) {
				throw new IllegalArgumentException(
						"Detail must be instance of IDisplayDetail");
			}
			// The extra flag is read back through isPrivate, which getStyles uses to hide the
			// style from the list.
			DisRegObject dr = new DisRegObject(clazz, detailClazz, childAllowed, isPrivate);
			_registry.put(style, dr);
		} else {
			throw new IllegalArgumentException(
					"Clazz must be instance of IDisplay");
		}
	}

	public static synchronized void registerDisplay(final String style,
			DisRegObject dr) {
		// Stores the prepared entry as given, without the class checks the other overloads apply.
		_registry.put(style, dr);
	}

	public static synchronized void unregisterDisplay(final String style) {
		_registry.remove(style);
	}

	public static synchronized IDisplay getInstanceFor(final String style)
			throws Exception {
		// A null or unregistered style yields a new "Table" display rather than null.
		if (_registry.get(style) != null) {
			return (IDisplay) _registry.get(style).getClazz().newInstance();
		} else {
			return (IDisplay) _registry.get("Table").getClazz()
					.newInstance();
		}
	}

	public static synchronized Boolean hasDetails(final String style) {
		// Returns false for an unknown style and for a style registered with no detail class, such
		// as "Code" or "Script".
		if (_registry.get(style) != null
				&& _registry.get(style).getEditor() != null) {
			return true;
		} else {
			return false;
		}
	}

	public static synchronized Boolean allowChildren(final String style)
			throws Exception {
		return _registry.get(style).childAllowed();
	}

	public static synchronized IDisplayDetail getDetailPanel(final String style)
			throws Exception {
		if (_registry.get(style) != null) {
			return (IDisplayDetail) _registry.get(style).getEditor()
					.newInstance();
		} else {
			return (IDisplayDetail) _registry.get("Table")
					.getEditor().newInstance();
		}
	}

	public static synchronized IHtmlGenerator getHtmlGenerator(
			final String style) throws Exception {
		if (_registry.get(style) != null) {
			return (IHtmlGenerator) _registry.get(style).getHtmlGenerator()
					.newInstance();
		} else {
			return (IHtmlGenerator) _registry.get("Table")
					.getHtmlGenerator().newInstance();
		}
	}

	public static synchronized ArrayList<String> getStylesAllowChildren() {
		final ArrayList<String> styles = new ArrayList<String>();

		// Together with getStylesNoChildren this splits the registered keys on the child flag.
		for (String key : _registry.keySet()) {
			if (_registry.get(key).childAllowed()) {
				styles.add(key);
			}
		}

		return styles;
	}

	public static synchronized ArrayList<String> getStylesNoChildren() {
		final ArrayList<String> styles = new ArrayList<String>();

		for (String key : _registry.keySet()) {
			if (!_registry.get(key).childAllowed()) {
				styles.add(key);
			}
		}

		return styles;
	}
	
	public static synchronized ArrayList<String> getStyles() {
		final ArrayList<String> styles = new ArrayList<String>();

		for (String key : _registry.keySet()) {
			// Of the built-ins, "EditableTable" and "Doc" pass a trailing true, which the comment
			// on their entries marks as private.
			if (!_registry.get(key).isPrivate()) {
				styles.add(key);
			}
		}

		return styles;
	}

	public static ArrayList<String> getNLSStyles() {
		final ArrayList<String> styles = new ArrayList<String>();

		final REPORT_STYLES[] list = REPORT_STYLES.values();
		for (REPORT_STYLES rs : list) {
			styles.add(rs.getNLSName());
		}

		return styles;
	}

	/**
	 * Lookup the NLS string for the style
	 * 
	 * @param style
	 * @return
	 */
	public static String getNLSStyle(final String style) {
		// Turns a style into an enum constant name, so "plsql-dbms_output" becomes
		// "PLSQL_DBMS_OUTPUT"; valueOf needs an exact match.
		final String name = style.toUpperCase().replace("-", "_");
		String returned = null;
		REPORT_STYLES rs = REPORT_STYLES.valueOf(name);
		try {
			returned = rs.getNLSName();
		} catch (Exception e) {
		}
		return returned;
	}

	/**
	 * Finds the type for a style filter index
	 * 
	 * @param i
	 * @return
	 */
	public static String getStyleType(final int i) {

		REPORT_STYLES styles[] = REPORT_STYLES.values();

		// The index follows enum declaration order, the same order as getNLSStyles; an index
		// outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
		return styles[i].getType();
	}

	static {
		
		// "Table" must stay registered, because each unknown-style lookup falls back to this
		// entry.
		_registry.put("Table", new DisRegObject(
				DisplayResultTable.class,
				DisplayTableDetails.class,
				TableHtmlGenerator.class,
				true));
		
		_registry.put("Code", new DisRegObject(DisplayCodeEditor.class, null,
				CodeHtmlGenerator.class, false));
		
		_registry
		.put("Chart",
				new DisRegObject(DisplaySimpleChart.class,
						DisplayChartDetails.class,
						ChartHtmlGenerator.class, true));
		_registry.put("Gauge", new DisRegObject(
				DisplaySimpleGuage.class, DisplayGaugeDetails.class,
				GaugeHtmlGenerator.class, false));

		_registry.put("plsql-dbms_output", new DisRegObject(
				DisplayPLSQL.class, null, PLSQLHtmlGenerator.class, false));

		_registry.put("Script", new DisRegObject(
				DisplayScript.class, null, ScriptHtmlGenerator.class, false));

		_registry.put("TaskScript", new DisRegObject(
				DisplayTaskScript.class, null, ScriptHtmlGenerator.class, false));


		// The cast picks the constructor overload by its third parameter type; the null leaves
		// "DataGizmo" with no HTML generator.
		_registry.put("DataGizmo", new DisRegObject(
				DisplayDataGizmo.class, null, (Class<IHtmlGenerator>)null, false));

		//editable result table
		//private, so not shown in list of report types
		_registry.put("EditableTable", new DisRegObject(
				DisplayEditableResultTable.class, 
				null, 
				TableHtmlGenerator .class,
				false,
				true));
		
		_registry.put("Doc", new DisRegObject(
				null, 
				null, 
				DocHtmlGenerator .class,
				false,
				true));

	}

}
