/*
 * Collects the string keys and page identifiers shared by the database copy wizards, plus one
 * helper that compares two string arrays. Most keys are fixed literals. The page IDs are localized
 * texts fetched through CopyWizArb when the class is first initialized, so they hold whatever the
 * resource lookup returned at that moment. compareStringList checks that two arrays hold the same
 * strings the same number of times, ignoring order.
 */
package oracle.dbtools.raptor.databasecopy.wizard;

import java.util.ArrayList;

/** The CopyDatabaseCommon is a class used to group the
 * common constants and helpers used by the database copy wizards.
 */
public class CopyDatabaseCommon
{
	public static final String KEY_CNAME = "CONNECTION_NAME"; //$NON-NLS-1$

	// Pages
	public final static String STATE_OBJECTTYPES = "StateObjectTypes"; //$NON-NLS-1$
	/**
	 * State and transition names come in pairs, one pair per wizard page; TRANSITION_FINISH is the
	 * only transition value without the Transition prefix.
	 */
	public final static String TRANSITION_OBJECTTYPES = "TransitionObjectTypes"; //$NON-NLS-1$

	public final static String STATE_SCHEMA_SELECTOR = "StateSchemaSelector"; //$NON-NLS-1$
	public final static String TRANSITION_SCHEMA_SELECTOR = "TransitionSchemaSelector"; //$NON-NLS-1$

	// tablespace selector
	public final static String STATE_TABLESPACE_SELECTOR = "StateTablespaceSelector"; //$NON-NLS-1$
	public final static String TRANSITION_TABLESPACE_SELECTOR = "TransitionTablespaceSelector"; //$NON-NLS-1$

	public final static String STATE_SPECIFY_OBJECTTYPES = "StateSpecifyObjectTypes"; //$NON-NLS-1$
	public final static String TRANSITION_SPECIFY_OBJECTTYPES = "TransitionSpecifyObjectTypes"; //$NON-NLS-1$

	public final static String STATE_DATA = "StateData"; //$NON-NLS-1$
	public final static String TRANSITION_DATA = "TransitionData"; //$NON-NLS-1$

	public final static String TRANSITION_FINISH = "Finish"; //$NON-NLS-1$
	public final static String STATE_FINISH = "StateFinish"; //$NON-NLS-1$

	public static final String KEY_DATA_LIST = "DATA_LIST"; //$NON-NLS-1$
	public static final String KEY_ACTION_OBJECT_LIST = "ACTION_OBJECT_LIST"; //$NON-NLS-1$
	public static final String KEY_WIZARD_TYPE = "WIZARD_TYPE"; //$NON-NLS-1$
	
	/**
	 * Evaluated once during class initialization and never reassigned, so a later change of locale
	 * does not update these IDs.
	 */
	public static final String CONNECT_PAGE_ID = CopyWizArb.getString("STEP_SOURCE_DESTINATION");
	public static final String OBJECT_TYPES_PAGE_ID = CopyWizArb.getString("STEP_OBJECTTYPES");
	
	public static final String SCHEMA_SELECTOR_ID    = CopyWizArb.getString("STEP_SCHEMA_SELECTOR");
	
	// tablespace selector
	public static final String TABLESPACE_SELECTOR_ID    = CopyWizArb.getString("STEP_TABLESPACE_SELECTOR");
	
	public static final String SPECIFY_OBJECTS_PAGE_ID = CopyWizArb.getString("STEP_SPECIFY_OBJECTS");
	public static final String DATA_PAGE_ID = CopyWizArb.getString("STEP_SPECIFY_DATA");
	
	public static final String DATABASE_COPY_SOURCE_CONNECTION        = "DATABASE_COPY_SOURCE_CONNECTION";        //$NON-NLS-1$
	public static final String DATABASE_COPY_DESTINATION_CONNECTION   = "DATABASE_COPY_DESTINATION_CONNECTION";   //$NON-NLS-1$
	public static final String DATABASE_COPY_SOURCE_CONNECTION_NAME   = "DATABASE_COPY_SOURCE_CONNECTION_NAME";   //$NON-NLS-1$
	public static final String DATABASE_COPY_DESTINATION_CONNECTION_NAME   = "DATABASE_COPY_DESTINATION_CONNECTION_NAME";   //$NON-NLS-1$
	public static final String DATABASE_COPY_OBJECTS_COPY             = "DATABASE_COPY_OBJECTS_COPY";             //$NON-NLS-1$
	public static final String DATABASE_COPY_SCHEMAS_COPY             = "DATABASE_COPY_SCHEMAS_COPY";             //$NON-NLS-1$
	
