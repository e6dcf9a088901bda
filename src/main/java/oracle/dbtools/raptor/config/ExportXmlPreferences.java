/*
 * Shows the XML export format options on a preferences page and writes them to the IDE
 * configuration when the user leaves the page. The constructor builds the layout once. onEntry
 * does nothing, and onExit saves the options panel's current properties into the DBConfig of the
 * traversal context.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JPanel;

import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.export.wizard.ExportFormatOptionsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ExportXmlPreferences extends DefaultTraversablePanel {

  private ExportFormatOptionsPanel _formatOptions;
	private JPanel _dataPanel;
  private int _row;

	private static final long serialVersionUID = -2739487292165944123L;
  
  public ExportXmlPreferences() {
		setHelpID("f1_dbworksheetExportparam_html");
		try {
			jbInit();
		} catch (Exception e) {
			// A failure while building the layout is logged as a warning, with the first stack
			// frame as the message, and the page is left partly built.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	private void jbInit() throws Exception {
    setLayout(new GridBagLayout());

    _formatOptions = new ExportFormatOptionsPanel(BaseDataFormat.EXPORT_PREFERENCES, "XML".toLowerCase());
    _dataPanel = _formatOptions.getFormatPanel();
   
    // _row starts at 0, so the options panel goes in grid row 1 and the glue below it goes in row
    // 2.
    add(_dataPanel, new GridBagConstraints(0, ++_row, 3, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		// The glue takes all the spare weight (1, 1), which keeps the options panel, with its zero
		// weights, at the top left instead of centred.
		add(Box.createGlue(), new GridBagConstraints(0, ++_row, 2, 1, 1, 1
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

  @Override
  public void onEntry(TraversableContext ctx) {
  }

  @Override
  public void onExit(TraversableContext ctx) throws TraversalException {
    _formatOptions.getFormatProperties().saveFormatPreferences(DBConfig.getInstance(ctx));
  }
}
