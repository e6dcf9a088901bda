/*
 * Builds and validates the export wizard's destination step. On first entry it lays out a
 * connection chooser, then DDL and data option sub-panels chosen by the wizard type code, then
 * target options and a go-to-summary checkbox. Listeners keep the save-as extension, encodings and
 * schema flags consistent across those panels as options change. On exit it validates the options,
 * checks that the chosen connection can be locked and is alive, and stores the connection, formats
 * and DDL types in the context and the shared ExtractListModel. onEntry must run before onExit and
 * getExitTransition, because they read fields that only onEntry sets, such as _wizardType,
 * _dataOptions and connSelector.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.export.service.ExportService;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.export.service.ExportServiceAddendumSD;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

/**
 * Wizard panel for choosing destination for the export
 */
public class ExportWizDestinstaionPanel extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * When checked, getTransition returns "Fin", so the wizard goes straight to the summary step.
	 */
	private final JCheckBox cbBlockFinish = new JCheckBox();
	/**
	 * Static, like _targetOptions, so each constructor call replaces the options panel seen by
	 * every instance of this class.
	 */
	private static ExportDdlOptionsPanel _ddlOptions = null;
	private DataOptionsPanel _dataOptions = null;
	private static TargetOptionsPanel _targetOptions = null;
	/**
	 * Taken from the list model on first entry, and in onExit created empty if still null; it may
	 * then get table, view or materialized view flags added.
	 */
	private DDLTypes ddlTypes = null;
	private DDLFormat _ddlFormat = null;
	private ExtractListModel _listModel;
	private JPanel _ddlPanel = null;
	private JPanel _dataPanel = null;
	private JPanel _targetPanel = null;
	private JLabel _connLabel;
	private DBConnectionComboBox connSelector;
	private JComboBox connCombo;
	private boolean _locked;
	/**
	 * Guards the one-time layout in onEntry, so entering the step again does not add the
	 * components a second time.
	 */
	private boolean _first = true;
	/**
	 * Wizard type code from the context: "2" shows only DDL options, "3", "5" and "6" show only
	 * data options, and "4" or any other value shows both.
	 */
	private String _wizardType;
	private ExtractDataFormat _dataFormat;

	/**
	 * Construct panel
	 */
	public ExportWizDestinstaionPanel() {
		super();
		setLayout(new GridBagLayout());
		// The DDL options panel wraps this same format object, so these defaults are its starting
		// state.
		_ddlFormat = new DDLFormat();
		_ddlFormat.setShowDDLOptionsEnabled(true);
		_ddlFormat.setShowAlter(false);
		_ddlFormat.setShowConstraint(false);
		_ddlFormat.setShowRefConstraint(false);
		_ddlFormat.setShowTrigger(false);
		_ddlFormat.setShowVersion(true);
		_ddlOptions = new ExportDdlOptionsPanel(_ddlFormat);

		_targetOptions = new TargetOptionsPanel(this);
		ResourceUtils.resButton(cbBlockFinish, ExportWizArb.getString("GOTO_SUMMARY"));
	}

	@Override
	public void onEntry(final TraversableContext context) {
		// disable back btn
		context.getWizardCallbacks().wizardEnableButtons(false, true, true);

		_listModel = (ExtractListModel) context.get("EXTRACT_LIST_MODEL");
		// Overrides the previous call by also disabling Finish, which leaves only Next enabled.
		context.getWizardCallbacks().wizardEnableButtons(false, true, false);

		if (_first) {
			if (ddlTypes == null) {
				ddlTypes = _listModel.getDDLTypes();
			}

			_first = false;
			int row = 0;
			String connName = (String) context.get("CONNECTION_NAME");

			// An empty name means no connection was preselected, so the user picks one from a
			// combo that starts with no selection. Otherwise the given connection is added,
			// selected and disabled.
			if (connName.equals("")) {
				connSelector = new OracleConnectionComboBox();
				connCombo = connSelector.getJComboBox();
				connCombo.setSelectedIndex(-1);

				// Each selection change points the list model at the chosen connection and reloads
				// the DDL version list from that connection's database version. A null selection
				// passes null.
				connCombo.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(final ItemEvent e) {
						try {
							final String selection = connSelector.getCurrentConnectionName();
							_listModel.setSourceConnName(selection);
							_ddlOptions.setVersionList(RaptorVersionTracker.getDbVersion(selection != null ? _listModel.getSourceConn() : null));
						} catch (Exception ex) {
							Exception e1 = ex;
							connSelector.getJComboBox().setSelectedIndex(-1);
							_ddlOptions.setVersionList(null);
							// unwrap nested DBExceptions to report the underlying cause
							while (e1 instanceof DBException) {
								// For example, a DBException whose cause is a SQLException reports
								// the SQLException. A cause that is not an Exception stops the
								// loop at the current DBException.
								Throwable cause = e1.getCause();
								if (!(cause instanceof Exception))
									break;
								e1 = (Exception) cause;
							}
							ExceptionHandler.handleException(e1);
						}
					}
				});

			} else {
				connSelector = new DBConnectionComboBox();
				connSelector.dispose();
				connCombo = connSelector.getJComboBox();
				connSelector.addConnection(connName, true);
				connSelector.getJComboBox().setSelectedItem(connName);
				connSelector.getJComboBox().setEnabled(false);
				try {
					// A failure to read the version only empties the version list and does not
					// abort entry to the step.
					_ddlOptions.setVersionList(RaptorVersionTracker.getDbVersion(Connections.getInstance().getConnection(connName)));
				} catch (final Exception e) {
					_ddlOptions.setVersionList(null);
				}
			}

			_connLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("CON_LABEL")));
			_connLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("CON_LABEL")));
			_connLabel.setLabelFor(connCombo);
			// The connection row sits at row 0, and each later panel is added at ++row, so the
			// panels stack below it in order.
			JPanel p = new JPanel(new GridBagLayout());
			p.add(_connLabel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X));
			p.add(connCombo, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			this.add(p, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.SUB_PANEL, LayoutControl.GBC.Fill.X));

			_wizardType = (String) context.get("WIZARD_TYPE");

			// The list model and the data options panel share this one format object, so choices
			// made in the panel reach the model.
			_dataFormat = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD);
			_dataFormat.setUseConfigOptions(true);
			_listModel.setDataFormat(_dataFormat);
			_dataOptions = new DataOptionsPanel(_wizardType, _dataFormat);

			// The schema option is shown only when the chosen data format is an insert format.
			_dataFormat.setShowSchema(ImportDataFormat.isInsert(_dataFormat.getFormat()));

			if (_ddlOptions != null) {
				_dataFormat.setSchema(_ddlFormat.getSchema());
			}

			// Data-only types: data export is forced on and cannot be disabled, and the DDL types
			// are taken from the preselected objects.
			if (_wizardType.equals("3") || _wizardType.equals("5")
					|| _wizardType.equals("6")) {
				_dataPanel = _dataOptions.getPanel();
				_dataOptions.isExportEnabled(true);
				_dataFormat.isExportEnabled(true);
				_dataOptions.allowDisable(false);
				List selectedObjectsList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_PRESELECTED });
				ddlTypes.setTypes(selectedObjectsList);
			} else if (_wizardType.equals("2")) {
				_dataFormat.isExportEnabled(false);
				_ddlPanel = _ddlOptions.getPanel();
				_ddlOptions.allowDisable(false);
				_dataOptions.isExportEnabled(false);

				List selectedObjectsList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_PRESELECTED });

				ddlTypes.setTypes(selectedObjectsList);

			} else if (_wizardType.equals("4")) {
				_ddlPanel = _ddlOptions.getPanel();
				_dataPanel = _dataOptions.getPanel();
				List selectedObjectsList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_PRESELECTED });

				ddlTypes.setTypes(selectedObjectsList);
			} else {
				_ddlPanel = _ddlOptions.getPanel();
				_dataPanel = _dataOptions.getPanel();
			}

			// A panel stays null when the branch above did not choose it, so only the chosen
			// panels are added.
			if (_ddlPanel != null) {
				this.add(_ddlPanel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.TITLED_SUB_PANEL, LayoutControl.GBC.Fill.X));
			}

			if (_dataPanel != null) {
				this.add(_dataPanel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SUB_PANEL, LayoutControl.GBC.Fill.X));
			}

			// Toggling DDL or data export recomputes the save-as extension. The two schema
			// checkboxes are mirrored onto each other through the listeners below.
			if (_ddlOptions != null && _ddlOptions.getExportDDLComponent() != null) {
				_ddlOptions.getExportDDLComponent().addItemListener(saveAsImpactListener);
				_ddlOptions.getSchemaComponent().addActionListener(schemaDDLImpactListener);
			}

			if (_dataOptions != null) {
				if (_dataOptions.getExportDataComponent() != null) {
					_dataOptions.getExportDataComponent().addItemListener(saveAsImpactListener);
					_dataOptions.addSchemaListener(schemaDataImpactListener);
				}
				_dataOptions.setTargetOptions(_targetOptions);
				_dataOptions.setDDLOptions(_ddlOptions);
			}

			_targetPanel = _targetOptions.getPanel();
			// The extension is "sql" unless DDL extraction is off; then the data format's
			// extension is used. For example, with DDL off and a data format whose extension is
			// csv, the save-as type is adjusted to csv.
			String ext = "sql";
			ExtractDataFormat dataFormat = _dataOptions != null? _dataOptions.getFormat() : null;
			if (_ddlOptions == null || (_ddlOptions != null && !_ddlOptions.getFormat().isExtractEnabled())) {
				ext = dataFormat != null ? dataFormat.getFileExtension() : "sql";
			}

			_targetOptions.adjustSaveAs(ext,dataFormat);
			_targetOptions.setEncodings(dataFormat);
			_targetOptions.getSaveAsTypeComponent().addItemListener(saveAsListener);
			_targetOptions.getCompressionComponent().addItemListener(compressionListener);
			this.add(_targetPanel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SUB_PANEL, LayoutControl.GBC.Fill.X));

			// Last row; its XY spring takes up the remaining space so the panels above stay at the
			// top.
			this.add(cbBlockFinish, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.XY));
		}
	}

	@Override
	public void onExit(final TraversableContext context) throws TraversalException {
		String errorMessage;
		Database db;

		final TargetFormat targetFormat = _targetOptions.getFormat();

		// For type "2" the data panel's format is not read again, so _dataFormat keeps the
		// entry-time object with export disabled.
		if (!_wizardType.equals("2")) {
			_dataFormat = _dataOptions.getFormat();
		}

		_ddlFormat = _ddlOptions.getFormat();
		final ResultsFormatter dataFormatter = (ResultsFormatter) _dataFormat.getFormatter();

		// Returns null when the options are valid; any other value blocks the step in the final
		// else branch.
		errorMessage = ExportService.validateOptions(_ddlFormat, _dataFormat, targetFormat, null, this, new ExportServiceAddendumSD());
		if (errorMessage == null) {
			final String connName = connSelector.getCurrentConnectionName();
			if (connName != null && !connName.trim().equals("")) {
				final Connection conn ;
				try {
					conn = Connections.getInstance().getConnection(connName);
				} catch (final DBException ex) {
					if (connSelector != null && connSelector.getJComboBox().isEnabled()) {
						connSelector.getJComboBox().setSelectedIndex(-1);
					}
					throw new TraversalException(ex);
				}
				
				// The lock is only a test: freeLock runs in the finally block whether or not the
				// checks pass, so the lock is not held past this block.
				_locked = ExportWizMain.acquireLock(connName);
				
				try {
					
					if (conn == null) {
						throw new TraversalException(ExportWizArb.getString("NO_CONNECTION"));
					}
					if (!_locked) {
						throw new TraversalException(ExportWizArb.getString("CANNOT_LOCK_CONNECTION"));
					}
				} finally {
					ExportWizMain.freeLock();
				}

				try {
					// After the lock check, the database must exist and its connection must be
					// alive; a DBException from these checks is wrapped.
					db = Connections.getInstance().getDatabase(connName);
					if (db == null) {
						throw new TraversalException(ExportWizArb.getString("DATABASE_NOT_FOUND"));
					}
					if (!db.isConnectionAlive()) {
						throw new TraversalException(ExportWizArb.getString("CONNECTION_NOT_ALIVE"));
					}
				} catch (DBException e) {
					throw new TraversalException(e);
				}

				// Later steps read the connection and its name from the context.
				context.put("CONNECTION", conn);
				context.put("CONNECTION_NAME", connName);
				_listModel.setDDLFormat(_ddlFormat);

				// With both data export and DDL extraction disabled there is nothing to export, so
				// the step is blocked.
				if (!_dataFormat.isExportEnabled() && !_ddlFormat.isExtractEnabled()) {
					throw new TraversalException(ExportWizArb.getString("NOTHING_TO_DO"));
				}

				// Clears the selections for whichever kind of output is disabled, so later steps
				// only see what will be exported.
				if (_dataFormat != null && !_dataFormat.isExportEnabled()) {
					_listModel.clearSelectExtractData();
				}
				if (_ddlFormat.isExtractEnabled() == false) {
					_listModel.clearSelectExtractMetaData();
				}

				_listModel.setDataFormat(_dataFormat);
				_listModel.setSourceConnName(connName);
				// Whether LOB and virtual columns are allowed follows the chosen data format.
				_listModel.isAllowLobs(_dataFormat.allowsLobs());
				_listModel.isAllowVirtual(_dataFormat.allowsVirtual());
				context.put("TARGETFORMAT", targetFormat);

				if (ddlTypes == null) {
					ddlTypes = new DDLTypes();
				}

				// For data from SD, table, view or matview, layer this onto
				// ddltypes
				if (_wizardType.equals("3") || _wizardType.equals("6")) {
					// Each preselected object sets the flag for its type. For example, a selection
					// of one TABLE and one VIEW sets the table and view flags and leaves the
					// materialized view flag unchanged. Other object types set nothing.
					final List selectedObjectsList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_PRESELECTED });
					final Iterator debug = selectedObjectsList.iterator();
					while (debug.hasNext()) {
						final ExtractObject debug1 = (ExtractObject) debug.next();
						final BasicDBObject debug2 = debug1.getDBObject();
						if (debug2.getObjectType().equals("TABLE")) {
							ddlTypes.setTable(true);
						} else if (debug2.getObjectType().equals("VIEW")) {
							ddlTypes.setView(true);
						} else if (debug2.getObjectType().equals("MATERIALIZED VIEW")) {
							ddlTypes.setMatView(true);
						}
					}
				}
				// Runs for every wizard type, so later steps always get a non-null DDLTypes.
				_listModel.setDDLTypes(ddlTypes);
			} else {
				throw new TraversalException(ExportWizArb.getString("NO_CONNECTION"));
			}
		} else {
			if (errorMessage != null && !errorMessage.isEmpty()) {
				throw new TraversalException(errorMessage);
			} else {
				// An empty message still blocks the step, with no text and a null cause.
				throw new TraversalException((Exception) null);
			}
		}

	}

	@Override
	public Object getExitTransition() {
		return getTransition();
	}

	/**
	 * Returns "A" only when the checkbox is unchecked, the type is not "2", "5" or "6", and it is
	 * not type "4" with data export unchecked; every other case gives "Fin". For example, type "3"
	 * with the box unchecked gives "A", while type "4" with data export off gives "Fin".
	 */
	private Object getTransition() {
		return !cbBlockFinish.isSelected() && !_wizardType.equals("2") &&
				!_wizardType.equals("5")  && !_wizardType.equals("6")
				&& !(_wizardType.equals("4") && !_dataOptions.getExportDataComponent().isSelected()) ? "A" : "Fin";
	}

	private ItemListener saveAsListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// A change of save-as type fires a DESELECTED event and then a SELECTED event; acting
			// only on SELECTED updates the target once.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				String ext = "sql";
				final ExtractDataFormat dataFormat = _dataOptions.getFormat();
				if (_ddlOptions == null || (_ddlOptions != null && !_ddlOptions.getFormat().isExtractEnabled())) {
					ext = dataFormat != null ? _dataOptions.getFormat().getFileExtension() : "sql";
				}
				// Uses the same extension rule as onEntry, then refreshes the open option and the
				// encodings for that extension and format.
				_targetOptions.saveAsTypeChanged(ext);
				_targetOptions.enableOpen(ext, dataFormat);
				_targetOptions.setEncodings(dataFormat);
			}
		}
	};

	/**
	 * Attached to both the DDL and the data export toggles, so either change recomputes the
	 * extension and the encodings.
	 */
	private ItemListener saveAsImpactListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// SELECTED or DESELECTED same action
			String ext = "sql";
			final ExtractDataFormat dataFormat = _dataOptions.getFormat();
			if (_ddlOptions == null || (_ddlOptions != null && !_ddlOptions.getFormat().isExtractEnabled())) {
				ext = _dataOptions != null && dataFormat != null ? dataFormat.getFileExtension() : "sql";
			}
			_targetOptions.adjustSaveAs(ext,dataFormat);
			_targetOptions.setEncodings(dataFormat);
		}
	};

	/**
	 * Copies the DDL schema checkbox onto the data format and redraws the data format panel to
	 * show it.
	 */
	private ActionListener schemaDDLImpactListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (_ddlOptions != null && _dataFormat != null && _dataOptions != null) {
				_dataFormat.setSchema(((JCheckBox) e.getSource()).isSelected());
				_dataOptions.updateFormatPanel();
			}
		}
	};

	private ActionListener schemaDataImpactListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
			_dataFormat.setSchema(((JCheckBox) e.getSource()).isSelected());
			// mirror the schema choice onto the DDL options without re-triggering the DDL listener
			if (_ddlOptions != null && _dataFormat != null && _dataOptions != null) {
				final boolean val = ((JCheckBox) e.getSource()).isSelected();

				// The DDL format flag is set even when the DDL panel is hidden; the checkbox
				// itself is only updated when the panel exists.
				_ddlFormat.setSchema(val);
				if (_ddlPanel != null) {
					_ddlOptions.getSchemaComponent().removeActionListener(schemaDDLImpactListener);
					_ddlOptions.getSchemaComponent().setSelected(val);
					_ddlOptions.getSchemaComponent().addActionListener(schemaDDLImpactListener);
					_ddlPanel.repaint();
				}
			}
		}
	};

	/**
	 * When compression is turned on, the target format's compression extension replaces the
	 * save-as extension. When it is turned off, the usual rule applies again: "sql" if DDL is
	 * extracted, otherwise the data format's extension.
	 */
	private ItemListener compressionListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			String ext = "sql";
			final ExtractDataFormat dataFormat = _dataOptions.getFormat();
			if (e.getStateChange() == ItemEvent.SELECTED) {
				ext = _targetOptions.getFormat().getCompressionExt();
			} else {
				// if ddl selected use that
				if (_ddlOptions == null || (_ddlOptions != null && !_ddlOptions.getFormat().isExtractEnabled())) {
					// otherwise use first output selected
					ext = dataFormat != null ? dataFormat.getFileExtension() : "sql";
				}
			}
			_targetOptions.saveAsTypeChanged(ext);
			_targetOptions.enableOpen(ext, dataFormat);
			_targetOptions.setEncodings(dataFormat);

		}
	};

}