	// tablespace
	public static final String DATABASE_COPY_TABLESPACE              = "DATABASE_COPY_TABLESPACE";             //$NON-NLS-1$

	public static final String MAINTAIN_SCHEMAS                       = "MAINTAIN_SCHEMAS";  //$NON-NLS-1$
	public static final String CONSOLIDATE_SCHEMA                     = "CONSOLIDATE_SCHEMA";  //$NON-NLS-1$

	public static final String DATABASE_COPY_DDL_ENABLED              = "DATABASE_COPY_DDL_ENABLED"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DDL_DO_NOT_REPLACE       = "DATABASE_COPY_DDL_DO_NOT_REPLACE"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DDL_DO_REPLACE           = "DATABASE_COPY_DDL_DO_REPLACE"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DDL_IGNORE_STORAGE       = "DATABASE_COPY_DDL_IGNORE_STORAGE"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DDL_DO_SKIP              = "DATABASE_COPY_DDL_DO_SKIP"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DATA_ENABLED             = "DATABASE_COPY_DATA_ENABLED"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DATA_TRUNCATE_ENABLED    = "DATABASE_COPY_DATA_TRUNCATE_ENABLED"; //$NON-NLS-1$
	public static final String DATABASE_COPY_SOURCE_SCHEMAS           = "DATABASE_COPY_SOURCE_SCHEMAS"; //$NON-NLS-1$
	/**
	 * Unlike their neighbours, these three values drop the DATABASE_COPY_ prefix, so any lookup by
	 * literal must use SOURCE_TABLESPACES, DESTINATION_TABLESPACE or TABLESPACE_SCHEMAS rather
	 * than the constant's name.
	 */
	public static final String DATABASE_COPY_SOURCE_TABLESPACE           = "SOURCE_TABLESPACES"; //$NON-NLS-1$
	public static final String DATABASE_COPY_DESTINATION_TABLESPACE      = "DESTINATION_TABLESPACE"; //$NON-NLS-1$
	public static final String DATABASE_COPY_SOURCE_TABLESPACE_SCHEMAS   = "TABLESPACE_SCHEMAS"; //$NON-NLS-1$
	
	// object copy action command
	public static final String OBJECTCOPY_ACTION_COMMAND              = "ObjectCopyActionCommand";
	public static final String SCHEMASCOPY_ACTION_COMMAND             = "SchemasCopyActionCommand";	
	public static final String TABLESPACECOPY_ACTION_COMMAND             = "TablespaceCopyActionCommand";

	public static String DATABASE_COPY_DDL_IGNORE_SEGMENTS;

	/**
	 * Each element of l2 removes one equal element from a copy of l1, matched with equals, and
	 * null elements match each other. A miss means l2 has a string, or one more copy of it, that
	 * l1 lacks. Example: {"A","B","A"} against {"A","A","B"} removes A, A, then B, leaving
	 * nothing, so the result is true. {"A","A","B"} against {"A","B","B"} fails on the second B
	 * and returns false. Two empty arrays give true, and a null array throws NullPointerException
	 * at length.
	 */
	public static boolean compareStringList(String[] l1, String[] l2){

		//if size is different on start then it is not the same as the opposite
		if (l1.length != l2.length){
			return false;
		}

		// The arrays are copied into lists because plain arrays have no remove.
		ArrayList<String> list1 = new ArrayList<String>();
		ArrayList<String> list2 = new ArrayList<String>();

		for(int i=0;i < l1.length; i++){
			list1.add(l1[i]);
		}

		for(int i=0;i < l2.length; i++){
			list2.add(l2[i]);
		}

		for (String s : list2) {
			if (!list1.remove(s)) {
				return false;
			}
		}
		// With equal lengths and every element of l2 matched once, list1 is empty at this point.
		return list1.isEmpty();

	}

	
}
