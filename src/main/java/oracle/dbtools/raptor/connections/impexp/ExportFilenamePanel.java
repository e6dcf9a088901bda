/*
 * File-choice page of the export wizard. It reads and writes the URL on the ImpExpFile stored
 * under the destination key, and accepts only files that pass the JSON filter. On validation it
 * asks before overwriting an existing file and refuses one it can't write. Next is always enabled
 * and Finish always disabled on this page.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.net.URL;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

public class ExportFilenamePanel extends FilenamePanel {

  protected URL getURLFromNamespace(TraversableContext tc) {
    ImpExpFile data = (ImpExpFile) tc.get("ImportExport.DESTINATION");
    return data.getURL();
  }

  /**
   * The same object is put back after its URL is set.
   */
  protected void setURLInNamespace(URL url, TraversableContext tc) throws TraversalException {
    ImpExpFile data = (ImpExpFile) tc.get("ImportExport.DESTINATION");
    data.setURL(url);
    tc.put("ImportExport.DESTINATION", data);
  }

  boolean isURLAccepted(URL url) {
    return JSON_FILTER.accept(url);
  }

  /**
   * The base checks run first; a file that doesn't exist yet passes without the overwrite prompt.
   */
  protected void validateURL(URL url) throws TraversalException {
    super.validateURL(url);

    if (URLFileSystem.exists(url)) {
      if (!MessageDialog.confirm(getComponent(),
                                 ConnectionArb.format("IMPEXP_EXISTING_FILE_WARNING",
                                                      new Object[] { URLFileSystem.getPlatformPathName(url) }),
                                 ConnectionArb.getString("IMPEXP_EXISTING_FILE_TITLE"), null, true)) {
        // Declining the overwrite prompt throws with a null message, which keeps the user on this
        // page.
        throw new TraversalException(null);
      } else if (!URLFileSystem.canWrite(url)) {
        throw new TraversalException(ImpExpResources.format("ERROR_CANNOT_WRITE_FILE",
                                                            URLFileSystem.getPlatformPathName(url)),
                                     ConnectionArb.getString("IMPEXP_BAD_FILE_TITLE"));
      }
    }
  }
  
  public String getHelpID() {
  	return "f1_idedexportcxn_html"; 
  }
  
  /**
   * All default filters are cleared so the chooser offers only the JSON filter.
   */
  protected URLFileChooser.URLFileChooserPanel createChooserPanel() {
    URLFileChooser.URLFileChooserPanel chooserPanel = URLFileChooser.createURLFileChooserPanel(1,
                                                                                ImpExpResources.getString("FILENAME_LABEL"),
                                                                                ImpExpResources.getString("CHOOSER_TITLE_EXPORT"),
                                                                                true,
                                                                                true);

    chooserPanel.clearChooseableURLFilters();
    chooserPanel.addChooseableURLFilter(JSON_FILTER);

    return chooserPanel;
  }

  protected String getDescriptionText() {
    return ImpExpResources.getString("BOILERPLATE_EXPORT");
  }

  protected Boolean getBackButtonState(TraversableContext tc) {
    return null;
  }

  protected Boolean getNextButtonState(TraversableContext tc) {
    return Boolean.TRUE;
  }

  protected Boolean getFinishButtonState(TraversableContext tc) {
    return Boolean.FALSE;
  }
  
  protected String getUnacceptableFileMessageID() {
    return "IMPEXP_BAD_FILE_ERROR";
  }

}
