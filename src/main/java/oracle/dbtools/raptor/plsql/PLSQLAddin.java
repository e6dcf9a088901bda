/*
 * Sets up PL/SQL support in the IDE when the addin's initialize method runs. It registers a debug
 * connector and debugging helpers, the language module, editor and node listeners, and a status
 * display listener. Secondary editor tabs for PL/SQL nodes go through the static registerEditor,
 * both for the fixed set of tabs and for custom tabs read from configured EDITOR XML files by the
 * inner parser, which shares the editorNums map with the addin instance. It also loads key
 * accelerators, swaps in its own Save As command and compare controller, and, in the Raptor
 * product, sets PL/SQL editor features from configuration.
 */
package oracle.dbtools.raptor.plsql;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ide.util.MetaClass;

import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.display.AbstractDisplayModelParser;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.plsql.PLSQLStatusDisplay;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.PLSQL;
import oracle.dbtools.raptor.plsql.language.PLSQLLanguageModule;
import oracle.dbtools.raptor.plsql.structure.LocationListener;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriLanguageSupport;
import oracle.dbtools.raptor.runner.debug.RaptorDebuggingHelper;
import oracle.dbtools.raptor.runner.debug.jdi.DBJDIFileSystemHelperFactory;
import oracle.dbtools.raptor.runner.debug.probe.RaptorDebugProbeConnector;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.util.MenuSpec;
import oracle.ideimpl.db.ceditor.PlSqlFeatures;
import oracle.ideri.util.Product;
import oracle.jdevimpl.debugger.support.DebugFactory;

public class PLSQLAddin implements Addin
{

	private static final String ACCELERATOR_FILE = "oracle/dbtools/raptor/plsql/accelerators.xml";

	public void initialize()
	{
		// Registers the probe-based debug connector class, together with its version, with the IDE
		// debugger factory.
		DebugFactory.registerDebugConnector(2, RaptorDebugProbeConnector.class,
				RaptorDebugProbeConnector.getVersion());
		DBJDIFileSystemHelperFactory.initialize();
		RaptorDebuggingHelper.initialize();

		new PLSQLLanguageModule();
		ArboriLanguageSupport.register();
		addPlSqlEditorListener();
		addPlSqlNodeListener();
		PLSQL.registerListener(new PLSQLStatusDisplay());

		// Every built-in tab needs database major version 9, except Profiles, which needs 11. All
		// weights are negative, below the 0.99 threshold, so none becomes the default editor, and
		// in getEditorWeight each also requires the Oracle JDBC driver.
		registerEditor(DBDevExtensionResource.getString("GRANTS_EDITOR_LABEL"), PLSQLGrants.class, null, 9, -0.1F);
		registerEditor(DBDevExtensionResource.getString("DEPENDENCIES_EDITOR_LABEL"), PLSQLDependencies.class, null, 9,
				-0.2F);
		registerEditor(DBDevExtensionResource.getString("REFERENCES_EDITOR_LABEL"), PLSQLReferences.class, null, 9,
				-0.3F);
		registerEditor(DBDevExtensionResource.getString("ERRORS_EDITOR_LABEL"), PLSQLErrors.class, null, 9, -0.4F);
		registerEditor(DBDevExtensionResource.getString("DETAILS_EDITOR_LABEL"), PLSQLDetails.class, null, 9, -0.5F);
		registerEditor(DBDevExtensionResource.getString("PROFILES_EDITOR_LABEL"), PLSQLProfiles.class, null, 11, -0.6F);
		// Custom tabs are registered after the built-in ones, with weight -10, from the XML files
		// listed under the EDITOR extension key.
		customEditors();

		// The accelerator file is resolved through this class's class loader.
		Ide.getKeyStrokeContextRegistry().addAcceleratorDefinitionFile(getClass().getClassLoader(), ACCELERATOR_FILE);
		
		// The tracker is attached to DatabaseSourceNode and every subtype of it.
		Node.addNodeListenerForTypeHierarchy(DatabaseSourceNode.class, new ExternalUpdateTracker());

		IdeAction fileSave = IdeActions.getFileSaveAsAction();
		fileSave.setCommand(MetaClass.newMetaClass(SaveAsCommand.class));

		// Replace the default controller of the compare action with our own
		IdeAction compare = IdeAction.find(Ide.findOrCreateCmdID("compare.CompareOther"));
		try {
			// getControllers is not public, so it is reached by reflection. The first controller
			// in the list is removed even when the list holds more than one; in that case a size
			// message is printed first.
			Method m = compare.getClass().getDeclaredMethod("getControllers");
			m.setAccessible(true);
			@SuppressWarnings("unchecked")
			ArrayList<Controller> ctrlrs = (ArrayList<Controller>) m.invoke(compare);
			if (ctrlrs.size() != 1) {
				System.out.println("ctrlrs.size()=" + ctrlrs.size() + " != 1 ");
			}
			compare.removeController(ctrlrs.get(0));
		} catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException
				| NoSuchMethodException e) {
			e.printStackTrace();
		}

