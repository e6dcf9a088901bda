/*
 * Gives static, key-based access to a message bundle named after this class, through a single
 * private instance whose inherited lookup methods do the work.
 */
package oracle.dbtools.raptor.extract;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

@SuppressWarnings("serial")
public class ToolLoggerResources extends MessagesBase {

	 /**
	  * Each key constant's value is its own name, and that name is the lookup key passed to the
	  * accessors below.
	  */
	 public static final String LOG_FILE_CREATION_ERROR="LOG_FILE_CREATION_ERROR";

	 public static final String LOG_PROCESS_END="LOG_PROCESS_END";

	 public static final String EXCEPTION_CHECK_LOG="EXCEPTION_CHECK_LOG";

	 public static final String LOG_TOOL_END="LOG_TOOL_END";

	 public static final String LOG_STEP_START="LOG_STEP_START";

	 public static final String LOG_PROCESS_START="LOG_PROCESS_START";

	 public static final String LOG_TOOL_START="LOG_TOOL_START";

	 public static final String TOOL="TOOL";

	 public static final String EXCEPTION="EXCEPTION";

	 public static final String LOG_ERROR="LOG_ERROR";

	 public static final String LOG_STEP_END="LOG_STEP_END";

	 public static final String LOG_SEPARATOR="LOG_SEPARATOR";

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.extract.ToolLoggerResources";

	/**
	 * Built during class initialization; every static accessor delegates to this one instance.
	 */
	private final static ToolLoggerResources INSTANCE = new ToolLoggerResources();

	private ToolLoggerResources(){
		// Passing this class's own loader means the bundle is looked up through the loader that
		// loaded this class.
		super(BUNDLE_NAME, ToolLoggerResources.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {return INSTANCE.getStringImpl(key);}

	/**
	 * Shorthand that returns exactly what getString returns for the same key.
	 */
	public static String get(String key) {return getString(key);}

	public static Image getImage(String key) {return INSTANCE.getImageImpl(key);}


	/**
	 * Passes the key and the varargs array unchanged to the inherited formatImpl.
	 */
	public static String format(String key, Object... args){
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key) {return INSTANCE.getIconImpl(key);}

	public static Integer getInteger(String key) {return INSTANCE.getIntegerImpl(key);}

}
