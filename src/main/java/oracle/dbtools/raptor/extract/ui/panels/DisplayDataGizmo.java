/*
 * Shows a read-only preview of delimited data fetched by a query, as a parsed data table with the
 * raw lines listed above it. refresh queues a DataDisplayTask. Its doWork locks the connection and
 * runs getQuery().getSql() with the bind map. It keeps column 1 of the first row as the preview
 * text in _preview and column 2 as JSON format options in _formatOptions. When the task finishes,
 * WaitOver posts to the Swing event thread, which calls BuildUI only if _gizmo still exists.
 * BuildUI writes the text to a temp file in _encoding and reads it back with a DelimitedReader set
 * to the same encoding.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.readers.CSVReader;
import oracle.dbtools.raptor.data.readers.DataReader;
import oracle.dbtools.raptor.data.readers.DataReaderUtils;
import oracle.dbtools.raptor.data.readers.DelimitedReader;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;

public class DisplayDataGizmo extends DisplayAdapter {
	private JPanel _gizmo;
	private String _tmpFilePath;
	private String _preview;
	private String _formatOptions;
	/**
	 * Single encoding for both sides of the temp file: getPreviewFile writes with it and BuildUI
	 * forces the reader format to it, so the two always agree.
	 */
	private String _encoding = "UTF8";
	private boolean _isRefreshing = false;

	/**
	 * Creates the empty container once; getUI calls this, so the panel exists before a finished
	 * task tries to fill it.
	 */
	public void init() {
		if (_gizmo == null) {
			_gizmo = getGizmoPanel();
		}
	}

	@Override
	public boolean isUseEditorScrollPane() {
		return false;
	}

	@Override
	public boolean isUseScrollableUI() {
		return false;
	}

	@Override
	public JComponent getUI() {
		init();
		return _gizmo;
	}

	@Override
	public void clear() {
	}

	@Override
	public void close() {
		// _gizmo is nulled before the component is detached, so a preview task that finishes
		// afterwards sees null in invokeLater and skips BuildUI.
		JComponent comp = _gizmo;
		_gizmo = null;
		if ((comp != null) && (comp.getParent() != null)) {
			comp.getParent().remove(comp);
		}
		super.close();
	}

	public void loadData() {
		getQuery();
	}

	public JPanel getGizmoPanel() {
		JPanel p = new JPanel(new BorderLayout(0, 16));

		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		return p;
	}

	public JPanel BuildUI() {
		// Every rebuild starts from an empty container; when _preview is null the panel is
		// returned empty.
		_gizmo.removeAll();

		if (_preview != null) {
			DelimitedReader reader = new DelimitedReader();

			try {
				ImportDataFormat fmt = null;
				// A null or malformed _formatOptions gives null here (StringReader throws on null
				// and getJsonObject catches it), which selects plain CSV defaults.
				JsonObject o = getJsonObject(_formatOptions);

				if (o == null) {
					fmt = new ImportDataFormat(ImportDataFormat.IMPORT_WIZARD, CSVReader.FORMAT);
				} else {
					// javax.json getString throws if a key is missing or not a string; the outer
					// catch reports it and the panel stays empty.
					fmt = new ImportDataFormat(ImportDataFormat.IMPORT_WIZARD, o.getString("dataFileFormat"));
					fmt.setDelimiter(o.getString("fmtDelimiter"));
					fmt.setEnclosureLeft(o.getString("fmtEnclosureLeft"));
					fmt.setEnclosureRight(o.getString("fmtEnclosureRight"));
					fmt.setRecordTerminator(o.getString("fmtTerminator"));
					fmt.setEncoding(o.getString("fmtEncoding"));
					// The file has no header row, so column names come from the comma-separated
					// fmtFields value, e.g. "ID,NAME,CITY" gives three columns.
					fmt.isHeader(false);
					reader.setDefaultColumnNames(o.getString("fmtFields").split(","));
				}
				// The preview file is always written in _encoding, so it must be read back the same way.
				fmt.setEncoding(_encoding);
				reader.setDataFormat(fmt);

				String fpath = getPreviewFile();
				reader.setFileName(fpath);
				DataPreviewGizmo gizmo = new DataPreviewGizmo(reader);
				gizmo.setDataFormat(fmt);
				gizmo.initUI();
				// Parsed table goes in CENTER; the raw line list added later goes in NORTH, with
				// the 16-pixel vertical gap between them.
				_gizmo.add(gizmo, BorderLayout.CENTER);
				gizmo.populateDataTable(reader);
				gizmo.resetData(true);
				// we have already read the firstRow so re-open to reset
				reader.openFile(fpath);
				_gizmo.add(getUIOneCol(reader), BorderLayout.NORTH);
				// The parent is revalidated only when the panel is already attached; a detached
				// panel gets laid out when it is added.
				if (_gizmo.getParent() != null) {
					_gizmo.getParent().validate();
					_gizmo.getParent().repaint();
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}

		return _gizmo;
	}

	/**
	 * Collects every remaining line of the reader as raw text in a scrolling list, which is why
	 * BuildUI reopens the file first; a line whose read throws is left out of the list.
	 */
	private JPanel getUIOneCol(DataReader reader) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("GIZMO_TITLE_RECORDS")));

		JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		p.add(scrollPane, BorderLayout.CENTER);

		DefaultListModel<String> labels2 = new DefaultListModel<String>();
		while (reader.hasMoreRows()) {
			try {
				labels2.addElement(reader.readCurrentLine());
			} catch (Exception f) {
				// ignore
			}
		}
		JList<String> linesList = new JList<String>(labels2) {
			private static final long serialVersionUID = 1L;
		};
		scrollPane.setViewportView(linesList);

		return p;
	}

	/** Uses JsonReader to parse the string and returns a JsonObject.
	 * @param jsonString
	 * @return Json Object or null if parsing fails
	 */
	private JsonObject getJsonObject(String jsonString) {
		JsonObject jsonObject = null;
		
		try (javax.json.JsonReader reader = Json.createReader(new StringReader(jsonString))) {
			jsonObject = reader.readObject();
		} catch (Exception e) {
			Logger.warn(DisplayDataGizmo.class, e);
		}
		return jsonObject;
	}

	/**
	 * Each call creates a new temp .csv holding the whole preview text and marks it for deletion
	 * when the JVM exits. It returns null if creation or writing fails, after reporting the error.
	 */
	private String getPreviewFile() {
		String filePath = null;

		if (_preview != null) {
			String tmpName = DataReaderUtils.getTempName("preview");
			String fileType = "csv";
			File f = null;
			try {
				f = File.createTempFile(tmpName, "." + fileType);
				f.deleteOnExit();
			} catch (Exception io) {
				// show exception
				handleException(io);
				return filePath;
			}

			try (FileOutputStream out = new FileOutputStream(f.getPath());
					BufferedOutputStream bos = new BufferedOutputStream(out);
					OutputStreamWriter osw = new OutputStreamWriter(bos, _encoding);) {

				// The path is recorded only after the write succeeds; the try-with-resources
				// flushes and closes the writer before the method returns it.
				osw.write(_preview);
				filePath = f.getPath();
			} catch (Exception ue) {
				// show exception
				handleException(ue);
			}
		}
		return filePath;
	}

	@Override
	public void refresh(boolean refreshData) {
		// refreshData is not read; each call queues a new background task titled from the
		// BAD_FILE_PREVIEW resource.
		if (_isRefreshing == false) {
			// run the preview query as a background task
			DataDisplayTask t = new DataDisplayTask(ExtractResources.getString("BAD_FILE_PREVIEW"));
			RaptorTaskManager.getInstance().addTask(t);
		}
	}

	/**
	 * Background task that fetches the preview text and format options off the event thread; the
	 * listener registered in its constructor rebuilds the UI once it finishes.
	 */
	private class DataDisplayTask extends RaptorTask<Void> {

		public DataDisplayTask(String title) {
			super(title, true, IRaptorTaskRunMode.TASKVIEWER);
			getDescriptor().addListener(new WaitOver());
		}

		@Override
		protected Void doWork() throws TaskException {

			ResultSet rs = null;
			String query = getQuery().getSql();
			setMessage(query);

			Connection conn = getConnection();
			// The query runs only when the connection lock is obtained; otherwise _preview and
			// _formatOptions keep their previous values.
			if (Connections.getInstance().lock(conn)) {
				try {
					rs = DBUtil.getInstance(conn).executeQuery(query, getBindMap());
					// Only the first row is read; an empty result leaves both fields unchanged.
					if (rs != null && rs.next()) {
						_preview = rs.getString(1);
						_formatOptions = rs.getString(2);
					}
				} catch (Exception e) {
					// The failure is wrapped for the task framework; the finally block still
					// closes the result set and releases the connection lock.
					throw new TaskException(e);
				} finally {
					DBUtil.closeResultSet(rs);
					Connections.getInstance().unlock(conn);
				}
			}
			return null;
		}

		protected void invokeLater() {
			if (_gizmo != null) {
				BuildUI();
			}
		}

		/**
		 * Registered on the task descriptor, so it is notified when this task finishes.
		 */
		private class WaitOver extends RaptorTaskAdapter {
			@Override
			public void taskFinished(RaptorTaskEvent e) {
				// create and populate the UI on the event thread (once the task is finished).
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						invokeLater();
					}
				});
			}
		}
	}

	@Override
	public void addActions(List<ObjectAction> actionList) {
		// No actions
	}
}
