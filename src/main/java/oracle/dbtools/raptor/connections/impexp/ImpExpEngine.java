package oracle.dbtools.raptor.connections.impexp;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMWizard;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Base for the import and export wizards; subclasses supply the state machine, the dialog title,
 * the namespace entries and the action run on Finish.
 */
public abstract class ImpExpEngine
{
  /**
   * How passwords are handled in the export file; a key is only used in KEY mode.
   */
  public enum PasswordMode {STRIP, KEY, LEGACY}
  public static final String EXPORT_PASSWORD_CHECKSUM = "ExportKeyChecksum";
  /**
   * Command ids are looked up by name once, when the class loads; the controller compares incoming
   * commands against these.
   */
  public static final int IMPORT_CMD_ID = Ide.findCmdID("ConnectionImportExport.IMPORT");
  public static final int EXPORT_CMD_ID = Ide.findCmdID("ConnectionImportExport.EXPORT");

  static final String SOURCE_KEY = "ImportExport.SOURCE";
  static final String DESTINATION_KEY = "ImportExport.DESTINATION";
  static final String PASSWORD_LISTENER_KEY = "ImportExport.PASSWORD_LISTENER";
  
  static final String TRANSITION_PASSWORD = "Transition.Password";
  static final String TRANSITION_SELECT_CONNECTIONS = "Transition.SelectConnections";

  static final String STATE_PASSWORD = "State.Password";
  static final String STATE_SELECT_CONNECTIONS = "State.SelectConnections";
  static final String STATE_FINISH = "State.Finish";
  
  static final String EXPORT_PASSWORD_MODE= "ExportPasswordMode";
  static final String EXPORT_PASSWORD_KEY = "Key";
  static final String CHECKSUM_VALUE = "ValidKey";

  /**
   * Creates the import engine.
   * 
   * @param destStore destination database connection store
   * @return the import engine
   */
  public static ImpExpEngine createImportEngine(DatabaseConnections destStore) {
    return new ImportEngine(destStore);
  }
  
  /**
   * Creates the export engine.
   * 
   * @param srcStore source database connection store to use for export
   * @return the export engine
   */
  public static ImpExpEngine createExportEngine(DatabaseConnections srcStore) {
    return new ExportEngine(srcStore);
  }
  
  /**
   * Default constructor.
   */
  protected ImpExpEngine() {
  }
  
  /**
   * Invokes the functionality engine provided by this object.
   */
  public final void invoke() {
    // Create the statemachine
    FSM fsm = createFSM();

    // Initialize the Namespace
    Namespace ns = new Namespace();
    // Runs before the wizard is built from ns, so entries such as DESTINATION_KEY are present when
    // the states and performAction read them.
    initNamespace(ns);
      
    // Create the wizard object with Namespace and FSM
    final FSMWizard wiz = new FSMWizard(fsm, ns);
      
    // Set up default look and feel
    wiz.setWizardTitle(getDialogTitle());
    wiz.updateImage(ExportWizArb.getImage("WIZ_IMAGE"));
    wiz.setLogoImage(ExportWizArb.getImage("WIZ_LOGO"));
    wiz.setRoadmapVisible(true);

    // Listen for Finish button, so we can perform the action
    wiz.addCommitListener(new CommitListener() {
      @Override
      public void rollback(ApplyEvent event) {
      }
      
      @Override
      public void commit(ApplyEvent event) throws TraversalException {
        // Only Finish does work; a TraversalException from performAction propagates out of commit.
        // Rollback, checkCommit and cancel do nothing.
        performAction(event.getTraversableContext());
      }
      
      @Override
      public void checkCommit(ApplyEvent event) throws TraversalException {
      }           
      
      @Override
      public void cancel(ApplyEvent event) {
      }           
    });

    // Get the dialog version
    final WizardDialog dlg = wiz.getDialog(Ide.getMainWindow());
      
    // Now provide slightly bigger area in which the wizard runs
    Dimension d = wiz.getPreferredSize();
    // The dialog is 500 pixels larger each way than the wizard's preferred size; e.g. 600x400
    // becomes 1100x900.
    int dlgHeight = (int)d.getHeight() + 500;
    int dlgWidth = (int)d.getWidth() + 500;
    dlg.setSize(dlgWidth, dlgHeight);
    // Size and preferred size are set to the same value.
    d = new Dimension(dlgWidth, dlgHeight); 
    dlg.setPreferredSize(d);
    WizardLauncher.runDialog(dlg);
  }

  /**
   * Creates the functionality engine statemachine.
   * 
   * @return the state machine
   */
  protected abstract FSM createFSM();

  /**
   * Returns the title of the dialog.
   * 
   * @return the title of the dialog
   */
  protected abstract String getDialogTitle();

  /**
   * Initializes the Namespace that the state machine will use.
   * 
   * @param ns Namespace to initialize
   */
  protected abstract void initNamespace(Namespace ns);

  /**
   * Performs the state machine's actions.
   * 
   * @param context the TraversableContext the state machine will use
   * 
   * @throws TraversalException if something goes wrong
   */
  protected abstract void performAction(TraversableContext context)
  throws TraversalException;
}
