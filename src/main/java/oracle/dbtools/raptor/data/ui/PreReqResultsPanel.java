package oracle.dbtools.raptor.data.ui;

import oracle.dbtools.importer.ImportResources;

/**
 * Model for the table that shows the prerequisite tests results
 *
 */
public class PreReqResultsPanel implements PreReqListener {

  
   /**
    * Column order is test name, status, information. The rows built in testCompleted and
    * testStarted must follow this order.
    */
   private EventStatusModel m_model = new EventStatusModel(new String[] { ImportResources.getString("PREREQ_CHECK_HEADING_TESTNAME"),
                                                                         ImportResources.getString("PREREQ_CHECK_HEADING_STATUS"),
                                                                         ImportResources.getString("PREREQ_CHECK_HEADING_INFORMATION")});

   /**
    * Must stay below m_model. Field initializers run in declaration order, so moving this line up
    * would pass null.
    */
   private SimpleTablePanel m_eventPanel = new SimpleTablePanel( 600, null, m_model);

   public PreReqResultsPanel()
   {
       super();
   }

  /**
   * Get progress panel.
   * 
   * @return the simple table.
   */
   public SimpleTablePanel getPanel() {   
       return m_eventPanel;
   }
   
   /**
    * A new row in the results table indicating the completion of a test.
    */
   public void testCompleted(String testName, boolean success, String information) {
       // Three cells, one for each heading in m_model.
       String[] row = new String[3];
       
       row[0] = testName;
       if( success) {
           row[1] = ImportResources.getString("PREREQ_TEST_SUCCESS");
       } else {
           row[1] = ImportResources.getString("PREREQ_TEST_FAIL");
       }
       row[2] = information;
       m_eventPanel.updateProgress( row);
   }

   /**
    * A new row in the results table indicating the start of a test.
    */
   public void testStarted(String testName, String information) {
       String[] row = new String[] {testName, ImportResources.getString("PREREQ_TEST_STARTED"), information};
       m_eventPanel.updateProgress( row);       
   }

   /**
    * Clears the model shared with m_eventPanel, so the table empties as well.
    */
   public void reset() {
       m_model.clear();
   }
   
}
