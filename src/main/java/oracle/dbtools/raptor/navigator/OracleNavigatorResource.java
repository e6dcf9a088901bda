/*
 * Gives static access to the navigator's message bundle through one private singleton built on
 * MessagesBase. Each static accessor passes the key to the matching MessagesBase method on that
 * instance. The instance was built with the bundle name in BUNDLE_NAME and this class's class
 * loader. The public constants are key strings whose value equals their own name, so code can
 * refer to bundle entries by a constant rather than a literal.
 */
package oracle.dbtools.raptor.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class OracleNavigatorResource extends MessagesBase {

	/**
	 * The constructor is private, so INSTANCE stays the only object. The class loader passed is
	 * this class's own, so the bundle is looked up through the same loader as the navigator code.
	 */
	private OracleNavigatorResource() {
		super(BUNDLE_NAME, OracleNavigatorResource.class.getClassLoader());
	}
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
	
    public static String getString(String key){
    	return INSTANCE.getStringImpl(key);
    }
    /**
     * Returns the same value as getString by delegating to it.
     */
    public static String get(String key){
    	return getString(key);
    }
    public static Image getImage(String key){
    	return INSTANCE.getImageImpl(key);
    }
    public static Icon getIcon(String key){
    	return INSTANCE.getIconImpl(key);    	
    }
    public static Integer getInteger(String key){
    	return INSTANCE.getIntegerImpl(key);   
    }
    /**
     * The arguments are passed on as one array together with the key.
     */
    public static String format(String key, Object... args){
    	return INSTANCE.formatImpl(key, args);
    }
	
	/**
	 * This must stay a compile-time constant. INSTANCE is created during class initialization and
	 * the constructor reads BUNDLE_NAME, which works whatever the declaration order only because
	 * the compiler inlines constant strings. If this were computed at runtime and declared after
	 * INSTANCE, the constructor would receive null.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.navigator.OracleNavigatorResource"; //$NON-NLS-1$
	/**
	 * Created eagerly when the class is first initialized, so every static accessor can use it
	 * without a null check or locking.
	 */
	private static final OracleNavigatorResource INSTANCE = new OracleNavigatorResource();


	/**
	 * Each constant below holds its own identifier as its string, so the key text and the Java
	 * name match. Changing one without the other makes them differ.
	 */
	public static final String TABLE_FOLDER_ICON = "TABLE_FOLDER_ICON";

	public static final String QUEUE_FOLDER_ICON = "QUEUE_FOLDER_ICON";

	public static final String OPERATOR_ICON = "OPERATOR_ICON";

	public static final String INDEX_LABEL = "INDEX_LABEL";

	public static final String PUB_DBLINK_FOLDER_ICON = "PUB_DBLINK_FOLDER_ICON";

	public static final String SCHEDULER_LABEL = "SCHEDULER_LABEL";

	public static final String INDEX_FOLDER_ICON = "INDEX_FOLDER_ICON";

	public static final String APEX_FOLDER_ICON = "APEX_FOLDER_ICON";

	public static final String PACKAGE_FOLDER_ICON = "PACKAGE_FOLDER_ICON";

	public static final String PACKAGE_ICON = "PACKAGE_ICON";

	public static final String PROCEDURE_ICON = "PROCEDURE_ICON";

	public static final String PUBLIC_SYNONYM_FOLDER_ICON = "PUBLIC_SYNONYM_FOLDER_ICON";

	public static final String SYNONYM_LABEL = "SYNONYM_LABEL";

	public static final String COLUMN_ICON = "COLUMN_ICON";

	public static final String FIELD_NODE_ICON = "FIELD_NODE_ICON";

	public static final String PUBLIC_DBLINK_LABEL = "PUBLIC_DBLINK_LABEL";

	public static final String DBLINK_FOLDER_ICON = "DBLINK_FOLDER_ICON";

	public static final String EDITION_TRIGGER_LABEL = "EDITION_TRIGGER_LABEL";

	public static final String TRIGGER_LABEL = "TRIGGER_LABEL";

	public static final String APEX_NODE_ICON = "APEX_NODE_ICON";

	public static final String PROCEDURE_FOLDER_ICON = "PROCEDURE_FOLDER_ICON";

	public static final String TABLE_LABEL = "TABLE_LABEL";

	/**
	 * EXCLUDEAQS, EXCLUDEGEN, EXCLUDEMVS and EXCLUDEBIN follow the same value-equals-name pattern
	 * as the icon and label keys around them.
	 */
	public static final String EXCLUDEAQS = "EXCLUDEAQS";

	public static final String APEX_LABEL = "APEX_LABEL";

	public static final String XDB_LABEL = "XDB_LABEL";

	public static final String EXCLUDEGEN = "EXCLUDEGEN";

	public static final String VIEW_LABEL = "VIEW_LABEL";

	public static final String JAVA_FOLDER_ICON = "JAVA_FOLDER_ICON";

	public static final String QUEUE_ICON = "QUEUE_ICON";

	public static final String JOB_FOLDER_ICON = "JOB_FOLDER_ICON";

	public static final String TYPE_LABEL = "TYPE_LABEL";

	public static final String TABLE_PARTITION_ICON = "TABLE_PARTITION_ICON";

	public static final String SEQUENCE_FOLDER_ICON = "SEQUENCE_FOLDER_ICON";

	public static final String JOB_LABEL = "JOB_LABEL";

	public static final String TRIGGER_FOLDER_ICON = "TRIGGER_FOLDER_ICON";

	public static final String OPERATOR_LABEL = "OPERATOR_LABEL";

	public static final String DBLINK_LABEL = "DBLINK_LABEL";

	public static final String SCHEDULER_FOLDER_ICON = "SCHEDULER_FOLDER_ICON";

	public static final String SEQUENCE_LABEL = "SEQUENCE_LABEL";

	public static final String MV_LABEL = "MV_LABEL";

	public static final String XML_FOLDER_ICON = "XML_FOLDER_ICON";

	public static final String MV_FOLDER_ICON = "MV_FOLDER_ICON";

	public static final String EDITION_VIEW_LABEL = "EDITION_VIEW_LABEL";

	public static final String PROCEDURE_LABEL = "PROCEDURE_LABEL";

	public static final String CREDENTIAL_ICON = "CREDENTIAL_ICON";

	public static final String CREDENTIAL_LABEL = "CREDENTIAL_LABEL";

	public static final String APEX_PAGE_ICON = "APEX_PAGE_ICON";

	public static final String EDITIONS_FOLDER_ICON = "EDITIONS_FOLDER_ICON";

	public static final String PACKAGE_LABEL = "PACKAGE_LABEL";

	public static final String SCHEMAS_LABEL = "SCHEMAS_LABEL";

	/**
	 * Keys are not grouped by kind; icon, label and other keys are interleaved, so search by name
	 * rather than by position before adding one.
	 */
	public static final String CONNECTED_OVERLAY = "CONNECTED_OVERLAY";

	public static final String EXCLUDEMVS = "EXCLUDEMVS";

	public static final String PACKAGE_BODY_LABEL = "PACKAGE_BODY_LABEL";

	public static final String SCHEMAS_FOLDER_ICON = "SCHEMAS_FOLDER_ICON";

	public static final String ORACLE_CONNECTION_ICON = "ORACLE_CONNECTION_ICON";

	public static final String EDITIONS = "EDITIONS";

	public static final String SYNONYM_ICON = "SYNONYM_ICON";

	public static final String FUNCTION_FOLDER_ICON = "FUNCTION_FOLDER_ICON";

	public static final String RECYCLE_FOLDER_ICON = "RECYCLE_FOLDER_ICON";

	public static final String DEPLOYMENTS_FOLDER_ICON = "DEPLOYMENTS_FOLDER_ICON";

	public static final String FUNCTION_ICON = "FUNCTION_ICON";

	public static final String DIRECTORY_LABEL = "DIRECTORY_LABEL";

	public static final String FUNCTION_LABEL = "FUNCTION_LABEL";

	public static final String DEPLOYMENTS_LABEL = "DEPLOYMENTS_LABEL";

	public static final String VIEW_FOLDER_ICON = "VIEW_FOLDER_ICON";

	public static final String EXCLUDEBIN = "EXCLUDEBIN";

	public static final String JAVA_LABEL = "JAVA_LABEL";

	public static final String QUEUE_LABEL = "QUEUE_LABEL";

	public static final String QUEUE_TABLE_LABEL = "QUEUE_TABLE_LABEL";

	public static final String CREDENTIAL_FOLDER_ICON = "CREDENTIAL_FOLDER_ICON";

	public static final String SQLTUNINGADVISOR_ICON = "SQLTUNINGADVISOR_ICON";

	public static final String MV_LOG_FOLDER_ICON = "MV_LOG_FOLDER_ICON";

	public static final String PUBLIC_SYNONYM_ICON = "PUBLIC_SYNONYM_ICON";

	public static final String EDITIONS_ICON = "EDITIONS_ICON";

	public static final String XML_ICON = "XML_ICON";

	public static final String MV_LOG_LABEL = "MV_LOG_LABEL";

	public static final String SYNONYM_FOLDER_ICON = "SYNONYM_FOLDER_ICON";

	public static final String TYPE_FOLDER_ICON = "TYPE_FOLDER_ICON";

	public static final String JOB_ICON = "JOB_ICON";

	public static final String OPERATOR_FOLDER_ICON = "OPERATOR_FOLDER_ICON";

	public static final String QUEUE_TABLE_FOLDER_ICON = "QUEUE_TABLE_FOLDER_ICON";

	public static final String QUEUE_TABLE_ICON = "QUEUE_TABLE_ICON";

	public static final String AUTOTRACE_ICON = "AUTOTRACE_ICON";

	public static final String PACKAGE_BODY_FOLDER_ICON = "PACKAGE_BODY_FOLDER_ICON";

	public static final String PUBLIC_SYNONYM_LABEL = "PUBLIC_SYNONYM_LABEL";

	/**
	 * Adding a key means adding a constant here. Nothing in this class checks that the bundle
	 * actually defines it.
	 */
	public static final String RECYCLE_LABEL = "RECYCLE_LABEL";

}
