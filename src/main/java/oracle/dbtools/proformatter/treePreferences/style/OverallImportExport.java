/*
 * Options page for importing and exporting all SQL formatter profiles as XML, plus a checkbox
 * panel whose state is kept in the AUTO_READONLY_FORMAT config flag. Button clicks go through
 * actionPerformed to importProfiles or exportProfiles. Both start their chooser at
 * lastImportExportURL and store the chosen file's parent directory there after success. Import
 * adds profiles to ProfileRepository and raises loadHappened. onEntry loads the checkbox and
 * clears that flag. onExit saves the checkbox and, if the flag is set, replaces the page storage's
 * profile map and, in standalone mode, pushes the active profile's indent settings to the config
 * and the editor.
 */
package oracle.dbtools.proformatter.treePreferences.style;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.bali.ewt.button.ButtonBar;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.proformatter.SQLFormatter;
import oracle.dbtools.proformatter.SQLFormatterArb;
import oracle.dbtools.proformatter.dbPrefPanel;
import oracle.dbtools.proformatter.treePreferences.CodingStyleSQLProfile;
import oracle.dbtools.proformatter.treePreferences.NameAndDatabase;
import oracle.dbtools.proformatter.treePreferences.style.preferences.CodingStylePreferencesPanel;
import oracle.dbtools.proformatter.treePreferences.style.preferences.CodingStyleSQLPreferences;
import oracle.dbtools.proformatter.treePreferences.style.profile.CodingStyleSQLProfiles;
import oracle.dbtools.proformatter.treePreferences.style.profile.ProfileRepository;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.FormatSQLOptionsPanel;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.util.ModelUtil;

/**
 * Options panel for importing and exporting all formatter profiles.
 */
public class OverallImportExport extends FormatSQLOptionsPanel {
  static final long serialVersionUID = 1970;
  /**
   * Holds the two buttons' ButtonBar on its east side and takes the titled border.
   */
  JPanel north = null;
  /**
   * Single-column container stacking the import/export row, a spacer and the checkbox panel.
   */
  JPanel twoPanels = null;
  /**
   * The label has its mnemonic marker stripped, and the constructor derives the mnemonic key from
   * the same resource string, so both stay in step.
   */
  JButton importJB = new JButton(StringUtils.stripMnemonic(SQLFormatterArb.getString("OverallImportExport_IMPORT")));
  JButton exportJB = new JButton(StringUtils.stripMnemonic(SQLFormatterArb.getString("OverallImportExport_EXPORT")));
  public static String TITLE = SQLFormatterArb.getString("OverallImportExport_OVERALL_PROFILE_PREFERENCE");
  /**
   * Its check state is loaded from AUTO_READONLY_FORMAT in onEntry and written back in onExit.
   */
  private dbPrefPanel panel = new dbPrefPanel();
    
  /**
   * The URL used for the last import or export. It's used as a starting point
   * for the next import/export. It may point to either a file or a directory.
   */
  private URL lastImportExportURL;

  /**
   * Set only when an import actually stores at least one profile during this visit to the page;
   * onExit uses it to decide whether the profile map must be replaced.
   */
  private boolean loadHappened = false;
  
