/*
 * Builds and launches a two-step copy wizard: a database selector step, then a summary step.
 * Callers store the source and destination connection names and an object filter in a static
 * Context that all instances share. getWizard copies whichever of those values are present into
 * the Namespace handed to FSMWizard, so the setters must run before launch. CopyController
 * launches the wizard through the singleton and enables the action only when a connection list
 * with fewer than two names is not reported.
 */
package oracle.dbtools.raptor.schemacopy.wizard;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.databasecopy.wizard.CopyWizArb;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class CopyWizMain {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static CopyWizMain INSTANCE = null;

    public final static String   COPY_WIZ_NAME        = "raptor.copyWizard";
    public final static int      COPY_WIZ_ACTION      = Ide.findOrCreateCmdID(COPY_WIZ_NAME);
    /**
     * Static, so every instance shares it and it survives between launches. The setters add or
     * replace properties but never clear them, so earlier values carry into later wizards.
     */
    private static Context m_staticContext  = null;

    /**
     * The start state shows the selector step and the final state, Fin, shows the summary. A
     * machine that fails validation yields null, which is then passed on to FSMWizard.
     */
    private static FSM getFSM()
    {
        FSMBuilder fsmb;
        fsmb = new FSMBuilder();

        fsmb.newStartState(
                           new Step(CopyWizArb.getString("STEP1"),
                                    CopyWizDBSelector.class,
                                    "f1_schemacopy_html"), null);

        fsmb.addStateTrans("Fin", "Fin");

        fsmb.newFinalState("Fin",
                           new Step(CopyWizArb.getString("SUMMARY"),
                                    CopyWizSummary.class,
                                    "f1_schemacopy2_html"));

        try
        {
            return fsmb.getFSM();
        }
        catch (FSMInvalidException fsmie)
        {
            return null;
        }
    }
    public static Context getStaticContext() {
        return m_staticContext;
    }
    public void setContext(Context staticContext) {
        CopyWizMain.m_staticContext  = staticContext;
    }

    /**
     * Creates the shared context on first use, so the filter can be set before any other setter.
     */
    public void setObjectFilter(ArrayList<DatabaseNode> filter) {
        if (m_staticContext == null)
            m_staticContext = new Context();
        try {
            m_staticContext.setProperty("OBJECT_FILTER", filter);
        } catch (Exception e) {

            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    public void setConnections(DatabaseConnection source, DatabaseConnection dest) {
        if (m_staticContext == null)
            m_staticContext = new Context();
        try {
            // Any exception here is logged, not rethrown. If source is null, neither name is
            // stored; if only dest is null, the source name is kept.
            m_staticContext.setProperty("SOURCE_CONNECTION_NAME", source.getQualifiedConnectionName());

            m_staticContext.setProperty("DEST_CONNECTION_NAME", dest.getQualifiedConnectionName());
        }
        catch (Exception e) {

            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    public WizardDialog getWizard()
    {
        FSM fsm = getFSM();
        Namespace ns = new Namespace();
        // Only non-null values are copied, and the filter is copied only when it is an ArrayList.
        if (m_staticContext != null) {
            Object o;
            o = m_staticContext.getProperty("SOURCE_CONNECTION_NAME");
            if (o != null)
                ns.put("SOURCE_CONNECTION_NAME", o);
            o = m_staticContext.getProperty("DEST_CONNECTION_NAME");
            if (o != null)
                ns.put("DEST_CONNECTION_NAME", o);
            o = m_staticContext.getProperty("OBJECT_FILTER");
            if (o instanceof ArrayList)
                ns.put("OBJECT_FILTER", o);
        }

        FSMWizard wiz = new FSMWizard(fsm, ns);
        wiz.setWizardTitle(CopyWizArb.getString("MAIN_TITLE"));
        wiz.setShowStepNumber(true);
        wiz.setLogoImage(CopyWizArb.getImage("WIZ_IMAGE"));
        wiz.setRoadmapVisible(true);
        wiz.setSize(800, 800);

        // The dialog is parented to the IDE main window.
        return wiz.getDialog(Ide.getMainWindow());
    }

    public static class CopyController implements Controller
    {

        public boolean handleEvent(IdeAction action, Context param)
        {
            // Each launch builds a new wizard from the current static context.
            if (action.getCommandId() == COPY_WIZ_ACTION)
            {
                CopyWizMain.getInstance().launch();
                return true;
            }
            else
                return false;
        }

        public boolean update(IdeAction action, Context param)
        {
            String[] names;
            boolean enabled = true;
            
            // A null list leaves the action enabled. One connection disables it; two or more
            // enable it.
            names = (Connections.getInstance()).getConnNames();
           
            
            if(names != null && names.length < 2)
                enabled = false;
            
            // The enabled flag is worked out for every action but applied only to the copy
            // command.
            if (action.getCommandId() == COPY_WIZ_ACTION)
            {
                action.setEnabled(enabled);
                return true;
            }
            return false;
        }
    }

    public static CopyWizMain getInstance() {
        if(INSTANCE == null)
            INSTANCE = new CopyWizMain();
        return INSTANCE;
    }
    
    public void launch() {
        int result = 0;
        // Shows the dialog built from the current shared context.
        WizardLauncher.runDialog(getWizard());
    }

}
