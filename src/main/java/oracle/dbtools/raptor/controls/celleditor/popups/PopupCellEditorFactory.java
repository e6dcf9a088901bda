/*
 * Keeps a static registry that maps a JDBC driver class name and a java.sql.Types code to a stack
 * of lazy factories, and hands out popup cell editors from it. Registering pushes onto the stack,
 * so the latest factory for a driver and type is used, and unregistering exposes the one beneath.
 * Lookups start from a connection name, whose driver property picks the driver map, or from a
 * driver name; a miss under another driver retries under the Oracle driver.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Types;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.javatools.util.ModelUtil;

public class PopupCellEditorFactory {

	/**
	 * Defers building an editor until a lookup asks for one, so a class named in a factory is
	 * loaded only when a lookup reaches it.
	 */
	public static interface LazyPopupCellEditorFactory {

		public PopupCellEditor getCellEditorInstance();
	}

	public static interface RegistrationId {
	}

	/**
	 * Holds either a ready editor or a class name to instantiate; className is null when an editor
	 * instance was supplied.
	 */
	protected static class DynamicPopupCellEditorFactory implements LazyPopupCellEditorFactory {

		protected final String className;

		protected final ClassLoader classLoader;

		/**
		 * Cached editor: once non-null, every call to getCellEditorInstance returns this same
		 * object instead of creating a new one.
		 */
		protected PopupCellEditor cellEditor;

		public DynamicPopupCellEditorFactory(String className, ClassLoader classLoader) {
			this.className = className;
			this.classLoader = classLoader;
			cellEditor = null;
		}

		public DynamicPopupCellEditorFactory(String className) {
			// Defaults to the class loader that loaded this factory's own code, so the named class
			// must be visible to it.
			this(className, LazyPopupCellEditorFactory.class.getClassLoader());
		}

		public DynamicPopupCellEditorFactory(PopupCellEditor cellEditor) {
			// A null class loader is passed because getCellEditorInstance consults it only while
			// cellEditor is null.
			this(cellEditor, null);
		}

		public DynamicPopupCellEditorFactory(PopupCellEditor cellEditor, ClassLoader classLoader) {
			this.className = null;
			this.classLoader = classLoader;

			this.cellEditor = cellEditor;
		}

		@Override
		public PopupCellEditor getCellEditorInstance() {
			if (cellEditor == null) {
				try {
					// Class.newInstance needs a public no-argument constructor; any failure to
					// load, instantiate or cast is caught, so cellEditor stays null, null is
					// returned and the next call tries again.
					final Class cls = this.classLoader.loadClass(className);

					cellEditor = (PopupCellEditor) cls.newInstance();
				} catch (Exception other) {
					// the editor could not be created; null is returned
				}
			}
			return cellEditor;
		}

	}

	/**
	 * Registration key compared on typeId alone: equals, hashCode and compareTo ignore typeName,
	 * so two ids with the same type code and different names are equal.
	 */
	public static final class RegistrationIdImpl implements RegistrationId, Cloneable, Comparable<RegistrationIdImpl> {

		private Integer typeId;

		private String typeName;

		protected RegistrationIdImpl(Integer typeId, String typeName) {
			super();
			this.typeId = typeId;
			this.typeName = typeName;
		}

		protected RegistrationIdImpl(Integer typeId) {
			this(typeId, null);
		}

		protected Integer getTypeId() {
			return typeId;
		}

		protected String getTypeName() {
			return typeName;
		}

		@Override
		public boolean equals(Object object) {
			if (object == null)
				return false;
			if (object == this)
				return true;
			if (object.getClass() != getClass())
				return false;

			RegistrationIdImpl rhs = (RegistrationIdImpl) object;

			return DataTypesUtil.areEqual(typeId, rhs.typeId);
		}

		@Override
		public int hashCode() {
			int hash = 7;

			// Example: typeId 93 gives 31 * 7 + 93 = 310, and a null typeId gives 217, consistent
			// with equals comparing only typeId.
			hash = 31 * hash + (typeId != null ? typeId.hashCode() : 0);
			return hash;
		}

		@Override
		public int compareTo(RegistrationIdImpl rhs) {
			int result = 0;

			// A null typeId sorts before any non-null one; otherwise the Integer values decide the
			// order.
			if (this == rhs)
				result = 0;
			else if (typeId == null && rhs.typeId != null)
				result = -1;
			else if (typeId != null && rhs.typeId == null)
				result = 1;
			else
				result = typeId.compareTo(rhs.typeId);

			return result;
		}

		@Override
		public Object clone() {
			Object o = null;
			try {
				RegistrationIdImpl cloned = (RegistrationIdImpl) super.clone();

				cloned.typeId = this.typeId;

				o = cloned;
			} catch (java.lang.CloneNotSupportedException ouch) {
				throw new java.lang.InternalError();
			}

			return o;
		}

	}
	
    private int registrationSeq = 0;

	/**
	 * Default driver key for registrations and the fallback key for lookups under any other
	 * driver.
	 */
	private static final String ORACLE_DRIVER = "oracle.jdbc.OracleDriver";

	/**
	 * Map of driver names to maps of type ids to stacks of factories.
	 *        key = String that is the driver
	 *        entry = A map of TypeId's to factories.
	 */
	private static HashMap<String, HashMap<Integer, Stack<LazyPopupCellEditorFactory>>> connectionToEditorsMap = new HashMap<String, HashMap<Integer, Stack<LazyPopupCellEditorFactory>>>();

	/**
	 * Registers under the Oracle driver key, which getPopupCellEditor(int) and the fallback lookup
	 * read.
	 */
	public static void registerPopupEditor(int dataType, LazyPopupCellEditorFactory factory,String typeName) {
		registerPopupEditor(ORACLE_DRIVER, dataType, factory,typeName);
	}

	public static void registerPopupEditor(String connectionType, int dataType, LazyPopupCellEditorFactory factory,String typeName) {
		String driver = connectionType;
		// A null or empty driver name registers nothing; otherwise the per-driver map and per-type
		// stack are created on first use.
		if (ModelUtil.hasLength(driver)) {
			if (connectionToEditorsMap.get(driver) == null) {
				connectionToEditorsMap.put(driver, new HashMap<Integer, Stack<LazyPopupCellEditorFactory>>());
			}

			HashMap<Integer, Stack<LazyPopupCellEditorFactory>> entry = connectionToEditorsMap.get(driver);
			
			final Integer key =  dataType;

			Stack<LazyPopupCellEditorFactory> factories = entry.get(key);
			if (factories == null) {
				factories = new Stack<LazyPopupCellEditorFactory>();
				entry.put(key, factories);
			}

			// Pushing puts the newest factory on top, so it shadows earlier ones for the same
			// driver and type until it is unregistered; for example a second VARCHAR factory wins
			// over the one from the static block.
			factories.push(factory);
		}
	}

	public static void unRegisterPopupEditor(String connectionType, int dataType, LazyPopupCellEditorFactory factory) {
		if (connectionToEditorsMap.get(connectionType) != null) {
			HashMap<Integer, Stack<LazyPopupCellEditorFactory>> entry = connectionToEditorsMap.get(connectionType);
			Stack<LazyPopupCellEditorFactory> factories = entry.get(dataType);

			if (factories != null) {
				// Stack.remove matches by equals, which for DynamicPopupCellEditorFactory, having
				// no equals override, means the very object that was registered; an emptied stack
				// stays in the map and lookups treat it as missing.
				factories.remove(factory);
			}
		}

	}

	public static PopupCellEditor getPopupCellEditor(String connectionName, int datatype, String typeName){
		PopupCellEditor p = null;
		String driver = null;
		// The connection's driver property selects the registry; without connection info or a
		// driver, null is returned with no Oracle fallback.
		Properties pr = Connections.getInstance().getConnectionInfo(connectionName);
		if (pr != null)
			driver = pr.getProperty("driver");
		if (ModelUtil.hasLength(driver)) {
			p = getPopupCellEditorForDriver(driver, datatype,typeName);
		 }
		return p;
	}
	

	/**
	 * Same resolution as the overload above, but the datatype code alone chooses the stack, with
	 * no TIMESTAMP name override.
	 */
	public static PopupCellEditor getPopupCellEditor(String connectionName, int datatype){
		PopupCellEditor p = null;
		String driver = null;
		Properties pr = Connections.getInstance().getConnectionInfo(connectionName);
		if (pr != null)
			driver = pr.getProperty("driver");
		if (ModelUtil.hasLength(driver)) {
			p = getPopupCellEditorForDriver(driver, datatype);
		 }
		return p;
	}
	
	public static PopupCellEditor getPopupCellEditorForDriver(String connectionType, int datatype,String typeName) {
		// For the Oracle driver, the type name TIMESTAMP routes to the Types.TIMESTAMP stack
		// whatever code was passed; every other case uses datatype unchanged.
		if (connectionType.equals(ORACLE_DRIVER) && typeName!=null && typeName.equals("TIMESTAMP") ){
			return getPopupCellEditorForDriver(connectionType, Types.TIMESTAMP /*this one is OracleTimestampEditPanel*/);
		}else{
			return getPopupCellEditorForDriver(connectionType, datatype);
		}
	}
	private static PopupCellEditor getPopupCellEditorForDriver(String connectionType, int datatype) {
		LazyPopupCellEditorFactory result = null;

		HashMap<Integer, Stack<LazyPopupCellEditorFactory>> entry = connectionToEditorsMap.get(connectionType);
		if (entry != null) {
			Stack<LazyPopupCellEditorFactory> factories = entry.get(datatype);
			if (factories != null) {
				try {
					// Popping and pushing back reads the top factory without removing it; an empty
					// stack throws EmptyStackException, which is caught so result stays null.
					result = factories.pop();

					if (result != null) {
						factories.push(result);
					}
				} catch (EmptyStackException ouch) {

				}
			}
		}
		

		// nothing registered for this driver: fall back to the Oracle driver's editors
		if (result == null && !connectionType.equals(ORACLE_DRIVER)) {
			// The recursion stops after one step because the Oracle driver never falls back; a
			// miss there returns null.
			return getPopupCellEditorForDriver(ORACLE_DRIVER, datatype);
		}

		// Even when a factory is found, the result can be null if a lazy factory fails to create
		// its editor.
		return (result == null ? null : result.getCellEditorInstance());
	}

	public static PopupCellEditor getPopupCellEditor(int dataType) {
		// Looks up under the Oracle driver only, so no connection resolution or fallback applies.
		return getPopupCellEditorForDriver(ORACLE_DRIVER, dataType);
	}

    static {
        // most editors are created lazily from their class names
        registerPopupEditor(Types.VARCHAR, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"VARCHAR");
        // CHAR gets an editor built while the class initializes, so lookups reaching this factory
        // share that one LongCharEditPanel rather than a lazily loaded one.
        registerPopupEditor(ORACLE_DRIVER,Types.CHAR, new DynamicPopupCellEditorFactory(
                new LongCharEditPanel()),"CHAR");
        registerPopupEditor(ORACLE_DRIVER,Types.NVARCHAR, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"NVARCHAR");
        registerPopupEditor(ORACLE_DRIVER,Types.NCHAR, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"NCHAR");
        registerPopupEditor(ORACLE_DRIVER,Types.DATE, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleDateTimeEditPanel"),"DATE");
        registerPopupEditor(ORACLE_DRIVER,Types.TIME, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleDateTimeEditPanel"),"TIME");
        registerPopupEditor(ORACLE_DRIVER,Types.TIMESTAMP, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleTimestampEditPanel"),"TIMESTAMP");
	
        registerPopupEditor(ORACLE_DRIVER,-102, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleTIMESTAMPLTZEditPanel"),"TIMESTAMPLTZ");

        registerPopupEditor(ORACLE_DRIVER,-101, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleTIMESTAMPTZEditPanel"),"TIMESTAMPTZ");
                
        registerPopupEditor(ORACLE_DRIVER,-13, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.BFileEditPanel"),"BFILE");
        registerPopupEditor(ORACLE_DRIVER,2007, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.XMLTypeEditPanel"),"OPAQUE");
        registerPopupEditor(ORACLE_DRIVER,Types.SQLXML, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.XMLTypeEditPanel"),"XMLTYPE");
        registerPopupEditor(ORACLE_DRIVER,Types.ARRAY, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.NestedTableEditPanel"),"ARRAY");
        registerPopupEditor(ORACLE_DRIVER,-10, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.NestedTableEditPanel"),"CURSOR");
        registerPopupEditor(ORACLE_DRIVER,Types.CLOB, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"CLOB");
        registerPopupEditor(ORACLE_DRIVER,Types.NCLOB, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"NCLOB");
        registerPopupEditor(ORACLE_DRIVER,Types.LONGVARCHAR, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"LONG");
        registerPopupEditor(ORACLE_DRIVER,Types.BLOB, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.BLOBEditPanel"),"BLOB");
        registerPopupEditor(ORACLE_DRIVER,Types.STRUCT, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.LongCharEditPanel"),"STRUCT");
        registerPopupEditor(ORACLE_DRIVER,-104, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleINTERVALDSEditPanel"),"INTERVALDS");
        registerPopupEditor(ORACLE_DRIVER,-103, new DynamicPopupCellEditorFactory(
                "oracle.dbtools.raptor.controls.celleditor.popups.OracleINTERVALYMEditPanel"),"INTERVALYM");
    }

}
