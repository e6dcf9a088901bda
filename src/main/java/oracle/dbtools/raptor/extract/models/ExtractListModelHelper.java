/*
 * Turns an extract list model into summary trees whose user objects are mostly `JLabel`s carrying
 * text and icons. `getSummaryTreeModel` assembles the root from connection, DDL format, DDL object
 * and data object branches. DDL format and data branches appear only when the model enables them.
 * Object branches group entries under one folder node per type id. A type with no selected entries
 * shows "All <type>". For constraint, referential constraint, index and trigger types, a list that
 * has tables instead shows one "for table" entry per table. The static methods build single label
 * items for use by other summary helpers.
 */
package oracle.dbtools.raptor.extract.models;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.ddl.DDLFormatHelper;
import oracle.dbtools.raptor.ddl.DDLTypesHelper;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.icons.OracleIcons;

public class ExtractListModelHelper {

	/**
	 * Each helper reads from this one model and never copies it, so summaries reflect the model's
	 * state at call time.
	 */
	ExtractListModel _listModel;

	public ExtractListModelHelper(ExtractListModel listModel) {
		_listModel = listModel;
	}

	/*
	 * get a summary tree model
	 */
	public DefaultTreeModel getSummaryTreeModel(String name) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);

		/* connections */
		DefaultMutableTreeNode fNode = getConnectionsNode();

		node.add(fNode);

		/* ddl format */
		if (_listModel.isDDLEnabled()) {
			fNode = getDDLFormatNode();
			node.add(fNode);
		}

		/* ddl objects */
		fNode = getMetaNode();
		node.add(fNode);

		/* data objects */
		if (_listModel.isDataEnabled()) {
			fNode = getDataNode();
			node.add(fNode);
		}

		return new DefaultTreeModel(node);
	}

	/*
	 * connection summary node
	 */
	public DefaultMutableTreeNode getConnectionsNode() {
		// Gets zero, one or two children, one for each of the source and destination connections
		// that is non-null, each shown by display name with a connection icon.
		DefaultMutableTreeNode fNode;
		fNode = new DefaultMutableTreeNode(ExtractResources.getString("CONNECTIONS"));

		if (null != _listModel.getSourceConn()) {

			String srcConn = Connections.getDisplayName(Connections.getInstance().getConnectionName(_listModel.getSourceConn()));

			JLabel label = new JLabel();
			label.setText(ExtractResources.getString("SOURCE") + ": " + srcConn);
			label.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));

			DefaultMutableTreeNode item = new DefaultMutableTreeNode(label);
			fNode.add(item);
		}

		if (null != _listModel.getDestConn()) {

			String destConn = Connections.getDisplayName(Connections.getInstance().getConnectionName(_listModel.getDestConn()));

			JLabel label = new JLabel();

			label.setText(ExtractResources.getString("DEST") + ": " + destConn);
			label.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));

			DefaultMutableTreeNode item = new DefaultMutableTreeNode(label);
			fNode.add(item);
		}
		return fNode;
	}

	/*
	 * DDL format summary node
	 */
	public DefaultMutableTreeNode getDDLFormatNode() {
		return DDLFormatHelper.getSummaryNode(_listModel.getDDLFormat());
	}

	/*
	 * Global Where condition summary node
	 */
	public DefaultMutableTreeNode getSummaryGlobalWhere() {

		return new DefaultMutableTreeNode(ExtractResources.getString("EO_PRED_GLOBAL_WHERE") + " " + _listModel.getGlobalWhere());
	}

	/*
	 * Meta summary node
	 */
	public DefaultMutableTreeNode getMetaNode() {
		// Every type id gets a folder node even when nothing of that type is selected, because
		// `getSummaryMetaObjectByType` always returns at least one label.
		DefaultMutableTreeNode fNode;
		fNode = new DefaultMutableTreeNode(ExtractResources.getString("DDL_OBJECTS"));

		for (String typeId : _listModel.getDDLTypes().getTypeList()) {
			JLabel typeName = DDLTypesHelper.getFolderLabel(typeId);
			DefaultMutableTreeNode prntNode = new DefaultMutableTreeNode(typeName);
			List<JLabel> lblList = getSummaryMetaObjectByType(typeId);
			for (JLabel label : lblList) {
				DefaultMutableTreeNode item = new DefaultMutableTreeNode(label);
				prntNode.add(item);
			}
			fNode.add(prntNode);
		}
		return fNode;
	}

	/*
	 * data format summary node
	 */
	public DefaultMutableTreeNode getDataFormatNode() {
		ExtractDataFormat model = _listModel.getDataFormat();
		return ExtractDataFormatHelper.getSummaryNode(_listModel, model);
	}

	/*
	 * Data summary node
	 */
	public DefaultMutableTreeNode getDataNode() {
		// Uses the data type list rather than the DDL type list, and each folder holds tree nodes
		// so per-object where clauses can hang beneath them.
		DefaultMutableTreeNode fNode;
		fNode = new DefaultMutableTreeNode(ExtractResources.getString("DATA_OBJECTS"));
		for (String typeId : _listModel.getDDLTypes().getTypeListForData()) {
			JLabel typeName = DDLTypesHelper.getFolderLabel(typeId);
			DefaultMutableTreeNode prntNode = new DefaultMutableTreeNode(typeName);
			List<DefaultMutableTreeNode> nodeList = getSummaryDataNodeByType(typeId);
			for (DefaultMutableTreeNode node : nodeList) {
				prntNode.add(node);
			}
			fNode.add(prntNode);
		}
		return fNode;

	}

	/*
	 * Meta summary nodes for a specific type of underlying dbobject
	 */
	public List<JLabel> getSummaryMetaObjectByType(String type) {
		// Returns at least one label in every branch. Selected objects of the type are listed
		// individually. With none selected, the four table-dependent types get one label per
		// table, and every other case gets a single "All" label.
		List<JLabel> nodeList = new ArrayList<JLabel>();

		List<ExtractObject> objList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_SELECTED_META });
		// The table list comes from the call without the selected-meta option. For example, with
		// type INDEX, no index selected and tables EMP and DEPT present, two labels result: one
		// for EMP's indexes and one for DEPT's.
		List<ExtractObject> tableList = _listModel.getListForType(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS), "TABLE");
		List<ExtractObject> typeObjList = _listModel.getListForType(objList, type);

		if (typeObjList.size() < 1) {
			if (tableList.isEmpty()) {
				nodeList.add(getAllObjectsLabel(type));
			} else {
				if ("CONSTRAINT".equals(type) || "REFCONSTRAINT".equals(type) || "INDEX".equals(type) || "TRIGGER".equals(type)) {
					for (ExtractObject extractObj : tableList) {
						JLabel label = new JLabel();
						DBObject dbObj;

						String connName = extractObj.getSourceConnName();
						BasicDBObject sourceTableDbObj = _listModel.getDBObject(extractObj.getUrl());
						// Builds a navigator URL for the table's connection, schema and the
						// dependent type's folder, then appends the table name. The label's icon
						// and object name are read back from that URL.
						URL url = DBURLFormatHelper.getURL("sqldev.nav", connName, null, sourceTableDbObj.getSchemaName(), type);

						url = DBURLFormatHelper.getURL(url, sourceTableDbObj.getObjectName());
						dbObj = new DBObject(url);

						label.setIcon(DBURLFormatHelper.getIcon(dbObj.getURL()));
						label.setText(ExtractResources.format("FOR", new Object[] { DDLTypes.getFolderName(type), dbObj.getObjectName() }));
						nodeList.add(label);
					}
				} else {
					nodeList.add(getAllObjectsLabel(type));
				}
			}
		} else {
			for (ExtractObject extractObj : typeObjList) {
				JLabel label = getLabel(extractObj);
				nodeList.add(label);
			}
		}
		return nodeList;
	}

	/*
	 * Meta summary nodes for a specific type of underlying dbobject
	 */
	public List<JLabel> getSummaryMetaObjectForType(List<ExtractObject> objList, String type, boolean qualify) {
		// Works on the caller's list instead of the model's selection and has no "All" fallback.
		// It returns an empty list when nothing matches the type and the type is not
		// table-dependent or the list has no tables.
		List<JLabel> nodeList = new ArrayList<JLabel>();

		List<ExtractObject> tableList = _listModel.getListForType(objList, "TABLE");
		List<ExtractObject> typeObjList = _listModel.getListForType(objList, type);

		if (typeObjList.size() < 1) {
			if (!(tableList.isEmpty())) {
				if ("CONSTRAINT".equals(type) || "REFCONSTRAINT".equals(type) || "INDEX".equals(type) || "TRIGGER".equals(type)) {
					for (ExtractObject extractObj : tableList) {
						JLabel label = new JLabel();
						BasicDBObject dbObj;

						String connName = extractObj.getSourceConnName();
						BasicDBObject sourceTableDbObj = _listModel.getDBObject(extractObj.getUrl());
						URL url = DBURLFormatHelper.getURL("sqldev.nav", connName, null, sourceTableDbObj.getSchemaName(), type);

						url = DBURLFormatHelper.getURL(url, sourceTableDbObj.getObjectName());
						dbObj = new BasicDBObject(url);

						label.setIcon(DBURLFormatHelper.getIcon(dbObj.getURL()));
						BasicDBObject basicDbObj = extractObj.getDBObject();
						// A table entry that stands for a whole folder is described as "all of
						// folder in connection.schema" instead of by a single table name.
						if (basicDbObj.isObjectFolderType()) {
							label.setText(ExtractResources.format("FOR_ALL_FOLDER",
									new Object[] { DDLTypes.getFolderName(type), DDLTypes.getFolderName(basicDbObj.getObjectFolderType()),
											Connections.getDisplayName(basicDbObj.getConnectionName()) + "." + basicDbObj.getSchemaName() }));
						} else {
							String dispName = extractObj.getDisplayName(qualify);
							label.setText(ExtractResources.format("FOR", new Object[] { DDLTypes.getFolderName(type), dispName }));
						}
						nodeList.add(label);
					}
				}
			}
		}

		else {
			for (ExtractObject extractObj : typeObjList) {
				JLabel label = getLabel(extractObj, qualify);
				nodeList.add(label);
			}
		}
		return nodeList;
	}

	/*
	 * Data summary nodes for a specific type of underlying dbobject
	 */
	public List<DefaultMutableTreeNode> getSummaryDataNodeByType(String type) {
		// Lists data-selected objects of the type, or a single "All" node when there are none.
		// Each object's where clause, if any, becomes a child node.
		List<DefaultMutableTreeNode> nodeList = new ArrayList<DefaultMutableTreeNode>();

		List<ExtractObject> objList = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_SELECTED_DATA });
		List<ExtractObject> typeObjList = _listModel.getListForType(objList, type);
		if (typeObjList.size() < 1) {
			nodeList.add(new DefaultMutableTreeNode(getAllObjectsLabel(type)));
		} else {
			for (ExtractObject extractObj : typeObjList) {
				JLabel label = getLabel(extractObj);
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);

				String where = extractObj.getWhere();
				// `getWhere` must return non-null here; an empty string means no condition and
				// adds no child.
				if (where.length() > 0) {
					DefaultMutableTreeNode item = new DefaultMutableTreeNode(ExtractResources.getString("EO_PRED_OBJ_WHERE") + " " + where);
					node.add(item);
				}
				nodeList.add(node);
			}
		}
		return nodeList;

	}

	/**
	 * get a boolean summary item tree node
	 */
	public static DefaultMutableTreeNode getSummaryBooleanItem(String name, boolean set) {
		DefaultMutableTreeNode item = null;

		JLabel label = new JLabel();
		label.setText(name);

		if (set) {
			label.setIcon(OracleIcons.getIcon("check.png"));
		} else {
			label.setIcon(OracleIcons.getIcon("delete.png"));
		}
		item = new DefaultMutableTreeNode(label);
		return item;
	}

	/**
	 * get a label summary item tree node
	 */
	public static DefaultMutableTreeNode getSummaryLabelItem(String name, Icon icon, String value) {
		DefaultMutableTreeNode item = null;

		JLabel label = new JLabel();
		label.setText(name + ": " + value);
		label.setIcon(icon);

		item = new DefaultMutableTreeNode(label);
		return item;
	}

	public static DefaultMutableTreeNode getSummaryLabelItem(String name, String value) {
		return getSummaryLabelItem(name, OracleIcons.getIcon("attribute.png"), value);
	}

	private JLabel getAllObjectsLabel(String type) {
		JLabel label = new JLabel();
		label.setText(getAllObjectsString(type));
		return label;
	}

	/**
	 * Joins the localized "ALL" word, a space and the type's folder name.
	 */
	public static String getAllObjectsString(String type) {
		return ExtractResources.getString("ALL") + " " + DDLTypes.getFolderName(type);
	}

	/**
	 * Prefers the database object's name and icon. Without one, it falls back to the table name
	 * with no icon, and otherwise returns an empty label.
	 */
	public JLabel getLabel(ExtractObject extractObj) {
		JLabel label = new JLabel();

		if (null != extractObj.getDBObject()) {
			label.setText(extractObj.getDBObject().getObjectName());
			label.setIcon(DBURLFormatHelper.getIcon(extractObj.getDBObject().getURL()));
		} else if (null != extractObj.getTable() && null != extractObj.getTable()) {
			label.setText(extractObj.getTableName());
		}

		return label;
	}

	public JLabel getLabel(ExtractObject extractObj, boolean qualify) {
		JLabel label = new JLabel();

		BasicDBObject dbObj = extractObj.getDBObject();
		if (null != dbObj) {
			String objName = dbObj.getObjectName();
			label.setIcon(DBURLFormatHelper.getIcon(dbObj.getURL()));
			String catalog = dbObj.getCatalog();
			// A null or empty catalog contributes nothing; otherwise it becomes a "catalog."
			// prefix, e.g. "C" turns into "C.".
			catalog = (catalog == null) ? "" : (catalog.isEmpty()) ? "" : catalog + ".";
			// Folder entries read "for folder in connection.catalog.schema" and replace the URL
			// icon with the folder's icon.
			if (dbObj.isObjectFolderType()) {
				label.setText(ExtractResources.format("FOR_FOLDER", new Object[] { DDLTypes.getFolderName(dbObj.getObjectFolderType()),
						Connections.getDisplayName(dbObj.getConnectionName()) + "." + catalog + dbObj.getSchemaName() }));
				label.setIcon(DDLTypesHelper.getFolderIcon(dbObj.getObjectFolderType()));
			} else {
				label.setIcon(DBURLFormatHelper.getIcon(dbObj.getURL()));
				// With qualify true, connection dev, catalog C, schema HR and object EMP give
				// "dev.C.HR.EMP". With qualify false they give "HR.EMP", dropping both the
				// connection and the catalog.
				objName = (qualify) ? Connections.getDisplayName(dbObj.getConnectionName()) + "." + catalog + dbObj.getSchemaName() + "." + objName
						: dbObj.getSchemaName() + "." + objName;
				label.setText(objName);
			}

		} else if (null != extractObj.getTable() && null != extractObj.getTableName()) {
			label.setText(extractObj.getTableName());
		}

		return label;
	}

}
