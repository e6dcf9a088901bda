/*
 * Builds the export wizard's step graphs as finite state machines and launches the wizard for a
 * chosen one. Each launch method pairs one state machine with a wizard-type string. Each then
 * calls launchWizard, which puts that type and the list model into a Namespace shared by every
 * step panel. The panels' getExitTransition values pick the next state from the transitions
 * registered here. ExportController runs the export command through launchForDBTool and enables it
 * only when connections exist. LockedConnection holds one connection lock at a time for the whole
 * JVM, releasing any earlier lock before taking a new one.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.Connections;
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

public class ExportWizMain {

	// ---------------------------------------------------------------------
	// Member properties
	// ---------------------------------------------------------------------

	// state names
	static final String STATE_C = "StateC";
	/**
	 * Transition keys are what step panels return from getExitTransition; each state maps a key to
	 * a target state only if the builder registered it with addStateTrans for that state.
	 */
	static final String TRANSITION_C = "C";
	static final String STATE_B = "StateB";
	static final String TRANSITION_B = "B";
	static final String TRANSITION_FIN = "Fin";
	static final String STATE_FIN = "StateFin";
	static final String STATE_A = "StateA";
	static final String TRANSITION_A = "A";

	// constants used as keys for shared dictionary entries
	static final String KEY_FILENAME = "FILENAME";
	/**
	 * Keys into the Namespace shared by every step; launchWizard sets KEY_WIZARD_TYPE and
	 * KEY_CNAME, and the summary panel reads KEY_TARGETFORMAT, while the list model itself travels
	 * under the literal key "EXTRACT_LIST_MODEL".
	 */
	static final String KEY_CONN = "CONNECTION";
	static final String KEY_CNAME = "CONNECTION_NAME";
	static final String KEY_TARGETFORMAT = "TARGETFORMAT";
	static final String KEY_DATA_LIST = "DATA_LIST";
	static final String KEY_ACTION_OBJECT_LIST = "ACTION_OBJECT_LIST";
	static final String KEY_WIZARD_TYPE = "WIZARD_TYPE";

	// wizard types, stored under KEY_WIZARD_TYPE
	public static final String WIZARD_TYPE_TOOL = "1";
	public static final String WIZARD_TYPE_DDL = "2";
	public static final String WIZARD_TYPE_OBJECT_DATA = "3";
	public static final String WIZARD_TYPE_OBJECT_ALL = "4";
	public static final String WIZARD_TYPE_QUERY_DATA = "5";
	public static final String WIZARD_TYPE_QUERY_OBJECT = "6";

	public static final String EXPORT_NAME = "raptor.exportWizard";
	/**
	 * Resolved once when the class initialises; ExportController compares incoming command ids
	 * against it and initMenu fetches the action by it.
	 */
	public static final int EXPORT_ACTION = Ide
			.findOrCreateCmdID(EXPORT_NAME);

	// ---------------------------------------------------------------------
	// Holds at most one locked connection at a time
	// ----------------------------------------------------------------------
	private static class LockedConnection {
		/**
		 * Both fields are static and changed only inside synchronized static methods, so the lock
		 * state is shared by every wizard instance.
		 */
		private static String _connName;
		private static boolean _locked = false;

		/**
		 * Freeing first means a new request always drops the earlier lock, even when the new lock
		 * fails: after acquireLock("A") succeeds and acquireLock("B") fails, neither is held and
		 * false is returned.
		 */
		static synchronized boolean acquireLock(String connName) {
			// release previous lock if any.
			freeLock();

			_locked = Connections.getInstance().lock(connName, true);
			if (_locked) {
				_connName = connName;
			}

			return _locked;
		}

		static synchronized void freeLock() {
			// Makes freeLock a no-op when nothing was acquired or the last attempt failed, so it
			// can be called repeatedly.
			if (_connName == null || !_locked) {
				return;
			}

			Connections.getInstance().unlock(_connName);
			_locked = false;
			_connName = null;
		}
	}

	static boolean acquireLock(String connName) {
		return LockedConnection.acquireLock(connName);
	}

	static void freeLock() {
		LockedConnection.freeLock();
	}

	static public class ExportController implements Controller {
		@Override
		public boolean handleEvent(IdeAction action, Context context) {
			boolean b_handled = false;
			final int cmd = action.getCommandId();

			// Only the export command is handled; any other id returns false so the event is left
			// for other controllers.
			if (cmd == EXPORT_ACTION) {
				ExportWizMain.getInstance().launchForDBTool();
				b_handled = true;
			}

			return b_handled;
		}

		@Override
		public boolean update(IdeAction action, Context context) {
			boolean b_handled = false;
			final int cmd = action.getCommandId();

			// The action is claimed for this command and enabled only when Connections reports at
			// least one connection name; with zero names it is disabled.
			if (cmd == EXPORT_ACTION) {
				b_handled = true;
				// disable menu if there are no user connections
				if (Connections.getInstance().getConnNames().length <= 0) {
					action.setEnabled(false);
				} else {
					action.setEnabled(true);
				}
			}

			return b_handled;
		}
	}

	// ---------------------------------------------------------------------
	// Singleton pattern
	// ---------------------------------------------------------------------
	private static ExportWizMain INSTANCE = null;

	public static ExportWizMain getInstance() {
		// Created on the first call and the same instance is returned afterwards.
		if (INSTANCE == null) {
			INSTANCE = new ExportWizMain();
		}
		return INSTANCE;
	}

	// ---------------------------------------------------------------------
	// define finite state machines
	// ---------------------------------------------------------------------
	private static FSM getFSMforDBTool() {
		// Tool flow: the start (destination) step goes to A (types) or straight to Fin; A goes to
		// B (object shuttle), C (data) or Fin; B goes to C or Fin.
		FSMBuilder fsmb = new FSMBuilder();

		fsmb.newStartState(new Step(ExportWizArb.getString("STEP1"),
				ExportWizDestinstaionPanel.class, "f1_help_id_for_step1"),
				null);
		fsmb.addStateTrans(TRANSITION_A, STATE_A);
		fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);

		fsmb.newState(STATE_A,
				new Step(ExportWizArb.getString("STEP2"),
						ExportWizTypesPanel.class, "f1_help_id_for_step2"),
				null);
		fsmb.addStateTrans(TRANSITION_B, STATE_B);
		fsmb.addStateTrans(TRANSITION_C, STATE_C);
		fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);

		fsmb.newState(STATE_B,
				new Step(ExportWizArb.getString("STEP3"),
						ExportWizObjectShuttlePanel.class,
						"f1_help_id_for_step3"), null);
		fsmb.addStateTrans(TRANSITION_C, STATE_C);
		fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);

		// Unlike the other states, C registers no transitions and passes STATE_FIN as its last
		// argument, where the others pass null.
		fsmb.newState(STATE_C,
				new Step(ExportWizArb.getString("STEP4"),
						ExportWizDataSelector.class, "f1_help_id_for_step4"),
				STATE_FIN);

		fsmb.newFinalState(STATE_FIN,
				new Step(ExportWizArb.getString("STEP5"),
						ExportWizSummaryPanel.class, "f1_help_id_for_step5"));

		FSM fsm = null;
		try {
			fsm = fsmb.getFSM();
		} catch (FSMInvalidException e) {
			// TODO log error
		}

		return fsm;
	}

	// ---------------------------------------------------------------------
	// define the DDL finite state machine
	// ---------------------------------------------------------------------
	private static FSM getFSMforDDL() {
		// DDL flow has only two steps: destination, then summary via TRANSITION_FIN.
		FSMBuilder fsmb = new FSMBuilder();
		FSM fsm = null;

		fsmb.newStartState(new Step(ExportWizArb.getString("STEP1"),
				ExportWizDestinstaionPanel.class, "f1_help_id_for_step1"),
				null);
		fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);

		fsmb.newFinalState(STATE_FIN,
				new Step(ExportWizArb.getString("STEP5"),
						ExportWizSummaryPanel.class, "f1_help_id_for_step5"));

		try {
			fsm = fsmb.getFSM();
		} catch (FSMInvalidException e) {
			// TODO log error
		}

		return fsm;
	}

	// ---------------------------------------------------------------------
	// define the Data finite state machine
	// ---------------------------------------------------------------------
	private static FSM getFSMforData() {
		// Data flow: destination, then either A (multi-object data selection, which passes
		// STATE_FIN) or directly the summary.
		FSMBuilder fsmb = new FSMBuilder();
		FSM fsm = null;

		fsmb.newStartState(new Step(ExportWizArb.getString("STEP1"),
				ExportWizDestinstaionPanel.class, "f1_help_id_for_step1"),
				null);
		fsmb.addStateTrans(TRANSITION_A, STATE_A);
		fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);

		fsmb.newState(STATE_A,
				new Step(ExportWizArb.getString("STEP4"),
						ExportWizDataMulti.class, "f1_help_id_for_step4"),
				STATE_FIN);

		fsmb.newFinalState(STATE_FIN,
				new Step(ExportWizArb.getString("STEP5"),
						ExportWizSummaryPanel.class, "f1_help_id_for_step5"));

		try {
			fsm = fsmb.getFSM();
		} catch (FSMInvalidException e) {
			// TODO log error
		}

		return fsm;
	}

	// ---------------------------------------------------------------------
	// define the Data for Query finite state machine
	// ---------------------------------------------------------------------
	private static FSM getFSMforQuery() {
		// the query wizard uses the DDL state machine
		return ExportWizMain.getFSMforDDL();
	}

	// ---------------------------------------------------------------------
	// methods for controllers to launch the Wizards
	// ---------------------------------------------------------------------
	public void launchForDBTool() {
		FSM fsm = getFSMforDBTool();
		// Passes a new ExtractListModel rather than null, so launchWizard takes its non-null
		// branch and stores whatever source connection name that fresh model reports.
		launchWizard(fsm, WIZARD_TYPE_TOOL, new ExtractListModel());
	}

	public void launchForDDL(ExtractListModel elModel) {
		FSM fsm = getFSMforDDL();
		launchWizard(fsm, WIZARD_TYPE_DDL, elModel);
	}

	public void launchForData(ExtractListModel elModel) {
		FSM fsm = getFSMforData();
		launchWizard(fsm, WIZARD_TYPE_OBJECT_DATA, elModel);
	}

	/**
	 * Brings up the export wizard for an object grid
	 */
	public void launchForObjectGrid(ExtractListModel elModel) {
		// Object-grid and query-grid launches share the two-step DDL machine and differ only in
		// the wizard-type string the panels see.
		FSM fsm = getFSMforQuery();
		launchWizard(fsm, WIZARD_TYPE_QUERY_OBJECT, elModel);
	}

	public void launchForDataAndDDL(ExtractListModel elModel) {
		// When the preselected data cannot be extracted, this falls back to the DDL launch, so the
		// stored type becomes WIZARD_TYPE_DDL instead of WIZARD_TYPE_OBJECT_ALL.
		if (!elModel.isPreSelectedDataExtractable()) {
			launchForDDL(elModel);
		} else {
			FSM fsm = getFSMforData();
			launchWizard(fsm, WIZARD_TYPE_OBJECT_ALL, elModel);
		}
	}

	/**
	 * Brings up the data export wizard which allows you to export the result of a
	 * query
	 */
	public void launchForGrid(ExtractListModel elModel) {
		FSM fsm = getFSMforQuery();
		launchWizard(fsm, WIZARD_TYPE_QUERY_DATA, elModel);
	}

	// ---------------------------------------------------------------------
	// methods for building the Wizard
	// ---------------------------------------------------------------------
	public void launchWizard(FSM fsm, String wizType, ExtractListModel elModel) {
		// This Namespace is the context every step receives; the summary panel, for example, reads
		// the list model back with ctx.get("EXTRACT_LIST_MODEL").
		Namespace data = new Namespace();
		data.put(KEY_WIZARD_TYPE, wizType);
		// A null model is replaced by an empty one so steps reading "EXTRACT_LIST_MODEL" always
		// find a model; KEY_CNAME stays unset in that case.
		if (elModel == null) {
			// we need a holder
			data.put("EXTRACT_LIST_MODEL", new ExtractListModel());
		} else {
			data.put("EXTRACT_LIST_MODEL", elModel);
			data.put(KEY_CNAME, elModel.getSourceConnName());
		}
		FSMWizard wiz = new FSMWizard(fsm, data);
		// The wizard and dialog reference each other: the dialog is built around the wizard and
		// then registered back on it.
		WizardDialog dlg = new BigWizardDialog(wiz, Ide.getMainWindow());
		wiz.setDialog(dlg);
		dlg.setPreferredSize(new Dimension(720, 580));

		wiz.setWizardTitle(ExportWizArb.getString("MAIN_TITLE"));
		wiz.setShowStepNumber(true);
		wiz.updateImage(
				ExportWizArb.getImage("WIZ_IMAGE"));
		wiz.setLogoImage(
				ExportWizArb.getImage("WIZ_LOGO"));
		wiz.setRoadmapVisible(true);

		// Shows the dialog the wizard returns for the main window.
		WizardLauncher.runDialog(wiz.getDialog(Ide.getMainWindow()));
	}

	// --------------------------------------------------------------------
	// initialize the menu options
	// --------------------------------------------------------------------
	public static void initMenu() {
		// Adds a menu item for the same EXPORT_ACTION id that ExportController checks, placed in
		// the Tools menu.
		final IdeAction action = IdeAction.get(EXPORT_ACTION);
		final Menubar menubar = Ide.getMenubar();

		menubar.add(menubar.createMenuItem(action, 1.0F),
				MenuManager.getJMenu("Tools"));
	}
};
