/*
 * Finishes or abandons a data import wizard run on the Swing event thread, reading the
 * ImportProperties stored under "IMPORT_PROPERTIES" in the traversal context. A DWCS import that
 * is not a cart only cleans up a pending import test. Any other import saves its configuration
 * before committing the preview gizmo, and on cancel only cancels the gizmo. Saving fills the
 * ExtractObject from the properties and then opens a dialog that writes a .sdimp config file. The
 * fields hold state shared by these steps and by the dialog's action listener, and each commit,
 * cancel or saveConfig call overwrites them.
 */
package oracle.dbtools.raptor.data;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.importer.IImportTester;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ImportXMLUtil;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class DataWizardCommitListener implements CommitListener {
    /**
     * Reassigned by commit, cancel and saveConfig; cleanupTest and showDialog read this field
     * rather than any argument.
     */
    private ImportProperties _iProps;    
    private boolean _isCart = false;
    private boolean _isDWCS = false;
	private static final FileNameExtensionFilter CONFIG_FILTER = new FileNameExtensionFilter(
			DataImportArb.getString("CONFIG_FILE_TYPE"), "sdimp"); //$NON-NLS-1$
	private JEWTDialog _actionDialog;
	private TargetOptionsPanel _targetOptions;
    private TargetFormat _targetFormat;
    private String _fileName;
    
    
    /**
     * Empty, so a commit is never vetoed here.
     */
    public void checkCommit(ApplyEvent arg0) throws TraversalException {
    }

    public void commit(ApplyEvent event) throws TraversalException {
		// Deferred to the event dispatch thread, so commit returns before any cleanup runs or the
		// save dialog opens.
		SwingUtilities.invokeLater(() -> {
			_iProps = ((ImportProperties) event.getTraversableContext()
					.get("IMPORT_PROPERTIES"));
			_isDWCS = _iProps.getValueBoolean(ImportKeys.IS_DWCS);
			_isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
            // A non-cart DWCS import saves no config and leaves the gizmo untouched.
            if (_isDWCS && _isCart == false) {
                cleanupTest(_iProps);
            }
			else {            
	        	// Runs before the gizmo commit; a gizmo failure is only logged as a warning and
	        	// does not undo the saved config.
	        	saveConfig(_iProps);
            DataPreviewGizmo gizmo = ((DataPreviewGizmo)_iProps.get(ImportKeys.GIZMO));
            if (gizmo != null) {
                try {                  
                    gizmo.commit(null);
                } catch (Exception e1) {
                	Logger.getLogger(DataWizardCommitListener.class.getName()).log(Level.WARNING, e1.getMessage());
                }
            }
        }
		});
    }

    
    public void rollback(ApplyEvent event) {
    }

    
    public void cancel(ApplyEvent event) {
		SwingUtilities.invokeLater(() -> {
			_iProps = ((ImportProperties) event.getTraversableContext()
					.get("IMPORT_PROPERTIES"));
			// Unlike commit, cancel tolerates a context that holds no import properties.
			if (_iProps != null) {
				_isDWCS = _iProps.getValueBoolean(ImportKeys.IS_DWCS);
				_isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
				if (_isDWCS && _isCart == false) {
	                cleanupTest(_iProps);
	            }
				else {
		            DataPreviewGizmo gizmo = ((DataPreviewGizmo)_iProps.get(ImportKeys.GIZMO));
		            if (gizmo != null) {
		                try {
		                    gizmo.cancel(null);
		                } catch (Exception e1) {
		                	Logger.getLogger(DataWizardCommitListener.class.getName()).log(Level.WARNING, e1.getMessage());
		                }
		            }
				}
			}
		});
    }

    /**
     * Works on the _iProps field, not its parameter, so callers must set the field first.
     */
    public void cleanupTest(ImportProperties iProps) {
	if (_iProps.getValueBoolean(ImportKeys.IS_CLEANUP_TEST_NEEDED)) {
		// The flag is cleared and the tester removed before cleanup, so a second call, such as
		// cancel after commit, finds the flag false and does nothing.
		_iProps.put(ImportKeys.IS_CLEANUP_TEST_NEEDED, false);
		IImportTester test = (IImportTester) _iProps
				.get(ImportKeys.IMPORT_TESTER);
		_iProps.put(ImportKeys.IMPORT_TESTER, null);
		Connection con = null;
		boolean locked = false;
		if (test != null) {
			try {
				con = Connections.getInstance().getConnection(
						(String) _iProps
								.get(ImportKeys.CONNECTION_NAME));
				// Cleanup runs only if the connection lock is obtained; the finally block releases
				// the lock taken here even when cleanup throws.
				locked = Connections.getInstance().lock(con);
				// If the lock is not obtained, cleanup is skipped without any message.
				if (locked) {
					test.cleanUpTest();
				}
			} catch (Exception exp) {
				ExceptionHandler.handleException(exp);
			} finally {
				if (con != null && locked) {
					Connections.getInstance().unlock(con);
				}
			}
		}
	}
}

/**
 * Does nothing unless EXTRACT_OBJECT is set, and in that case always ends by opening the save
 * dialog.
 */
public void saveConfig(final ImportProperties iProps) {
	_iProps = iProps;
	try {
		final ExtractObject eo = (ExtractObject) _iProps.get(ImportKeys.EXTRACT_OBJECT);
		if (eo != null) {
			// Marks the object preselected exactly when a config URL is already attached.
			eo.isPreSelected(eo.getConfigUrl() != null);
            eo.setImportProperties(_iProps);
			URL url = null;   
			// An OSS source takes its URL from the OSS_PATH string; a malformed one is logged and
			// the object's URL is left as it was.
			if (_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
				try {
				url = new URL((String) _iProps.get(ImportKeys.OSS_PATH));
				eo.setUrl(url);
				}
				catch (Exception e){
					Logger.getLogger(
							DataWizardCommitListener.class
									.getName())
							.log(Level.WARNING, e.getMessage(), e);
				}
			}
			else {
            eo.setUrl(((LoadFile)_iProps.get(ImportKeys.LOAD_FILE)).getURL());
			}
            String tablename = (String)_iProps.get(ImportKeys.TABLE_NAME);
            // Unquoted names are uppercased, e.g. emp becomes EMP, while a quoted name keeps its
            // exact case.
            if (!tablename.startsWith("\""))
            	{
            	tablename = tablename.toUpperCase();
            	}

            eo.setTableName(tablename);
            BasicDBObject baseobj = null;

            // An existing table uses the DBOBJECT stored in the properties; otherwise, or if none
            // is stored, the extract object's own DBObject is used.
            if (_iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
            	baseobj = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
            }            
            if (baseobj == null) {
            	baseobj = eo.getDBObject();
            }
        	if (baseobj != null) {
			// Builds a navigator URL for the base object's connection, schema and type, then
			// appends the table name so the metadata object refers to the target table.
			URL baseurl = DBURLFormatHelper.getURL("sqldev.nav",
					baseobj.getConnectionName(), null,
					baseobj.getSchemaName(), baseobj.getObjectType());
			DBObject dbobj = new DBObject(DBURLFormatHelper.getURL(
					baseurl, tablename));
			eo.setDBObjectForMetaData(dbobj);
        	}
			showDialog();

		}
	}
	catch (Exception e) {
		// Only the first stack frame is used as the log message, with the full exception attached.
		Logger.getLogger(
			DataWizardCommitListener.class
					.getName())
			.log(Level.WARNING,e.getStackTrace()[0].toString(),e);
	}
}
    public void showDialog() {
    	final ExtractObject eo = (ExtractObject)_iProps.get(ImportKeys.EXTRACT_OBJECT);
		final String title = DataImportArb
				.getString("SAVE_CONFIG_DIALOG_TITLE"); 
		final String instructions = DataImportArb
				.getString("SAVE_CONFIG_INSTRUCTIONS"); 
		final String instructions2 = DataImportArb
				.getString("SAVE_CONFIG_INSTRUCTIONS2"); 

		final JLabel infoLabel = new JLabel(instructions);
		final JLabel infoLabel2 = new JLabel(instructions2);

		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		HelpSystem.getHelpSystem().registerTopic(panel,"f1_saveimportconfig_html");

		// Configured for one uncompressed file, offering an encoding choice that defaults to the
		// IDE encoding.
		_targetFormat = new TargetFormat(1, 3);
		_targetFormat.setShowEncoding(true);
		_targetFormat.setEncoding(IdeUtil.getIdeEncoding());
		_targetFormat.setShowCompression(false);
		_targetFormat.setShowSaveAsType(false);
		_targetFormat.isCompressed(false);
		_targetFormat.setSaveAsType(TargetFormat.SINGLE_FILE);
		// An existing config URL becomes the default file name; otherwise the name is derived from
		// the data file path.
		URL config = eo.getConfigUrl();
		if (config != null) {
			_fileName = config.getFile();
		} else {
			String path = eo.getUrl().getFile();
			int sep = path.lastIndexOf(".");
			if (sep < 0) {
				sep = 0;
			}
			// For a local file the extension's dot becomes an underscore, e.g. /data/emp.csv gives
			// /data/emp_csv.sdimp.
			if (eo.isTypeDataFileLocal()) {
				path = path.substring(0, sep) + "_"
						+ path.substring (sep + 1,path.length()) + ".sdimp";
			} else {
				// For a remote file the base name without its extension goes into the default
				// directory, or the IDE user settings directory if that is unset, e.g.
				// /b/o/emp.csv gives <dir>/emp.sdimp.
				String defaultDir = _targetFormat.getDefaultDirectory();

				if (defaultDir == null || defaultDir.isEmpty())
					defaultDir = Ide.getUserSettingsDirectory();

				int index = path.lastIndexOf("/");
				if (!defaultDir.endsWith(File.separator))
					defaultDir = defaultDir + File.separator;
				path = defaultDir + path.substring(
						index < 0 ? 0 : index + 1,
						path.lastIndexOf(".") > index ? path.lastIndexOf(".") : path.length()) + ".sdimp";
			}
			File tfn = new File(path);
			try {
				_fileName = tfn.getPath();
			} catch (Exception e) {
				Logger.getLogger(
						DataWizardCommitListener.class
								.getName())
						.log(Level.WARNING, e.getMessage());
			}

		}
		_targetFormat.setSaveAs(_fileName);
		this._targetOptions = new TargetOptionsPanel(panel, _targetFormat);
		panel.add(infoLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

		// The second instruction appears only when no config file has been saved yet.
		if ((eo != null) && config == null) {
			panel.add(infoLabel2,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
							new Insets(16, 0, 0, 0), 0, 0));
		}
		panel.add(_targetOptions.getPanel(), new GridBagConstraints(0, 2, 1, 1,
				1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(16, 0, 0, 0), 0, 0));

		panel.setBackground(UIManager.getColor("EWTDialog.background")); //$NON-NLS-1$
		_actionDialog = OnePageWizardDialogFactory.createJEWTDialog(
				panel, null, title, 14);

		ActionListener act = new ActionListener() {           
			
			public void actionPerformed(ActionEvent e) {
				int retval = 0;
				// Only the apply command is handled; other commands leave the dialog as it is.
				if (e.getActionCommand().equalsIgnoreCase("apply")) {
					_targetFormat = _targetOptions.getFormat();
					_fileName = _targetFormat.getSaveAs();
					// The extension is added only if ".sdimp" appears nowhere in the name, e.g.
					// cfg becomes cfg.sdimp.
					if (_fileName != null && !(_fileName.contains(".sdimp"))) {
						_fileName += ".sdimp";
						_targetFormat.setSaveAs(_fileName);
					}
					retval = _targetFormat.validateSaveAsFile(Ide.getMainWindow());
					// 1 = validation failed, 0 = ok to save
					if (retval == 1) {
						MessageDialog
								.error(Ide.getMainWindow(),
										_targetFormat.getValidationMessage(),
										ImportResources
												.getString("OPEN_CONFIG_ERROR_TITLE"),
										"IMPORT_FILE_ERROR");
						// Clearing the name keeps the dialog open so the user can pick another
						// file; a result other than 0 or 1 also leaves it open.
						_fileName = null;
					} else if (retval == 0) {
					final File saveFile = new File(_fileName);
					// Writes every import property in the chosen encoding, then records the file
					// as the object's config URL so later runs treat it as preselected.
					new ImportXMLUtil().saveConfigOptions(saveFile, _iProps,
							_targetFormat.getEncoding());
					final File configtoUse = new File(_fileName);
					try {
						eo.setConfigUrl(configtoUse.toURI().toURL());
						eo.isPreSelected(true);
					} catch (Exception e1) {
						Logger.getLogger(
								DataWizardCommitListener.class
										.getName())
								.log(Level.WARNING, e1.getMessage());
					}
					// The dialog closes only after a save attempt on a validated file.
					_actionDialog.setVisible(false);
					_actionDialog.dispose();					

					}
				}
			}
		};
		_actionDialog.addActionListener(act);
		final Dimension idealSize = panel.getPreferredSize();
		// The minimum size pads the panel's preferred size by 200 pixels of width and 100 of
		// height.
		int height = (int) idealSize.getHeight() + 100;
		int width = (int) idealSize.getWidth() + 200;
		_actionDialog.setMinimumSize(width, height);
		IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);
		WizardLauncher.runDialog(_actionDialog);

    }
}
