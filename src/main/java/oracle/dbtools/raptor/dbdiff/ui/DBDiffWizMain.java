/*
 * Defines the diff wizard's page flow as a state machine, builds the dialog from it, and wires a
 * Tools menu item and its controller. The first page can move to the types page or straight to the
 * summary, the types page to the object shuttle or the summary, and the shuttle only to the
 * summary. The controller launches the wizard through the lazily created shared instance. It
 * enables the action only while at least two connections exist.
 */
package oracle.dbtools.raptor.dbdiff.ui;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.controller.TriggerController;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class DBDiffWizMain {

  public static final String  DIFF_NAME       = "raptor.dbdiffWizard";
  /**
   * Command id looked up or created once from DIFF_NAME; the controller compares incoming actions
   * against it.
   */
  public static final int     DIFF_ACTION     = Ide.findOrCreateCmdID(DIFF_NAME);

	static final String STATE_B = "StateB";
	static final String TRANSITION_B = "B";
	static final String TRANSITION_FIN = "Fin";
	static final String STATE_FIN = "StateFin";
	static final String STATE_A = "StateA";
	static final String TRANSITION_A = "A";
	private static DBDiffWizMain INSTANCE;

	/**
	 * Each addStateTrans adds a transition out of the state most recently created by newStartState
	 * or newState. The transition names are the values pages return from getExitTransition. An
	 * invalid machine makes this method return null.
	 */
	private static FSM getFSM() {
		FSMBuilder builder = new FSMBuilder();
		builder.newStartState(new Step(DBDiffWizArb.getString(DBDiffWizArb.STEP1),
		                               DBDiffWizDBSelector.class, "f1_diffhelp_id_for_step1"), null);
		builder.addStateTrans(TRANSITION_A, STATE_A);
		builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

		builder.newState(STATE_A, new Step(DBDiffWizArb.getString(DBDiffWizArb.STEP2),
									DBDiffWizTypesPanel.class, "f1_diffhelp_id_for_step2"),
									null);
		builder.addStateTrans(TRANSITION_B, STATE_B);
		builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

		builder.newState(STATE_B, new Step(DBDiffWizArb.getString(DBDiffWizArb.STEP3),
				DBDiffWizObjShuttlePanel.class, "f1_diffhelp_id_for_step3"), null);
		builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

		builder.newFinalState(STATE_FIN, new Step(DBDiffWizArb.getString(DBDiffWizArb.STEP5),
										DBDiffWizSummaryPanel.class, "f1_help_id_for_step5"));
		try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
			return null;
		}
	}

	/**
	 * A fresh state machine and Namespace are built on each call, so no context values carry over
	 * from an earlier run.
	 */
	public WizardDialog getWizard() {
		FSM fsm = getFSM();

		Namespace context = new Namespace();
		FSMWizard w = new FSMWizard(fsm, context);

		w.setWizardTitle(DBDiffWizArb.getString(DBDiffWizArb.MAIN_TITLE));
		w.setShowStepNumber(true);
		w.updateImage(DBDiffWizArb.getImage(DBDiffWizArb.WIZ_IMAGE));
		w.setRoadmapVisible(true);
		w.setSize(800, 800);
		return w.getDialog(Ide.getMainWindow());
	}

	public static void initMenu() {
		 IdeAction action = IdeAction.get(DIFF_ACTION);
	        Menubar menubar = Ide.getMenubar();

	        menubar.add(menubar.createMenuItem(action, 1.0f), MenuManager.getJMenu("Tools"));
	}

  public static class DBDiffController implements Controller, TriggerController {

    public boolean handleEvent(IdeAction ideAction, Context context) {
      boolean handled = false;
      // Only the diff command is handled; any other command returns false so another controller
      // can take it.
      if (ideAction.getCommandId() == DIFF_ACTION) {
          DBDiffWizMain.getInstance().launch();
          handled = true;
        }
      
      return handled;
    }

    public boolean update(IdeAction ideAction, Context context) {
      boolean enabled = true;
  	  int numconn = 0;

      if (ideAction.getCommandId() == DIFF_ACTION) {
        // Fewer than two connections, for example just one, disables the action, since the first
        // page rejects identical source and destination names. Returning true marks the update as
        // handled.
        if (Connections.getInstance().getConnNames().length < 2) {
          enabled = false;
        } 
        ideAction.setEnabled(enabled);
        return true;
      }
      return false;
    }

    public Object getInvalidStateMessage(IdeAction action, Context context) {

      return DBDiffWizArb.getString(DBDiffWizArb.OPERATION_INVALID);

    }

  }

  public static DBDiffWizMain getInstance() {
    if(INSTANCE == null) {
      INSTANCE = new DBDiffWizMain();
    }
    return INSTANCE;
  }

  public void launch(){
    WizardLauncher.runDialog(getWizard());
  }
}
