/*
 * Builds a preference page holding the text-format import options panel and saves that panel's
 * values when the page is left. jbInit places the format panel from an ImportFormatOptionsPanel
 * created for the import-preferences context and the "text" format, with glue below it. onEntry
 * does nothing, so the panel shows whatever values it received when it was built. onExit casts the
 * panel's format properties to ImportDataFormat and has them write themselves into DBConfig.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JPanel;

import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.ui.ImportFormatOptionsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Preference panel for the text import format options.
 */
public class ImportTxtPreferences extends DefaultTraversablePanel {
    private ImportFormatOptionsPanel _formatOptions;
    private JPanel _dataPanel;
    /**
     * Row counter that is pre-incremented before each add, so the format panel lands in row 1 and
     * the glue in row 2, leaving row 0 empty.
     */
    private int _row;


    private static final long serialVersionUID = -2739487292165944123L;
    

    
    public ImportTxtPreferences() {
        super();
        this.setHelpID("f1_dbworksheetImportparam_html");

        
        try {
            jbInit();
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName())
                    .log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }

    }

    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());

     
       // "TEXT".toLowerCase() yields "text", the format name passed together with the
       // import-preferences context.
       _formatOptions = new ImportFormatOptionsPanel(BaseDataFormat.IMPORT_PREFERENCES,"TEXT".toLowerCase());
       _dataPanel = _formatOptions.getFormatPanel();
       add(_dataPanel, new GridBagConstraints(0,++_row,3,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(10,0,0,0),0,0 ));
        //add blank
        Component glue = Box.createGlue();
        // The glue takes all spare vertical and horizontal space, keeping the format panel at the
        // top.
        add(glue, new GridBagConstraints(0, ++_row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            
    }
    
    @Override
    public void onEntry(TraversableContext tctx) {
        
    }

    @Override
    public void onExit(TraversableContext tctx)
            throws TraversalException {
        // Save format pref values
        ImportDataFormat importDataFormat = (ImportDataFormat )_formatOptions.getFormatProperties();
        DBConfig config = DBConfig.getInstance(tctx);
        importDataFormat.saveFormatPreferences(config);

      
 
    }

    
}
