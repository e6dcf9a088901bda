/*
 * Export wizard with four steps: connection selection, destination file, password handling and
 * summary. The namespace is seeded with an ExportSource over the given store and a fresh
 * ExportDestination, which the pages fill in. Finishing the wizard commits that destination.
 */
package oracle.dbtools.raptor.connections.impexp;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.Step;
import oracle.jdeveloper.db.DatabaseConnections;

class ExportEngine extends ImpExpEngine {

  /**
   * Static, so it is built on the first createFSM call and reused by every later engine, with the
   * resource titles read at that time.
   */
  private static Step[] STEPS;
  
  private DatabaseConnections m_srcStore;
  
  protected FSM createFSM() {
    if( STEPS == null){
      STEPS = new Step[] {
        new Step( ImpExpResources.getString( "TITLE_CONNECTIONS_SELECTION"), ExpConnectionListPanel.class, null),
        new Step( ImpExpResources.getString( "TITLE_DESTINATION"), ExportFilenamePanel.class, null),
        new Step( ImpExpResources.getString( "TITLE_PASSWORD_HANDLING"), ExportPasswordPanel.class, null),
        new Step( ImpExpResources.getString( "TITLE_SUMMARY"), FinishPanel.class, null)
      };
    }
    
    return FSMBuilder.newFSM( STEPS);
  }

  ExportEngine( DatabaseConnections srcStore) {
    m_srcStore = srcStore;
  }

  protected String getDialogTitle() {
    return ImpExpResources.getString( "TITLE_EXPORT_DIALOG");
  }
  
  protected void initNamespace(Namespace ns) {
    ns.put("ImportExport.SOURCE", new ExportSource(m_srcStore));
    ns.put("ImportExport.DESTINATION", new ExportDestination());
  }

  protected void performAction(TraversableContext tc) throws TraversalException {
    // This is the ExportDestination placed by initNamespace, by now set up by the wizard pages.
    Destination d = (Destination) tc.get("ImportExport.DESTINATION");
    d.commitChanges();
  }
}
