package oracle.dbtools.raptor.controls;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * This class manages list of DnD handlers registered by external entities (or
 * ourselves). The handlers are registered by DBType and object type. If no
 * handler is found for an object type, the "DEFAULT" handler of the DBType is
 * used.
 * 
 * It also holds the string template groups registered by DBType.
 * 
 */
public final class RaptorCodeEditorDnDProviderRegistry {

	/**
	 * The first handler registered for a dbType and objectType pair wins; later calls never
	 * replace it. This includes the handlers added in the static block.
	 */
	public final static synchronized void addDnDProvider(String dbType, String objectType,
			RaptorCodeEditorDnDHandler handler) {
		if (!hasLength(dbType) || !hasLength(objectType) || (handler == null) )
			return;
		if (s_handlers.get(dbType) == null){
			s_handlers.put(dbType, new HashMap<String, RaptorCodeEditorDnDHandler>());
		}
		if (s_handlers.get(dbType).get(objectType) == null){
			s_handlers.get(dbType).put(objectType, handler);
		}
	}

	/**
	 * An unknown objectType falls back to the dbType's "DEFAULT" handler. An unknown dbType or a
	 * null argument gives null.
	 */
	public final static RaptorCodeEditorDnDHandler getDnDProvider(String dbType, String objectType){
		RaptorCodeEditorDnDHandler handler = null;
		if (s_handlers != null && dbType != null && objectType != null && s_handlers.get(dbType) != null){
			handler = s_handlers.get(dbType).get(objectType);
			if (handler == null){
				handler = s_handlers.get(dbType).get("DEFAULT");
			}
		}
		return handler;
	}
	
	public static final void registerTemplateGroup(String dbType, String dir, String name){
		registerTemplateGroup(dbType, dir, name, RaptorCodeEditorDnDProviderRegistry.class.getClassLoader());
	}
	
	/**
	 * STGroupFile resolves the path through the context class loader, so the caller's loader is
	 * swapped in and always restored afterwards. Example path:
	 * "oracle/dbtools/raptor/controls/templates/dnd.stg". Registering the same dbType again
	 * replaces its group.
	 */
	public static final void registerTemplateGroup(final String dbType, final String dir, final String name, ClassLoader loader){
		if (hasLength(dbType) && hasLength(dir) && hasLength(name)){
			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(loader);
			try {
				STGroupFile group = new STGroupFile(dir + "/" + name + ".stg");
				s_groups.put(dbType, group);
			} finally {
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}
		}
	}

	/**
	 * This shall return the type of template instance needed for the code generation to proceed.
	 * Input dbType and templateName
	 * @param dbType
	 * @param templateName
	 * @return
	 */
	public final static ST getTemplate(String dbType, String templateName) {
		ST instance = null;
		if (hasLength(dbType) && hasLength(templateName)) {
			STGroup group = s_groups.get(dbType);
			if (group != null) {
				instance = group.getInstanceOf(templateName);
			}
		}
		return instance;
	}

	/**
	 * Returns false, meaning no qualification, when the connection is missing or when the schema
	 * exactly matches the connection user. A failure reading the user leaves curUser null, which
	 * gives true.
	 */
	public static boolean isQualifyObjectName(String connName, String objectSchema){
		String curUser = null;
		try{
			Connection conn = Connections.getInstance().getConnection(connName);
			if (conn == null){
				return false;
			}
			curUser = conn.getMetaData().getUserName();
		}catch (Exception e)
		{
			Logger.getLogger(RaptorCodeEditorDnDProviderRegistry.class.getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
		if (objectSchema == null || !objectSchema.equals(curUser))
			return true;
		return false;
	}
	
	private static boolean hasLength(String str){
		return (str != null && str.trim().length() > 0);
	}

	/**
	 * Map of String templates identified by Database types.
	 */
	private static Map<String, STGroup> s_groups = new HashMap<String, STGroup>();
	private static final String DEFAULT_TEMPLATE = "dnd";
	private static final String DEFAULT_TEMPLATE_DIR = "oracle/dbtools/raptor/controls/templates";

	/*
	 * Handlers identified by Database type, then by object type.
	 */
	private static Map<String, Map<String, RaptorCodeEditorDnDHandler>> s_handlers = 
			new HashMap<String, Map<String, RaptorCodeEditorDnDHandler>>();

	static {
		HashMap<String, RaptorCodeEditorDnDHandler> handler = new HashMap<String, RaptorCodeEditorDnDHandler>(); 
		handler.put("DEFAULT", new DefaultRaptorCodeEditorDnDHandler());
		handler.put("TABLE", new OracleTableDnDHandler());
		handler.put("VIEW", new OracleTableDnDHandler());
		handler.put("MATERIALIZED VIEW", new OracleTableDnDHandler());
		handler.put("COLUMN", new OracleColumnDnDHandler());
		handler.put("VIEW_COLUMN", new OracleColumnDnDHandler());
		handler.put("MV_COLUMN", new OracleColumnDnDHandler());
		handler.put("FUNCTION", new OracleStoredProgramDnDHandler());
		handler.put("PROCEDURE", new OracleStoredProgramDnDHandler());
		handler.put("MEMBER", new OraclePackageMemberDnDHandler());
		s_handlers.put("Oracle", handler);
		//initialize the String templates into the s_groups
		registerTemplateGroup("Oracle", DEFAULT_TEMPLATE_DIR, DEFAULT_TEMPLATE);
	}

}
