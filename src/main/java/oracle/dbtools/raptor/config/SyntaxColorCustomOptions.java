/*
 * Lets the user edit an Arbori program in a code pane, save it as the custom syntax style program,
 * and preview its effect on a sample PL/SQL script in a second editor. On entry the active program
 * is loaded into the code pane. Running, importing or resetting checks the text with the Arbori
 * parser, writes it to the default custom style file and resets cached program instances, then
 * forces the preview to re-parse. The static arboriCode holds the edited text; onEntry and run set
 * it, and onExit clears it only after a successful save. Export writes the pane text to a chosen
 * file, and the last chooser location is kept in DBConfig.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.event.TreeSelectionEvent;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.format.SQLFormatterArb;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.language.CustomSyntaxStyle;
import oracle.dbtools.raptor.plsql.language.PLSQLLanguageSupport;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriTextPane;
import oracle.dbtools.raptor.runner.RunnerArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.plugins.LineHighlightPlugin;
import oracle.javatools.icons.OracleIcons;

/**
 * Edit syntax coloring program.
 * 
 */
public class SyntaxColorCustomOptions extends DefaultTraversablePanel implements
		ActionListener {
	/**
	 * All three buttons share this panel as their listener, and importExportResetArboriCode tells
	 * them apart by comparing references with these fields.
	 */
	final JButton importJB = new JButton(StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.import")));
	final JButton exportJB = new JButton(StringUtils.stripMnemonic(oracle.dbtools.raptor.Messages.getString("FormatSQLAdvancedOptions.export")));
	final JButton resetJB = new JButton(
			StringUtils.stripMnemonic(RunnerArb.getString("LABEL_RESET")));
	/**
	 * Holds the Arbori program source; the preview is the separate editor field, which stays null
	 * until initEditor runs.
	 */
	ArboriTextPane code = new ArboriTextPane();
	protected BasicEditorPane editor = null;
	/**
	 * Set only when the preview document's language support is a PLSQLLanguageSupport; if it stays
	 * null, updatePreview can only repaint and cannot force a re-parse.
	 */
	private PLSQLLanguageSupport languageSupport;
	
	public SyntaxColorCustomOptions() {
		super();
		setHelpID("f1_syntaxcolorcustomoptions_html");
		// Must run before the layout wraps editor in a scroll pane and before the key listener is
		// added, since editor starts out null.
		initEditor();
		JPanel panel = (new JPanel(new GridBagLayout()));
		JButton run = new JButton(OracleIcons.getIcon("run.png"));
		run.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
		panel.add(run);
		panel.add(Box.createHorizontalStrut(50));
		importJB.addActionListener(SyntaxColorCustomOptions.this);
		panel.add(importJB);
		// Add export button.
		exportJB.addActionListener(SyntaxColorCustomOptions.this);
		panel.add(Box.createHorizontalStrut(20));
		panel.add(exportJB);
		resetJB.addActionListener(SyntaxColorCustomOptions.this);
		panel.add(Box.createHorizontalStrut(20));
		panel.add(resetJB);
		
		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(panel, BorderLayout.PAGE_END);
		toppanel.add(code, BorderLayout.CENTER);

		JPanel bot = new JPanel(new BorderLayout());
		bot.add(new JScrollPane(editor), BorderLayout.CENTER);

		JSplitPane sp = new JSplitPane();
		sp.setLeftComponent(toppanel);
		sp.setRightComponent(bot);
		
		setLayout(new BorderLayout());
	    
	    add(sp, BorderLayout.CENTER);
	    
	    editor.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Ctrl+V (paste) or Enter refreshes the preview
				if (e.isControlDown() && e.getKeyChar()==22) {
					updatePreview();
				}
				if(e.getKeyChar()=='\n'){
					updatePreview();
				}
			}
	    });
		
	}
	
	
	
	/** Initialize the code preview and logging area */
	public void initEditor() {
		editor = EditorFactory.createIdeEditorPane();
		BasicDocument doc = new BasicDocument("template.plsql");
		editor.setDocument(doc);
		editor.installPlugin(new LineHighlightPlugin());
		LineGutterPlugin gutter = new LineGutterPlugin();
		editor.installPlugin(gutter);
		LanguageSupport support = doc.getLanguageSupport();
		if(support instanceof PLSQLLanguageSupport){
			languageSupport = (PLSQLLanguageSupport)support;
			// Gives the preview its own BackgroundParser attached to this editor, so updatePreview
			// can clear oldRoot on the same language support that parses this document.
			languageSupport.parser = new BackgroundParser();
			languageSupport.parser.install(editor);
		}else{
			Logger.severe(SyntaxColorCustomOptions.class, "! expected PLSQLLanguageSupport");
		}
		editor.setText(getSample());
	}
	
	
	/**
	 * Loaded once and cached; if reading log.pls fails, the error message is cached as a SQL
	 * comment line, so the read is not retried.
	 */
	private static String sample = null;
	public static String getSample() {
		if (sample != null)
			return sample;
		try {
			sample = Service.readFile(CustomSyntaxStyle.class, "log.pls");
		} catch (IOException e) {
			sample = "-- "+e.getMessage()+" ";
		}
		return sample;
	}
	
	/**
	 * Sets arboriCode before saving, so the static keeps the new text even when the save fails. A
	 * syntax error (a TraversalException from saveCustomProgram) or an I/O error is shown in an
	 * error dialog and skips the preview refresh.
	 */
	private void run() {
		try {
			String script = code.getText();
			arboriCode = script;
			saveCustomProgram();
			updatePreview();
		} catch (Exception e1) {
			MessageDialog.error(null, e1.getMessage(), "", null);
		}
	}
	
	public void stateChanged(ChangeEvent arg0) {
	}
	
	public void valueChanged(TreeSelectionEvent arg0) {
	}
	/** the arbori code */
	public static String arboriCode = null;

	@Override
	public void onEntry(TraversableContext context) {
		String content = null;

		// If reading the active program fails, the exception message is put in the code pane
		// instead, and arboriCode keeps its previous value.
		try {
			content = CustomSyntaxStyle.getActiveCustomSyntaxStyleProgram();
			arboriCode = content;
		} catch (IOException e) {
			content = e.getMessage();
		}
		// Selecting all and then replacing the selection swaps out the whole pane content.
		code.selectAll();
		code.replaceSelection(content);
		code.setCaretPosition(0);
		updatePreview();
	}
	
	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// A syntax error propagates as the TraversalException thrown by saveCustomProgram, and an
		// I/O error is wrapped in a new one. In both cases arboriCode is not cleared.
		try {
			saveCustomProgram();
			arboriCode = null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new TraversalException(e.getMessage());
		}
	}

	public synchronized void updatePreview(){
		// force re-parse to pick up code changes.
		if(languageSupport!=null){
			languageSupport.oldRoot = null;
		}
		editor.repaint();
	}
	
	/**
	 * Parses the text with the Arbori parser from the "program" rule and throws before opening the
	 * file, so text with a syntax error never overwrites the saved program. The text is written
	 * with the platform default charset. resetProgramInstances runs only after a successful write.
	 */
	private void saveCustomProgram() throws IOException, TraversalException {
		String path = CustomSyntaxStyle.getDefaultURL().getFile();

		String text = code.getText();
		Parsed p = new Parsed(text, Program.getArboriParser(), "program");
		
		SyntaxError msg = p.getSyntaxError();
		if (msg != null) {
			throw new TraversalException(msg.getDetailedMessage());
		}

		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(text.getBytes());
		} finally {
			fos.close();
		}
		CustomSyntaxStyle.resetProgramInstances();
	}



	/* Import, export and reset buttons */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every ActionEvent this panel receives comes from the import, export or reset button,
		// since only those register it.
		importExportResetArboriCode(e.getSource());
	}
	
	/**
	 * Answer the last selected URL.
	 * @return the URL if state information found, or null if not
	 */
	private URL lastImportExportURL() {
        // The stored value "N/A" counts as no saved location. A malformed stored URL is printed
        // and also yields null, so the chooser then falls back to the home directory.
        final DBConfig pref = DBConfig.getInstance();
		try{
			String urlSt = pref.getString("CUSTOM_SYNTAX_COLOR_URL");
			if (urlSt == null || "N/A".equals(urlSt)) 
				return null;
			else 
				return new URL(urlSt);
		}
		catch (MalformedURLException mfe) {
			mfe.printStackTrace();
		}
		return null;
	}
	/**
	 * Resets the code, or retrieves import and export file from chooser dialog
	 * and launches import or export code
	 * 
	 * @param component source of action
	 */
	private void importExportResetArboriCode(final Object component) {
		// Reset loads the bundled custom_syntax.arbori. If that read fails, the current text is
		// left as is but still saved. Save errors are only printed, and the preview is always
		// reset to the sample text and refreshed.
		if(component==resetJB){
			try{
				try {
					code.selectAll();
					code.replaceSelection(Service.readFile(CustomSyntaxStyle.class, "custom_syntax.arbori"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				code.setCaretPosition(0);
				saveCustomProgram();
			}catch(Exception ee){
				ee.printStackTrace();
			}
			editor.setText(getSample());
			updatePreview();
			return;
		}
		
	    // Offers the .arbori filter, preselected, plus an all-files filter, and starts at the last
	    // used URL or else at the user's home directory if it exists.
	    URLFileChooser importExportChooser = new URLFileChooser();
        importExportChooser.clearChooseableURLFilters();
		
        DefaultURLFilter dominantfilter = 
          new DefaultURLFilter(SQLFormatterArb.getString("PROFILE_FILTER_NAME"), ".arbori");
        importExportChooser.addChooseableURLFilter(dominantfilter);
        
        importExportChooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
        
        importExportChooser.setURLFilter(dominantfilter);
        
        URL initialURL = lastImportExportURL();
        if (initialURL != null) {
            importExportChooser.setSelectedURL(initialURL);
        } else {
            final URL userHome = getUserHomeDirectory();
            if (userHome != null) {
                importExportChooser.setSelectedURL(userHome);
            }
        }
		
		// Any source other than importJB reaches this point only as the export button, so it gets
		// the save dialog.
		int option;

		// opens file chooser for import
		if (component == importJB) {
			option = importExportChooser.showOpenDialog(this,
                    SQLFormatterArb.getString("IMPORT_CUSTOM_PROGRAM"));
		}
		// opens save dialog for export
		else {
			option = importExportChooser.showSaveDialog(this,
                    SQLFormatterArb.getString("EXPORT_CUSTOM_PROGRAM"));
		}
        if (option == JFileChooser.APPROVE_OPTION) {
			// The URL is stored under CUSTOM_SYNTAX_COLOR_URL after an import (even a failed one),
			// after a successful export, and also when the overwrite is declined. Only an export
			// write error returns before the URL is stored.
			URL url = importExportChooser.getSelectedURL();
			if (component == importJB) {
				try {
					// get file object
					code.selectAll();
					// Import saves right away, so an imported program with a syntax error is left
					// in the pane but not written. The failure is only printed, and the preview is
					// still refreshed.
					code.replaceSelection(Service.readFile(url.getFile()));
					saveCustomProgram();
				} catch (Exception e) {
					e.printStackTrace();
				}
				updatePreview();
			} else if (checkExistingFile(url)) {
				// write data from user to selected file
				try {
					// Export writes the current pane text as is, with no Arbori syntax check,
					// using the platform default charset.
					String path = url.getFile();
					FileOutputStream fos = new FileOutputStream(path);
					String text = code.getText();
					try {
						fos.write(text.getBytes());
					} finally {
						fos.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					MessageDialog.error(null, ioe.getMessage(), "", null);
					return;
				}
			}
			// save UI location for next time. 
            DBConfig.getInstance().putString("CUSTOM_SYNTAX_COLOR_URL", url.toString());
		}
	}

    /**
     * Answer the path to the current user's home directory.
     *
     * @return URL - the URL to the current user's home directory, or null if it does not exist
     */
    private URL getUserHomeDirectory() {
        // Returns null when the home directory does not exist, so the caller leaves the chooser's
        // selection unset.
        final URL userHome = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
        return (URLFileSystem.exists(userHome)) ? userHome : null;
    }

    /**
     * Check if an existing file is to be overwritten.
     *
     * @param url - the URL that is file to be written to
     * @return boolean - true if file does not exist or if user decides to overwrite file
     */
    private boolean checkExistingFile(final URL url) {
        String message;
        String title;

        // Asks for confirmation only when the file already exists, and returns true only on OK.
        // Cancel or closing the dialog blocks the export.
        if (URLFileSystem.exists(url)) {
            message = SQLFormatterArb.format("EXPORT_OVERWRITE_WARNING_MESSAGE",
                                             URLFileSystem.getPlatformPathName(url));
            title = SQLFormatterArb.getString("EXPORT_OVERWRITE_WARNING_TITLE");
            
            // user decides whether to overwrite file
            final int option = JOptionPane.showConfirmDialog(Ide.getMainWindow(), message, title, JOptionPane.OK_CANCEL_OPTION);
            return option == JOptionPane.OK_OPTION;
        }
        return true;
    }
}
