/*
 * Builds and runs the import wizard: source file, password handling, connection selection, then a
 * summary. createFSM wires these steps into a state machine. initNamespace places an
 * ImportDestination for the target store under DESTINATION_KEY. performAction runs when Finish is
 * pressed, reads that object back and commits the chosen connections to the store.
 */
package oracle.dbtools.raptor.connections.impexp;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.Step;
import oracle.jdeveloper.db.DatabaseConnections;

class ImportEngine extends ImpExpEngine {
  private DatabaseConnections m_destStore;
  
  ImportEngine(DatabaseConnections destStore)
  {
    super();
    m_destStore = destStore;
  }
  
  @Override
  protected FSM createFSM() {
    FSMBuilder fsmb = new FSMBuilder();
    fsmb.newStartState(new Step(ImpExpResources.get(ImpExpResources.TITLE_SOURCE), 
                                ImportFilenamePanel.class, null), null);
    // The start state has two exits: one to password handling and one straight to connection
    // selection, so the password step can be bypassed.
    fsmb.addStateTrans(TRANSITION_PASSWORD, STATE_PASSWORD);
    fsmb.addStateTrans(TRANSITION_SELECT_CONNECTIONS, STATE_SELECT_CONNECTIONS);
    // After the password step the wizard always proceeds to connection selection.
    fsmb.newState(STATE_PASSWORD, 
                  new Step(ImpExpResources.get(ImpExpResources.TITLE_PASSWORD_HANDLING), 
                      ImportPasswordPanel.class, null), 
                  STATE_SELECT_CONNECTIONS);
    // Selection leads only to the final summary state.
    fsmb.newState(STATE_SELECT_CONNECTIONS, 
                  new Step(ImpExpResources.get(ImpExpResources.TITLE_CONNECTIONS_SELECTION),
                           ImportConnectionListPanel.class, null), 
                  STATE_FINISH);
    fsmb.newFinalState(STATE_FINISH, 
                  new Step(ImpExpResources.getString(ImpExpResources.TITLE_SUMMARY),
                           FinishPanel.class, null));
    FSM fsm = null;
    try {
      // If the builder rejects the state graph, the stack trace is printed and null is returned to
      // invoke.
      fsm = fsmb.getFSM();
    } catch (FSMInvalidException e) {
      e.printStackTrace();
    }
    return fsm;
  }
  
  @Override
  protected String getDialogTitle()
  {
    return ImpExpResources.getString(ImpExpResources.TITLE_IMPORT_DIALOG);
  }

  @Override
  protected void initNamespace(Namespace ns)
  {
    ns.put(DESTINATION_KEY, new ImportDestination(m_destStore));
  }

  @Override
  protected void performAction(TraversableContext value)
      throws TraversalException
  {
    // Reads back the object that initNamespace stored under this key; commitChanges then writes
    // its connections to the store.
    Destination dest = (Destination)value.get(DESTINATION_KEY);
    dest.commitChanges();
  }
}
