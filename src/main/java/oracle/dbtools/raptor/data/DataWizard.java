/*
 * Launches the data-import wizard from an IDE menu action. The controller stores the navigator
 * context and selected database object on the shared instance and calls launch. runDialog then
 * clears the column map, builds an ImportProperties bag from the context flags and the object's
 * connection, and opens a dialog driven by a state machine of steps. The flow goes from a preview
 * page to the load-method page when a target object exists, or to the metadata page when none
 * does, then to column choice and column definition, and from there to the summary directly or
 * through options. A test step is added when the connection has the cloud feature.
 */
package oracle.dbtools.raptor.data;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.ui.ColumnMapMediator;
import oracle.dbtools.raptor.data.ui.ColumnPanel;
import oracle.dbtools.raptor.data.ui.ColumnShuttlePanel;
import oracle.dbtools.raptor.data.ui.DataPreviewPage;
import oracle.dbtools.raptor.data.ui.DataSummaryPage;
import oracle.dbtools.raptor.data.ui.DataTestPage;
import oracle.dbtools.raptor.data.ui.ExternalOptions;
import oracle.dbtools.raptor.data.ui.ImportMetadataPanel;
import oracle.dbtools.raptor.data.ui.ImportMethodPanel;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class DataWizard extends AbstractMenuAction {

	/**
	 * Holds the instance that getInstance creates on first call and the menu controller reuses on
	 * each launch.
	 */
	private static DataWizard m_instance = null;

	/**
	 * Unique name that identifies this action.
	 */
	public static final String DATA_WIZARD_NAME = "raptor.dataWizard"; //$NON-NLS-1$

	/**
	 * Unique numeric ID that identifies this action (generated from its name).
	 */
	public static final int DATA_WIZARD_ACTION = Ide.findOrCreateCmdID(DATA_WIZARD_NAME);
	
	/**
	 * Keys that getWizard reads from the launching Context and copies into ImportProperties.
	 */
	public static final String DATA_WIZARD_IS_CART = "DATA_WIZARD_IS_CART";
	public static final String DATA_WIZARD_IS_DROP = "DATA_WIZARD_IS_DROP";
	public static final String DATA_WIZARD_FILE_URL = "DATA_WIZARD_FILE_URL";
	public static final String DATA_WIZARD_CONFIG_URL = "DATA_WIZARD_CONFIG_URL";
	public static final String DATA_WIZARD_CONFIG_TYPE = "DATA_WIZARD_CONFIG_TYPE";
	public static final String DATA_WIZARD_EXTRACT_OBJECT = "DATA_WIZARD_EXTRACT_OBJECT";
	public static final int DATA_WIZARD_NO_CONFIG = 0;
	public static final int DATA_WIZARD_SELECTED_CONFIG = 1;
	public static final int DATA_WIZARD_NEW_CONFIG = 1;
	public static final int DATA_WIZARD_AUTO_CONFIG = 3;
	
	public static final String HELP_DATA_PREVIEW = "f1_importdatadatapreview_html";
	public static final String HELP_DATA_PREVIEW_CART = "f1_importdatadatapreviewcart_html";
	public static final String HELP_LOAD_METHOD = "f1_importloadmethod_html";
	public static final String HELP_LOAD_METADATA = "f1_importloadmetadata_html";
	public static final String HELP_FILE = "f1_helpdatawizardfile_html";
	public static final String HELP_CHOOSE_COLUMNS = "f1_importdatachoosecolumns_html";
	public static final String HELP_DEFINE_COLUMNS = "f1_importdatadefinecolumns_html";
	public static final String HELP_DATA_TEST = "f1_dataTest_html";
	public static final String HELP_SUMMARY = "f1_importdatasummary_html";
	public static final String HELP_SUMMARY_CART = "f1_importdatasummarycart_html";
	
	/**
	 * Names of the transitions the column definition state can take, leading to the test, options
	 * and summary states.
	 */
	public static final String TRANSITION_TEST = "TEST"; 
	public static final String TRANSITION_EXTERNAL = "EXTERNAL";
	public static final String TRANSITION_FINAL = "FINAL";
	
	


	/**
	 * Recreated by each getWizard call and handed to FSMWizard, so one run's page data does not
	 * reach the next.
	 */
	private Namespace initialData;

	private WizardDialog wiz;

	private DBObject dbo;

	/**
	 * Both flags are set in getWizard before getFSM runs. The cart flag picks the cart help pages,
	 * and either flag adds the commit listener.
	 */
	private boolean _isCart = false;
	private boolean _isDWCS = false;

	/**
	 * Matches files with the sdimp extension and labels them with the localized config-file type
	 * name.
	 */
	private static final FileNameExtensionFilter CONFIG_FILTER = new FileNameExtensionFilter(
			DataImportArb.getString("CONFIG_FILE_TYPE"), "sdimp");

	/*
	 * Builds the wizard flow from its steps
	 */
	private FSM getFSM() {

		// States are keyed by the simple class name of each step's page, so every page class may
		// appear in only one state.
		FSMBuilder builder = new FSMBuilder();
		Step s1 = new Step(DataImportArb.getString("WIZARD_PREVIEW_DATA"),
				DataPreviewPage.class,(_isCart?oracle.dbtools.raptor.data.DataWizard.HELP_DATA_PREVIEW_CART:oracle.dbtools.raptor.data.DataWizard.HELP_DATA_PREVIEW));
		Step s2 = new Step(ImportResources.getString("SHOW_LOAD_METHOD"), ImportMethodPanel.class,HELP_LOAD_METHOD);
		Step s3 = new Step(DataImportArb.getString("WIZARD_LOAD_METADATA"), ImportMetadataPanel.class,HELP_LOAD_METADATA);
		Step s4 = new Step(DataImportArb.getString("WIZARD_CHOOSE_COLUMNS"), ColumnShuttlePanel.class,HELP_CHOOSE_COLUMNS);
		Step s5 = new Step(DataImportArb.getString("WIZARD_DEFINE_COLUMNS"), ColumnPanel.class,HELP_DEFINE_COLUMNS);
		Step s6 = new Step(Messages.getString("DataWizard.0"), ExternalOptions.class,"f1_importoptions_html"); //$NON-NLS-1$
		Step s8 = new Step(Messages.getString("DataWizard.3"), DataTestPage.class,oracle.dbtools.raptor.data.DataWizard.HELP_DATA_TEST); //$NON-NLS-1$
		Step s7 = new Step(Messages.getString("DataWizard.1"), DataSummaryPage.class,(_isCart?oracle.dbtools.raptor.data.DataWizard.HELP_SUMMARY_CART:oracle.dbtools.raptor.data.DataWizard.HELP_SUMMARY)); //$NON-NLS-1$
		// With a target object, the second state is the load-method page; without one, it is the
		// metadata page.
		String start = dbo != null ? s2.getTraversableClass().getSimpleName() : s3.getTraversableClass()
				.getSimpleName();
		String next = s4.getTraversableClass().getSimpleName();
		String next2 = s5.getTraversableClass().getSimpleName();
		String next3 = s6.getTraversableClass().getSimpleName();
		String next4 = s8.getTraversableClass().getSimpleName();
		String finish = s7.getTraversableClass().getSimpleName();
		// The preview page is the start state. Its true transition jumps to column choice and its
		// false transition goes to the method or metadata state, which is also the default.
		builder.newStartState(s1, next);
		builder.setDefaultTrans(start);
		builder.addStateTrans(true, next);
		builder.addStateTrans(false, start);
		if (dbo != null) {
			builder.newState(start, s2, next);
		} else {
			builder.newState(start, s3, next);
		}
		builder.addStateTrans(true, next2);
		builder.addStateTrans(false, next);
		builder.newState(next, s4, next2);
		// No default successor is given, so the column definition page leaves only through the
		// named transitions added below.
		builder.newState(next2, s5, null);
		builder.addStateTrans(TRANSITION_FINAL, finish);
		// Without the cloud feature there is no test state, and the options page leads straight to
		// the summary.
		if (!_isDWCS) {
			builder.addStateTrans(TRANSITION_EXTERNAL, next3);
			builder.newState(next3, s6, finish);
			builder.addStateTrans("FINAL", finish); //$NON-NLS-1$
		}
		else{
			builder.addStateTrans(TRANSITION_TEST, next4);
			builder.addStateTrans(TRANSITION_EXTERNAL, next3);
			builder.newState(next4, s8, finish);
			builder.addStateTrans(TRANSITION_FINAL, finish); //$NON-NLS-1$
			builder.newState(next3, s6, finish);
			builder.addStateTrans(TRANSITION_FINAL, finish); //$NON-NLS-1$
		}
		// The summary page ends the flow.
		builder.newFinalState(finish, s7);
		try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
			return null;
		}
	}

	/**
	 * Lazily created shared instance. dbo, _isCart and _isDWCS live on it; getWizard sets both
	 * flags again on each launch, dbo carries over unless reassigned.
	 */
	public static DataWizard getInstance() {
		if (m_instance == null)
			m_instance = new DataWizard();
		return m_instance;
	}

	/**
	 * Starts the wizard on a new instance rather than the shared one, without setting a context or
	 * database object first.
	 */
	public static void main(String[] argv) {
		DataWizard dw = new DataWizard();
		dw.launch();
	}

	public static class DataController implements Controller {

		@Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			// Only this command is claimed. Returning false lets other controllers handle other
			// commands.
			if (ideAction.getCommandId() == DATA_WIZARD_ACTION) {
				// the wizard acts on the object of the node selected in the navigator, if any
				DBObject dbo = context.getElement() != null ? new DBObject(context.getElement()) : null;
				DataWizard.getInstance().setContext(context);
				// An invalid object is replaced with null, so the wizard takes the metadata path
				// instead of the load-method path.
				DataWizard.getInstance().setDBObject(dbo != null && dbo.isValid() ? dbo : null);
				DataWizard.getInstance().launch();
				return true;
			}
			return false;
		}

		@Override
		public boolean update(IdeAction ideAction, Context context) {
			if (ideAction.getCommandId() == DATA_WIZARD_ACTION) {
				// The action stays enabled whatever is selected, because the wizard also runs with
				// no object.
				ideAction.setEnabled(true);
				return true;
			}
			return false;
		}

	}

	/*
	 * Builds BigWizardDialog including the FSM containing the Steps and the
	 * Widgets in a window
	 */
	public WizardDialog getWizard() {

		final Context context = getContext();

		// The same ImportProperties is stored both in the namespace and on the context, so pages
		// can reach it either way.
		initialData = new Namespace();

		final ImportProperties importProps = new ImportProperties();
		initialData.put("IMPORT_PROPERTIES", importProps);
		context.setProperty("IMPORT_PROPERTIES",importProps);

		// default settings for SQL
		importProps.put(ImportKeys.DBOBJECT, dbo);
		// Reset on each launch, so a cloud connection from an earlier run does not carry over when
		// no object is selected now.
		_isDWCS = false;
		if (dbo != null) {
			String name = dbo.getConnectionName();
			importProps.put(ImportKeys.CONNECTION_NAME,name);
			try {
				 // This must be set before getFSM runs, because it decides whether the test step
				 // exists. If the lookup throws, the error is reported, _isDWCS stays false, and
				 // the wizard still opens.
				 _isDWCS = DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(Connections.getInstance().getConnection(name)), "dbms_cloud");
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		importProps.put(ImportKeys.IS_DWCS,_isDWCS);
		// prevent some settings in the dialog - user config file used (not manually
		// set)
		if ((URL) context.getProperty(DATA_WIZARD_CONFIG_URL) == null)
			importProps.put(ImportKeys.IS_CONFIGFILE, false);
		else
			importProps.put(ImportKeys.IS_CONFIGFILE, true);
		// put any flag set in context on Wizardproperties 
		importProps.put(ImportKeys.INITIAL_CONFIG_URL, (URL) context.getProperty(DATA_WIZARD_CONFIG_URL));
		importProps.put(ImportKeys.INITIAL_FILE_URL, (URL) context.getProperty(DATA_WIZARD_FILE_URL));
		importProps.put(ImportKeys.EXTRACT_OBJECT, (ExtractObject) context.getProperty(DATA_WIZARD_EXTRACT_OBJECT));
		// A missing cart or drop property counts as false. When present, its value also sets
		// _isCart for the help pages and the commit listener.
		if (context.getProperty(DATA_WIZARD_IS_CART) != null) {
		    importProps.put(ImportKeys.IS_CART, context.getBoolean(DATA_WIZARD_IS_CART));
		    _isCart = context.getBoolean(DATA_WIZARD_IS_CART);
		} else {
		    importProps.put(ImportKeys.IS_CART, false);
		    _isCart = false;
		}
		if (context.getProperty(DATA_WIZARD_IS_DROP) != null) {
		    importProps.put(ImportKeys.IS_DROP, context.getBoolean(DATA_WIZARD_IS_DROP));
		} else {
		    importProps.put(ImportKeys.IS_DROP, false);
		}
		importProps.put(ImportKeys.OBJECTACTION, getObjectAction());
		setBlockOACRefresh(true);// block refreshes of the tree while the wizard runs

		// init FSM and set it on Wizard
		FSM fsm = getFSM();
		FSMWizard<Namespace> wizard = new FSMWizard<Namespace>(fsm, initialData);

		// instantiate a dialog with Wizard
		WizardDialog bw = new BigWizardDialog(wizard, Ide.getMainWindow());

		wizard.setDialog(bw);

		// Commit handling is added only for cart and cloud imports. Other imports finish through
		// the pages alone.
		if (_isCart || _isDWCS)
			wizard.addCommitListener(new DataWizardCommitListener());

		bw.setPreferredSize(new Dimension(1024, 640));

		// get title, set steps and image
		wizard.setWizardTitle(DataImportArb.getString("WIZARD_DATA_IMPORT_TITLE"));
		wizard.setShowStepNumber(true);
		wizard.updateImage(DataImportArb.getImage("WIZARD_IMAGE"));
		wizard.setRoadmapVisible(true);

		// Returns the dialog that wraps this wizard, built against the IDE main window.
		return wizard.getDialog(Ide.getMainWindow());

	}

	/**
	 * Adds the wizard's action as an item in the Tools menu at weight 1.0.
	 */
	public static void initMenu() {
		IdeAction a = IdeAction.get(DATA_WIZARD_ACTION);
		Menubar mb = Ide.getMenubar();
		mb.add(mb.createMenuItem(a, 1.0f), MenuManager.getJMenu("Tools"));
	}

	@Override
	public void setArgs(String prop) {
	}

	@Override
	public void launch() {
		runDialog();
	}

	/**
	 * The order matters. The shared column map is cleared, dbo is refreshed from the stored
	 * object, and only then is the wizard built, because getWizard and getFSM read dbo. The result
	 * is the value from WizardLauncher.runDialog.
	 */
	public boolean runDialog() {
		ColumnMapMediator.getInstance().clearMap();
		dbo = getDBObject();
		wiz = getWizard();
		return WizardLauncher.runDialog(wiz);
	}


}
