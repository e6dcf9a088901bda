/*
 * Static helpers for the data import screens: combo boxes backed by SQLComboxModel queries, such
 * as the credential list; samples of files in object storage, delegated to CloudStorageUtils;
 * dropping a table over the import's connection; and building source columns from the headers of
 * the preview grid. The column helpers read the DataPreviewGizmo and the LoadFile from
 * ImportProperties, so both must be set before they are called.
 */
package oracle.dbtools.raptor.data.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class DataUIUtils {
	/**
	 * Returns an enabled combo with the label tied to it. When its popup is about to show and the
	 * model is a SQLComboxModel, load() is called, so query results are fetched when the list
	 * opens and not when the model is set.
	 */
	public static JComboBox<String> getSQLCombo(JLabel label) {
		JComboBox<String> comboBox = new JComboBox<String>();
		comboBox.setEnabled(true);
		label.setEnabled(true);
		label.setLabelFor(comboBox);
		comboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				Object object = event.getSource();
				if (object instanceof JComboBox<?>
						&& ((JComboBox<?>) object).getModel() instanceof SQLComboxModel) {
					((SQLComboxModel) ((JComboBox<?>) object).getModel())
							.load();
				}
			}
		});
		return comboBox;
	}

	/**
	 * This query backs every credential combo built here.
	 */
	public static String credentialQuery = "select CREDENTIAL_NAME from all_credentials";

	public static void setCredentialModel(JComboBox<String> credentialsCombox,
			String conName) {
		// Builds a non-delayed model; returns without changes when conName or the combo is null.
		initSQLComboBox(credentialsCombox, conName,credentialQuery,false);
	}
	
	public static void setCredentialModel(JComboBox<String> credentialsCombox,
			String conName, boolean delayed, String newSelect) {
		initSQLComboBox(credentialsCombox, conName,credentialQuery,delayed,newSelect);
	}
	
	/**
	 * Uses an already open connection instead of a connection name and passes newSelect to the
	 * model's constructor. A null connection or combo leaves the combo unchanged.
	 */
	public static void setCredentialModel(JComboBox<String> credentialsCombox,
			Connection conn, boolean delayed, String newSelect) {		
		if (null == conn || null == credentialsCombox) {
			return;
		}
		SQLComboxModel sQLComboxModel = null;
		sQLComboxModel = new SQLComboxModel(conn, credentialQuery,null, newSelect);
		sQLComboxModel.setDelayed(delayed);
		credentialsCombox.setModel(sQLComboxModel);
	}
	
	private static void initSQLComboBox(
			JComboBox<String> combobox, String conName, String query) {
		// Delayed by default.
		initSQLComboBox(combobox, conName, query, true);
	}
	
	private static void initSQLComboBox(
			JComboBox<String> combobox, String conName, String query,boolean isDelayed) {
		if (null == conName || null == combobox) {
			return;
		}
		SQLComboxModel sQLComboxModel = getSQLComboModel(conName, query,isDelayed);
		combobox.setModel(sQLComboxModel);
	}
	
	
	
	private static void initSQLComboBox(
			JComboBox<String> combobox, String conName, String query,
			boolean isDelayed, String newSelect) {
		if (null == conName || null == combobox) {
			return;
		}
		SQLComboxModel sQLComboxModel = getSQLComboModel(conName, query,isDelayed,newSelect);
		combobox.setModel(sQLComboxModel);
	}
	
	/**
	 * Returns null when conName is null; the initSQLComboBox callers return before that can
	 * happen.
	 */
	private static SQLComboxModel getSQLComboModel(String conName,String query, boolean setDelayed){
		SQLComboxModel model = null;
		if (null != conName) {
			model = new SQLComboxModel(conName, query);
			model.setDelayed(setDelayed);
		}
		return model;
	}
	
	private static SQLComboxModel getSQLComboModel(String conName,String query, boolean setDelayed, String defaultselect){
		SQLComboxModel model = null;
		if (null != conName) {
			model = new SQLComboxModel(conName, query);
			model.setDelayed(setDelayed);
			// defaultselect becomes the model's default object.
			model.setDefaultObject(defaultselect);
		}
		return model;
	}
	
	/**
	 * The first bytes of a file in object storage, read through the import's connection.
	 */
	public static byte[] getSampleBytes(ImportProperties iProps, String url, String credential) throws java.sql.SQLException {
		return oracle.dbtools.importer.core.CloudStorageUtils.getSampleBytes(iProps, url, credential);
	}

	public static String getOssTempExtension(String url) {
		return oracle.dbtools.importer.core.CloudStorageUtils.getOssTempExtension(url);
	}

	/**
	 * The first maxChars characters (at most) of a file in object storage, as UTF-8 text; null when
	 * it cannot be read.
	 */
	public static String getSample(String connName, String url, String credential, Integer maxChars) {
		try {
			// A null or non-positive maxChars falls back to CloudStorageUtils.SAMPLE_SIZE; for
			// example, maxChars 0 requests SAMPLE_SIZE bytes.
			int max = maxChars != null && maxChars > 0 ? maxChars : oracle.dbtools.importer.core.CloudStorageUtils.SAMPLE_SIZE;
			byte[] bytes = oracle.dbtools.importer.core.CloudStorageUtils.getSampleBytes(connName, url, credential, max);
			if (bytes == null) {
				return null;
			}
			String text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
			// Decoding happens before the cut, so the limit applies to characters of the decoded
			// text.
			return text.length() > max ? text.substring(0, max) : text;
		} catch (java.sql.SQLException e) {
			java.util.logging.Logger.getLogger(DataUIUtils.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
			// A read failure is logged and reported as null, the same as when no data came back.
			return null;
		}
	}

	// drop from db
	public static void dropTable(ImportProperties _iProps,String table) {
		// The name goes into the statement verbatim, with no quoting added here.
		String dropSQL ="drop table " + table;
		Map<Object,Object> bindMap = new HashMap<>();
        String conName = (String)_iProps.get(ImportKeys.CONNECTION_NAME);
        Connection conn = null;
        try {
		    conn = Connections.getInstance().getConnection(conName);

			// The drop runs only when the connection lock is obtained; failures go to
			// ExceptionHandler, and the finally block unlocks whenever a connection was obtained.
			if (Connections.getInstance().lock(conn)) {
				DBUtil.getInstance(conn).prepareExecute(dropSQL, bindMap)
						.execute();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);		
		} finally {
			if (conn != null) {
				Connections.getInstance().unlock(conn);
			}
		}		
	}
	
	
	// The headers may be renamed so lets update the column names now
	static public void setFileColumnsFromSource(ImportProperties _iProps) {
		LoadFile loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
		DataPreviewGizmo _gizmo = (DataPreviewGizmo) _iProps.get(ImportKeys.GIZMO);
        boolean _isExisting = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
	    boolean isCart = _iProps.getValueBoolean(ImportKeys.IS_CART);
		
        // Builds one VARCHAR2 column per preview grid header, in header order, and attaches it to
        // the load field at the same index, so the load file needs at least as many fields as the
        // grid has columns.
        List<?> loadFileFields = loadFile.getFields();
		TableColumnModel tcm = _gizmo.getTable().getTableHeader().getColumnModel();
		List<Column> fileColumns = new ArrayList<Column>();
		for(int c = 0; c < tcm.getColumnCount(); c++) {
			Column col = new Column();
			Object obj = tcm.getColumn(c).getHeaderValue();
			col.setSourceColumnName(obj == null? "" : obj.toString() );
			// For an existing table the target name starts empty; for a new table it is the header
			// text.
			if (_isExisting) {//default no upate first
				col.setName("");
			} else {
				col.setName(col.getSourceColumnName());
			}
			// This is the header's position in the reader's column names, or -1 when the text
			// matches none of them, as with a renamed header.
			col.setSourceColID(getSourceID(_iProps, col.getSourceColumnName()));
			// Precision is the reader's width for column c, with scale 0 and nullable set.
			col.setPrecision(_gizmo.getDataReader().getWidth(c));
			col.setType("VARCHAR2");
			col.setScale(0);
			col.setNullable(true);
			fileColumns.add(c, col);
			((LoadField)loadFileFields.get(c)).setColumn(col);
			if (isCart) {
				((LoadField)loadFileFields.get(c)).setName(col.getName());
			}
			// Rewritten on every pass, so after the loop it holds all columns; when the grid has
			// no columns the key is left unchanged.
			_iProps.put(ImportKeys.FILE_COLUMNS, fileColumns.toArray(new Column[fileColumns.size()]));
		}

	}
	
	// return col position in srce file
    static public int getSourceID(ImportProperties props, String name) {
    	// Returns the index of the first case-sensitive match in the reader's column names, or -1
    	// when there is none or the names are null; for names ["ID","NAME"] and "NAME" the result
    	// is 1.
    	int id = -1;
    	DataPreviewGizmo _gizmo = (DataPreviewGizmo) props.get(ImportKeys.GIZMO);
    	String[] flds = _gizmo.getDataReader().getColumnNames();
    	for (int i=0;flds != null && i<flds.length; i++) {
    		if (flds[i].equals(name)) {
    			id=i;
    			break;
    		}
    	}
    	return id;
    }
    
    static public boolean isExisting(Object source) {
    	// True only for a DBObject whose type is exactly "TABLE"; null and any other object give
    	// false.
    	if (source != null && source instanceof DBObject) {
    		DBObject dbobj = (DBObject) source;
    		return dbobj.getObjectType().equals("TABLE");
    	} 
    	return false;
    }

}