		// Added whether or not the removal above succeeded, since reflection errors are only
		// printed.
		compare.addController(new CompareFileController1());

		// Breadcrumbs are always off here; the other features are read as booleans from DBConfig
		// keys.
		if (Product.isRaptor()) {
			PlSqlFeatures.setSupportedBreadcrumbs(false);
			PlSqlFeatures.setSupportedGutterNavigation(DBConfig.getInstance().getBoolean("SUPPORTEDGUTTERNAVIGATION"));
			PlSqlFeatures.setSupportedQuickDocumentation(DBConfig.getInstance().getBoolean("SUPPORTEDQUICKDOCUMENTATION"));
			PlSqlFeatures.setSupportedSyncSpecAndBody(DBConfig.getInstance().getBoolean("SUPPORTEDSYNKSPECANDBODY"));
			PlSqlFeatures.setSupportedTestQuery(DBConfig.getInstance().getBoolean("SUPPORTEDTESTQUERY"));
		}
	}
	
	/**
	 * Maps a custom display model name to its CustomInfoPanel index, starting at 1 and assigned in
	 * order of first appearance; the map size gives both the next index and the limit checked in
	 * XMLParser.
	 */
	private Map<String, Integer> editorNums = new HashMap<String, Integer>();

	/**
	 * Receives each editor definition found while parsing a custom XML file and registers a tab
	 * for those that target PL/SQL node types.
	 */
	private final class XMLParser extends AbstractDisplayModelParser
	{
		@Override
		protected void registerEditor(String label, String nodeType, DisplayModel model,
				MetaClass<? extends Editor> editorMetaClass)
		{
			if (isPlSql(nodeType)){
				try {
					// Once six models are mapped, further definitions are ignored: sizes 0 through
					// 5 give next indexes 1 through 6, so the index never exceeds 6.
					if(editorNums.size()>5){
						return;
					}
					String modelName = model.getName();
						Integer i = editorNums.get(modelName);
						// A model name already mapped is skipped, so duplicate definitions
						// register only one tab.
						if (i == null) {
							i = editorNums.size() + 1;
							editorNums.put(model.getName(), i);
							// Each custom editor is backed by a predefined CustomInfoPanelN class
							Class c = Class
									.forName("oracle.dbtools.raptor.plsql.CustomInfoPanel" + i);
							// The panel class gets the model's first query text in its static
							// query field and a pivot flag in its private static isPivoted field,
							// so each index carries the settings of the one model mapped to it.
							c.getDeclaredField("query").set(null, model.getQueries().get(0).toString());
							Field f = c.getDeclaredField("isPivoted");
							f.setAccessible(true);
							// Any value other than a case-insensitive "true", including a missing
							// attribute, leaves the panel unpivoted.
							boolean isPivoted = "true"
									.equalsIgnoreCase(model.getExtAttributes().get("vertical"));
							f.setBoolean(null, isPivoted);
							PLSQLAddin.registerEditor(model.getName(),
									c, nodeType, 9,
									-10F);
						}
				} catch (Exception e) {
					// Failures such as a missing panel class or field are printed, but the index
					// stays taken in editorNums.
					e.printStackTrace();
				}
			}
		}

		/**
		 * A null node type counts as PL/SQL; otherwise the type must exactly match one of the
		 * types mapped to PlSqlBaseNode.
		 */
		private boolean isPlSql(String nodeType) {
			if(nodeType==null){
				return true;
			}
			String[] types = AbstractDisplayModelParser.getTypesForNode("PlSqlBaseNode");
			for(String t: types){
				if(t.equals(nodeType)){
					return true;
				}
			}
			return false;
		}
	}

	private void customEditors()
	{
		XMLParser parser = new XMLParser();
		// A null list means no custom editors. Null entries and files that fail to load are
		// skipped after the error is printed, and the remaining files are still processed.
		List<String> list = DBConfig.getInstance().getExtensions("EDITOR");
		if (list != null) {
			ClassLoader cl = getClass().getClassLoader();
			for (String s : list) {
				try {
					if (s != null) {
						MetaURLReference xmlFile = MetaURLReference.createURLReference(new File(s), cl);
						parser.processXML(xmlFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Registers a dynamic editor tab whose applicability per node comes from getEditorWeight. A
	 * null nodeType lets the tab apply to any PL/SQL object type, and minVersion is compared with
	 * the database major version.
	 */
	public static void registerEditor(final String menuTitle, final Class<? extends Editor> editorClass,
	    final String nodeType, final int minVersion, final float weight)
	{
		EditorAddin plMainEditor = new EditorAddin()
		{
			private final Map<Element,Float> cachedWeights = new HashMap<Element,Float>();

			public Class<? extends Editor> getEditorClass()
			{
				return editorClass;
			}

			@Override
			public MenuSpec getMenuSpecification()
			{
				return new MenuSpec(menuTitle, null);
			}
			
			@Override
			public boolean isDefault()
			{
				// Only weights above 0.99 make the tab the default editor; such weights also
				// bypass the driver check in getEditorWeight.
				return weight>0.99;
			}

			public float getEditorWeight(Element node)
			{
				// Each node's result is computed once and then reused, including NaN results, except
				// when getting the connection or its metadata throws.
				Float weight2 = cachedWeights.get(node);
				if(weight2!=null){
					return weight2;
				}
				if (node instanceof PlSqlNode) {
					PlSqlNode plSqlNode = (PlSqlNode) node;
					String nodeType2 = plSqlNode.getObjectType();
					// Anonymous blocks, objects whose type differs case-insensitively from
					// nodeType, and migration URLs never get the tab; for example, with nodeType
					// "PACKAGE" a node typed "package" passes while one typed "PROCEDURE" gets
					// NaN.
					if ((nodeType2 != null && "BLOCK".equals(nodeType2))
							|| (nodeType != null && nodeType2 != null && !nodeType2.equalsIgnoreCase(nodeType))
							|| (plSqlNode).getURL().toString().startsWith("sqldev.migration")) {
						cachedWeights.put(node, Float.NaN);
						return Float.NaN;
					}
					String connectionName = plSqlNode.getConnectionName();
					if (Connections.getInstance().isOracle(connectionName)) {
						try {
							Connection conn = Connections.getInstance().getConnection(connectionName);
							Properties connectionInfo = Connections.getInstance().getConnectionInfo(connectionName);
							if(connectionInfo==null){
								cachedWeights.put(node, Float.NaN);
								return Float.NaN;
							}
							String driver = connectionInfo.getProperty("driver");
							// For example, a tab with weight -0.1 and minVersion 9 returns -0.1
							// for an Oracle-driver connection to a major version 12 database, but
							// NaN for version 8 or for another driver.
							if ((0.99 < weight || "oracle.jdbc.OracleDriver".equals(driver))
									&& conn.getMetaData().getDatabaseMajorVersion() >= minVersion) {
								cachedWeights.put(node, weight);
								return weight;
							}
						} catch (Exception e) {
							return Float.NaN;
						}
					}
				}
				// Also reached when the connection is not Oracle.
				cachedWeights.put(node, Float.NaN);
				return Float.NaN;
			}
		};
		EditorManager.getEditorManager().registerDynamic(plMainEditor);
	}

	private void addPlSqlEditorListener()
	{
		EditorManager.getEditorManager().addEditorListener(new PinningTracker());

        // Find highlighting and location tracking listeners are added only when running
        // stand-alone.
        if (RaptorExtensionConstants.isStandAlone())
        {
            EditorManager.getEditorManager().addEditorListener(new FindHighlightListener());
            EditorManager.getEditorManager().addEditorListener(new LocationListener());
        }
	}

	private void addPlSqlNodeListener()
	{
		// Attaches buffer pinning to PlSqlNode instances.
		Node.addNodeListenerForType(PlSqlNode.class, new PlSqlBufferPinning());
	}
}