  public OverallImportExport() {
    setHelpID("f1_idedidesetsqlformat_html");
    twoPanels = new JPanel();
    north = new JPanel();
    north.setLayout(new BorderLayout());
    ButtonBar bar = new ButtonBar();
    north.setBorder(BorderFactory.createTitledBorder(SQLFormatterArb.getString("OverallImportExport_IMPORT_AND_EXPORT_ALL_THE_SETTINGS")));
    importJB.setMnemonic(StringUtils.getMnemonicKeyCode(SQLFormatterArb.getString("OverallImportExport_IMPORT")));
    exportJB.setMnemonic(StringUtils.getMnemonicKeyCode(SQLFormatterArb.getString("OverallImportExport_EXPORT")));
    bar.add(importJB);
    importJB.addActionListener(this);

    bar.add(exportJB);
    exportJB.addActionListener(this);

    north.add(bar, BorderLayout.EAST);
    
    // Zero rows with one column lets the grid grow one row per added component.
    twoPanels.setLayout(new GridLayout(0,1));
    twoPanels.add(north);
    twoPanels.add(Box.createVerticalStrut(20));//small vertical space after import/export
    twoPanels.add(panel);
    // Placed at grid row 11, spanning two columns, anchored west with no fill or insets.
    this.add(twoPanels, new GridBagConstraints(0, 11, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The base class gets the event first; afterwards the source is matched by identity, so events
    // from other components are ignored here.
    super.actionPerformed(e);
    final Object source = e.getSource();
    if(source == importJB) {
      importProfiles();
    } else if (source == exportJB) {
        exportProfiles();
    } 
  }
  private void exportProfiles() {
    //  Choose a file to export to.
    URLFileChooser fileChooser = new ExportURLChooser();
    DialogUtil.initURLChooser(fileChooser, null);
    //1. init selection 
    if (lastImportExportURL != null) {
      fileChooser.setSelectedURL(lastImportExportURL);
    } else {
      URL userHomeDir = getUserHomeDirectory();
      if (userHomeDir != null) {
        fileChooser.setSelectedURL(userHomeDir);
      }
    }
    
    //2. filter for .xml
    fileChooser.clearChooseableURLFilters();
    DefaultURLFilter filter = new DefaultURLFilter(SQLFormatterArb.getString("PROFILE_FILTER_NAME"), ".xml");
    fileChooser.addChooseableURLFilter(filter);
    fileChooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
    fileChooser.setURLFilter(filter);

    // A result of 0 means approval, which for ExportURLChooser already includes the overwrite
    // confirmation and the read-only refusal.
    if (fileChooser.showSaveDialog(this, SQLFormatterArb.getString("EXPORT_PROFILE_TITLE")) == 0) {
      // Actually write the file.
      URL exportURL = fileChooser.getSelectedURL();
      
      //3. add .xml when no suffix was given
      if ("".equals(URLFileSystem.getSuffix(exportURL))) {
        // Only a name with no suffix is changed: "profiles" becomes "profiles.xml", while
        // "profiles.txt" is kept as typed.
        exportURL = URLFileSystem.convertSuffix(exportURL, "", ".xml");
      }

      try {
        // The starting directory moves only after a successful save, so a failed export leaves it
        // where it was.
        ProfileRepository.saveProfiles(exportURL);
        lastImportExportURL = URLFileSystem.getParent(exportURL);
      } catch (Exception exc) {
        String msg = SQLFormatterArb.format("EXPORT_ERROR_MESSAGE", 
                 URLFileSystem.getPlatformPathName(exportURL), exc.toString());
        String title = SQLFormatterArb.getString("EXPORT_ERROR_TITLE");
        JOptionPane.showMessageDialog(Ide.getMainWindow(), msg, title, JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Returns current user directory as a URL or null if it does not exist.
   * @return the user directory or null
   */
  private URL getUserHomeDirectory() {
    // The home directory is returned only if it exists on the file system, so callers can skip
    // setting a selection.
    URL result = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
    return URLFileSystem.exists(result) ? result : null;
  }
  /**
   * Imports the profiles of a chosen file. An existing profile with the same
   * name and database is only overwritten when it differs and the user
   * confirms.
   */
  private void importProfiles() {
    //  Get the file to import from.
    URLFileChooser fileChooser = new URLFileChooser();
    // Same XML filter as export, but a plain chooser, since opening a file needs no overwrite or
    // read-only checks.
    fileChooser.clearChooseableURLFilters();
    DefaultURLFilter filter = new DefaultURLFilter(SQLFormatterArb.getString("PROFILE_FILTER_NAME"), ".xml");
    fileChooser.addChooseableURLFilter(filter);
    fileChooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
    fileChooser.setURLFilter(filter);
    //1. init selection
    if (lastImportExportURL != null) {
      fileChooser.setSelectedURL(lastImportExportURL);
    } else {
      URL userHomeDir = getUserHomeDirectory();
      if (userHomeDir != null) {
        fileChooser.setSelectedURL(userHomeDir);
      }
    }
    //open the file chooser
    if (fileChooser.showOpenDialog(this, SQLFormatterArb.getString("IMPORT_PROFILE_TITLE")) == 0) {
      //  Actually load the file.
      URL importURL = fileChooser.getSelectedURL();
      // The whole file is read into a separate profile collection before anything is merged into
      // the repository.
      CodingStyleSQLProfiles importedProfiles = ProfileRepository.importProfiles(importURL);

      //get the profile property storage
      ProfileRepository profileRepository = ProfileRepository.getProfileRepository();

      //loop thru all the imported profiles
      Collection<CodingStyleSQLProfile> prfCol = importedProfiles.getProfileMap().values();
      for(CodingStyleSQLProfile importedProfile:prfCol) {
    	  
    	  final String name = importedProfile.getName();//profile name
    	  final int sourceSQL = importedProfile.getSourceSql();//database
        CodingStyleSQLProfile existingProfile = null;
        //look up a stored profile with the same name and database
        if (profileRepository.containsKey(new NameAndDatabase(name, sourceSQL))) {
          existingProfile = profileRepository.getProfile(new NameAndDatabase(name,sourceSQL));
        }
        //if there is a profile with the same name then check if they are different
        if (existingProfile != null) {
          // An identical stored profile is skipped silently; no prompt appears and loadHappened
          // stays unchanged.
          if (ModelUtil.areDifferent(existingProfile, importedProfile)) {
            //ask user to overwrite
            if (confirmImportOverwrite(CodingStylePreferencesPanel.dbToFormatter(sourceSQL) + ":" + name)) {
              
              // A profile with moreNewlines set has that flag cleared and preserveNewlines set to
              // 1 before it is stored; the new-profile branch below does the same.
              if (importedProfile.getMoreNewlines()) {
                importedProfile.setMoreNewlines(false);
                importedProfile.setPreserveNewlines(1);
              }
              
              // Replaces the stored profile only after the user pressed OK; cancelling leaves the
              // existing one and the starting directory untouched.
              profileRepository.addProfile(importedProfile);
              loadHappened = true;
              lastImportExportURL = URLFileSystem.getParent(importURL);
            }
          }
        } else {
          //profile with the same name does not exist, just save it to the p store
          
          if (importedProfile.getMoreNewlines()) {
            importedProfile.setMoreNewlines(false);
            importedProfile.setPreserveNewlines(1);
          }
          
          // No stored profile has this name and database, so the import is added without asking.
          profileRepository.addProfile(importedProfile);
          loadHappened = true;
          lastImportExportURL = URLFileSystem.getParent(importURL);          
        }
      }
    }
  }
  
  private boolean confirmImportOverwrite(String profileName) {
    // The prompt names the profile as the database's formatter label, a colon, then the profile
    // name.
    String msg = SQLFormatterArb.format("IMPORT_OVERWRITE_WARNING_MESSAGE", profileName);
    String title = SQLFormatterArb.getString("IMPORT_OVERWRITE_WARNING_TITLE");
    int answer = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.OK_CANCEL_OPTION);
    // OK_OPTION and YES_OPTION share the value 0, so pressing OK yields true, while Cancel or
    // closing the dialog yields false.
    return answer == JOptionPane.YES_OPTION;
  }

  @Override
  public void onEntry(TraversableContext tc) {
    super.onEntry(tc);
    SQLFormatter.getInstance();
    DBConfig config = DBConfig.getInstance(tc);
    panel.setCheck(config.getBoolean("AUTO_READONLY_FORMAT"));

    // Cleared on every entry so only imports made during this visit trigger the map replacement in
    // onExit.
    loadHappened = false; 
  }

  @Override
  public void onExit(TraversableContext tc) {
	super.onExit(tc);
    DBConfig config = DBConfig.getInstance(tc);
    config.putBoolean("AUTO_READONLY_FORMAT", panel.getCheck());
    if (loadHappened) {
      // The page's storage instance receives the profile map held by the global preferences
      // instance, which is where the imports were stored.
      CodingStyleSQLProfiles.getInstance(tc.getPropertyStorage()).setProfileMap(CodingStyleSQLProfiles.getInstance(Preferences.getPreferences()).getProfileMap());  
      if (RaptorExtensionConstants.isStandAlone()) {
        String profileNum = CodingStyleSQLPreferences.getInstance(tc.getPropertyStorage()).getActiveProfile();
        // With no active profile the method ends here; the checkbox value has already been saved
        // above.
        if ((profileNum == null) || (profileNum.equals(""))) {
            return;
        }
        // The active profile's tab and indent values are written to DBConfig and then to the
        // editor properties.
        CodingStyleSQLProfile activeProfile = CodingStyleSQLProfiles.getInstance(tc.getPropertyStorage()).getProfile(new NameAndDatabase(profileNum)); 
        DBConfig.getInstance(tc).putBoolean("INDENT_CACHE_USE_TAB", activeProfile.getUseTab());
        DBConfig.getInstance(tc).putInt("INDENT_CACHE_NUMBER", activeProfile.getNumSpaces());
        EditorProperties properties = EditorProperties.getProperties();
        properties.putIntegerProperty("indent-size", activeProfile.getNumSpaces());
        properties.putBooleanProperty("use-tabs", activeProfile.getUseTab());
        // Tab size is set to the indent width, so a tab and one indent level are the same width.
        properties.putIntegerProperty("tab-size", activeProfile.getNumSpaces());
      }
    }
  }
   /**
    * Save chooser that adds two checks before accepting a selection: confirm overwriting an
    * existing file, and refuse a read-only one.
    */
   private static class ExportURLChooser extends URLFileChooser {
    static final long serialVersionUID = 2008;
    public ExportURLChooser() {
    }

    @Override
    public boolean approveSelection() {
      // Make sure it is OK to overwrite an existing file.
      boolean approved = super.approveSelection();
      if (approved) {
        URL file = superGetSelectedURL();
        // The && short-circuits: a declined overwrite stops before the read-only check, and a file
        // that does not exist passes the first check.
        approved = checkExistingFile(file) && checkReadOnlyFile(file);
      }
      return approved;
    }

    private boolean checkExistingFile(URL file) {
      // Ask before overwriting an existing file.
      if (URLFileSystem.exists(file)) {
        String msg = SQLFormatterArb.format("EXPORT_OVERWRITE_WARNING_MESSAGE", 
                                          URLFileSystem.getPlatformPathName(file));
        String title = SQLFormatterArb.getString("EXPORT_OVERWRITE_WARNING_TITLE");
        int buttons = JOptionPane.OK_CANCEL_OPTION;
        // Shown over the IDE main window; OK returns true and Cancel or close returns false.
        int answer = JOptionPane.showConfirmDialog(Ide.getMainWindow(), msg, title, buttons);
         return answer == JOptionPane.YES_OPTION;
      }
      return true;
    }

    private boolean checkReadOnlyFile(URL file) {
      // Refuse a read-only file.
      if (URLFileSystem.isReadOnly(file)) {
        String msg = SQLFormatterArb.format("EXPORT_READ_ONLY_MESSAGE", 
                                          URLFileSystem.getPlatformPathName(file));
        String title = SQLFormatterArb.getString("EXPORT_ERROR_TITLE");
        JOptionPane.showMessageDialog(Ide.getMainWindow(), msg, title, JOptionPane.ERROR_MESSAGE);
        return false;
      }
      return true;
    }

  }
}
