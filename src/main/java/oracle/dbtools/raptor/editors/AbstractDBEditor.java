/*
 * Base editor tied to one database object. loadDBData wraps the context node in a DBObject, and
 * the name, schema, id, type, schema-object and status-message methods all read that stored
 * object, so loadDBData or setDbObject must run before any of them. getConnection does not use the
 * stored object; it works directly from the context node. The top-margin toolbar is built lazily.
 */
package oracle.dbtools.raptor.editors;

import java.sql.Connection;

import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;

public abstract class AbstractDBEditor extends Editor implements
		IStatusMessageProvider {

	private DBObject _dbObject;
	private Toolbar _toolbar;

	@Override
	public Toolbar getFixedTopMargin() {

		// The toolbar is created on the first request and then kept, so every later call returns
		// the same instance.
		if (_toolbar == null) {
			_toolbar = new Toolbar();
		}

		return _toolbar;

	}

	/**
	 * 
	 * @return Connection
	 */
	public Connection getConnection() {

		Node n = getContext().getNode();
		// A database node yields its provider's connection, treating the provider as a Database,
		// and gives null when it has no provider. A viewer node asks its own DB object. Any other
		// node gives null.
		if (n instanceof DatabaseNode) {
			DatabaseNode dn = (DatabaseNode) n;
			DBObjectProvider prov = dn.getProvider();
			if (prov == null) {
				return null;
			}
			return ((Database) prov).getConnection();
		} else if (n instanceof IViewerNode) {
			IViewerNode vn = (IViewerNode) n;
			return vn.getDBObject().getConnection();
		} else {
			return null;
		}

	}

	/**
	 * Get the database object from the node
	 */
	public void loadDBData() {
		Context context = getContext();
		setDbObject(new DBObject((Element) context.getNode()));

	}

	public String getObjectName() {
		return getDbObject().getObjectName();

	}

	public String getSchemaName() {
		return getDbObject().getSchemaName();
	}

	public String getObjectId() {
		return getDbObject().getObjectId();

	}

	public String getObjectType() {
		return getDbObject().getObjectType();

	}

	public SchemaObject getSchemaObject() {
		return getDbObject().getSchemaObject();
	}

	public DBObject getDbObject() {
		return _dbObject;
	}

	public void setDbObject(DBObject object) {
		_dbObject = object;
	}

	@Override
	public String getStatusMessage() {
		return _dbObject.getConnectionName() + " "
				+ _dbObject.getObjectName();
	}

}
