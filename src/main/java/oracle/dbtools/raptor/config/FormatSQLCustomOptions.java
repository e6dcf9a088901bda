/*
 * Options page for editing a custom Arbori formatting program as text, with a formatted sample
 * shown beside it. onEntry loads the active program from the CustomFormat singleton. onExit, the
 * run button, import and reset all go through saveCustomProgram. That method either points the
 * formatProgramURL option at the bundled default or writes the text to format.arbori and points
 * the option there. Import and export start their chooser at the location kept in DBConfig under
 * FORMAT_PROFILE_URL and update it after use.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.app.Format;
import oracle.dbtools.format.SQLFormatterArb;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriTextPane;
import oracle.dbtools.raptor.runner.RunnerArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.util.Service;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.icons.OracleIcons;

public class FormatSQLCustomOptions extends FormatSQLOptionsPanel implements
                                                                         ChangeListener {



  private static String[] parenthesisSpacing = { oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.inside"),
                                                 oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.outside"),
                                                 oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.noSpace") };

  /**
   * Import, export and reset report to this panel's actionPerformed, which lets the superclass see
   * the event first.
   */
  final JButton importJB =
    new JButton(StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.import")));
  final JButton exportJB =
    new JButton(StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.export")));
  final JButton resetJB = new JButton(StringUtils.stripMnemonic(RunnerArb.getString("LABEL_RESET")));

  /**
   * Its full text is what gets saved, compared with the default, or exported.
   */
  ArboriTextPane code = new ArboriTextPane();

  // Text shown in place of the program when it could not be read on entry
  private String unreadProgramText;


  /**
   * Places the program pane and button row on the left of a split pane and the scrolled sample
   * editor on the right.
   */
  public FormatSQLCustomOptions() {

    setHelpID("f1_formatcustomoptions_html");


    JPanel modePanel = new JPanel(new GridBagLayout());

    // Run saves the text first, so the edited program is the stored, active one before the preview
    // is rebuilt.
    JButton b = new JButton(OracleIcons.getIcon("run.png"));
    b.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ev) {
          run();
        }
      });
    modePanel.add(b);
    modePanel.add(Box.createHorizontalStrut(150));
    importJB.addActionListener(this);
    modePanel.add(importJB);
    exportJB.addActionListener(this);
    modePanel.add(Box.createHorizontalStrut(50));
    modePanel.add(exportJB);
    resetJB.addActionListener(this);
    modePanel.add(Box.createHorizontalStrut(50));
    modePanel.add(resetJB);

    JPanel arboriPanel = new JPanel(new BorderLayout());
    arboriPanel.add(modePanel, BorderLayout.PAGE_END);
    arboriPanel.add(code, BorderLayout.CENTER);

    JPanel samplePanel = new JPanel(new BorderLayout());
    samplePanel.add(new JScrollPane(editor), BorderLayout.CENTER);

    JSplitPane split = new JSplitPane();
    split.setLeftComponent(arboriPanel);
    split.setRightComponent(samplePanel);

    setLayout(new BorderLayout());
    add(split, BorderLayout.CENTER);
  }

  /**
   * A failed save is only printed, and the preview is then not refreshed.
   */
  private void run() {
    try {
      saveCustomProgram();
      updatePreview();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes the same CustomFormat reset call that the save paths make after changing
   * formatProgramURL.
   */
  public static void loadProgram() {
    CustomFormat.getInstance().resetProgramInstance();
  }

  public void stateChanged(final ChangeEvent changeEvent) {
  }

  public void valueChanged(final TreeSelectionEvent treeSelectionEvent) {
  }

  /**
   * Replaces the whole editor text with the active program and scrolls to the top. If reading
   * fails, the exception message takes the program's place and is kept in unreadProgramText so
   * onExit will not save it.
   */
  public void onEntry(final TraversableContext traversableContext) {
    String aFormatProgram;
    try {
      aFormatProgram = CustomFormat.getInstance().getActiveFormatProgram();
      unreadProgramText = null;
    } catch (IOException e) {
      aFormatProgram = e.getMessage();
      unreadProgramText = aFormatProgram;
    }
    code.selectAll();
    code.replaceSelection(aFormatProgram);
    code.setCaretPosition(0); // go to top
    updatePreview();
  }

  /**
   * Saves on every exit, even when nothing changed, unless the editor still holds only the
   * message shown because the program could not be read.
   */
  public void onExit(final TraversableContext traversableContext) {
    // The message is skipped only while the editor text equals it exactly; once it is edited, the
    // text is saved as a program.
    if (unreadProgramText != null && unreadProgramText.equals(code.getText())) {
      return;
    }
    try {
      // Save the custom program always !
      saveCustomProgram();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Text equal to the bundled default resource sets formatProgramURL to "default" without writing
   * a file. Any other text is written to format.arbori, and the option is set to that file's path.
   * Both branches reset the program instance before storing the option and then persist the
   * options.
   */
  private void saveCustomProgram() throws IOException {
    FileOutputStream fos = null;
    String inURL =
      getDefaultCustomURL().getFile();
    // Doubled carriage returns are collapsed to one, and both the default comparison and the
    // written file use the collapsed text.
    String toWriteStr =
      code.getText().replace("\r\r", "\r"); //NON-NLS-1$//NON-NLS-2$
    if (toWriteStr.equals(Service.readFile(Format.class, "/oracle/dbtools/app/format.prg"))) { //NON-NLS-1$
      //If it is exactly the same as the default then use the default and thus pick up any changes to default prog
      CustomFormat.getInstance().resetProgramInstance();
      CustomFormat.getInstance().options.put("formatProgramURL", //NON-NLS-1$
                                             "default"); //NON-NLS-1$
      saveOptions();
    } else {
      // The URL's file part is used as a plain path; writing replaces any existing content and
      // encodes with the platform default charset.
      fos = new FileOutputStream(inURL);

      try {
        fos.write(toWriteStr.getBytes());
      } finally {
        // The stream is closed even if the write fails; the exception still propagates, so the
        // option is left unchanged.
        fos.close();
      }

      CustomFormat.getInstance().resetProgramInstance();
      CustomFormat.getInstance().options.put("formatProgramURL", //NON-NLS-1$
                                             inURL);
      saveOptions();
    }
  }

  public void actionPerformed(ActionEvent actionEvent) {

    super.actionPerformed(actionEvent);

    importExportResetArboriCode(actionEvent.getSource());
  }

  // Return profile remembered from last import/export
  private URL lastImportExportURL() {
    DBConfig config = DBConfig.getInstance();

    String profileURLString;
    try {
      profileURLString = config.getString("FORMAT_PROFILE_URL"); //NON-NLS-1$
      // "N/A" means no remembered location, and a malformed stored value is printed; both give
      // null, so the chooser falls back to the home directory.
      if ("N/A".equals(profileURLString)) //NON-NLS-1$
        return null;
      return new URL(profileURLString);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Points to format.arbori in the IDE system directory for the given extension id; the URL is
   * built whether or not the file exists yet.
   */
  public static URL getDefaultCustomURL() {
    URL inURL = null;
    inURL =
        URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper"),
                          "format.arbori"); //NON-NLS-1
    return inURL;
  }

  /**
   * Reset is handled on its own and returns early; any other source opens the chooser, using the
   * open dialog only for importJB and the save dialog otherwise.
   */
  private void importExportResetArboriCode(Object source) {
    // Handle "reset" buttton
    if (source == resetJB) {
      try {
        code.selectAll();
        // The bundled program is loaded and saved; when it matches the default resource after
        // collapsing, saveCustomProgram records "default". The sample text is restored afterwards.
        code.replaceSelection(Service.readFile(Format.class, "format.prg")); //NON-NLS-1
        code.setCaretPosition(0); // goto top
        saveCustomProgram(); // save this default to the "default" location
      } catch (IOException e) {
        e.printStackTrace();
      }
      editor.setText(FormatSQLOptionsPanel.getSample());
      updatePreview();
      return;
    }

    URLFileChooser chooser = new URLFileChooser();

    // Only .arbori files are offered at first, with all files as a second choice.
    chooser.clearChooseableURLFilters();
    DefaultURLFilter urlFilter =
      new DefaultURLFilter(SQLFormatterArb.getString("PROFILE_FILTER_NAME"),
                           ".arbori");
    chooser.addChooseableURLFilter(urlFilter);
    chooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
    chooser.setURLFilter(urlFilter);

    // Starts at the remembered location, else at the user's home directory when it exists, else
    // wherever the chooser starts by default.
    if (lastImportExportURL() != null) {
      chooser.setSelectedURL(lastImportExportURL());
    } else {
      URL home = getUserHomeDirectory();
      if (home != null)
        chooser.setSelectedURL(home);
    }

    int returnVal = -1;
    if (source == importJB) {
      returnVal =
          chooser.showOpenDialog(this, SQLFormatterArb.getString("IMPORT_CUSTOM_PROGRAM"));
    } else {
      returnVal =
          chooser.showSaveDialog(this, SQLFormatterArb.getString("EXPORT_CUSTOM_PROGRAM"));
    }

    // If valid Import/Export file picked, process it
    if (returnVal == JFileChooser.APPROVE_OPTION) {

      // Only an approved choice reaches here; cancelling leaves the editor, the files and the
      // remembered location unchanged.
      URL url = chooser.getSelectedURL();


      if (source == importJB) {
        try {
          code.selectAll();
          // The file is read before the editor is touched, so a read failure keeps the old text;
          // the preview is refreshed either way.
          code.replaceSelection(Service.readFile(url.getFile()));
          saveCustomProgram();
        } catch (IOException e) {
          e.printStackTrace();
        }
        updatePreview();
      } else {
        // Export writes the editor text without the carriage-return collapsing used by saves, and
        // only for a new file or a confirmed overwrite. A declined overwrite writes nothing but
        // still remembers the location.
        if (checkExistingFile(url)) {

          // Write the custom code to that arbori file
          try {
            String inURL = url.getFile();
            FileOutputStream fos = new FileOutputStream(inURL);

            try {
              fos.write(code.getText().getBytes());
            } finally {
              fos.close();
            }

          } catch (IOException e) {
            e.printStackTrace();
            // A failed write is shown to the user and returns before the location is remembered.
            JOptionPane.showMessageDialog(this, e.getMessage(),
                                          SQLFormatterArb.getString("EXPORT_CUSTOM_PROGRAM"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      }
      // Remember this import/export spot
      DBConfig.getInstance().putString("FORMAT_PROFILE_URL", //NON-NLS-1$
                                       url.toString());
    }
  }

  /**
   * Returns null when the home directory does not exist, so the chooser keeps its own default.
   */
  private URL getUserHomeDirectory() {
    URL dir = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
    return URLFileSystem.exists(dir) ? dir : null;
  }

  // Checks whether the file already exists; if so, asks the user to confirm they want to overwrite the file
  private boolean checkExistingFile(URL url) {
    // A missing file gives true with no prompt; otherwise only OK gives true, while Cancel or
    // closing the dialog gives false.
    if (URLFileSystem.exists(url)) {
      // A file of that name already exists - ask for confirmation
      String message =
        SQLFormatterArb.format("EXPORT_OVERWRITE_WARNING_MESSAGE",
                               URLFileSystem.getPlatformPathName(url));
      String title =
        SQLFormatterArb.getString("EXPORT_OVERWRITE_WARNING_TITLE");

      return JOptionPane.showConfirmDialog(Ide.getMainWindow(),
                                           message,
                                           title, JOptionPane.OK_CANCEL_OPTION) ==
             JOptionPane.OK_OPTION;
    }
    return true;
  }


}
