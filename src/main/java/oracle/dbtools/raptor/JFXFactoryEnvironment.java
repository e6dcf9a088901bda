/*
 * Reads the JAVAFX_HOME environment variable and the java.library.path system property into public
 * static fields, and logs each value through Logger. Both fields stay null until initialize()
 * runs, so it must be called before they are read.
 */
package oracle.dbtools.raptor;

import oracle.dbtools.util.Logger;

public class JFXFactoryEnvironment {
	public static final String JAVAFX_HOME_PROPERTY="JAVAFX_HOME";
	public static String JAVAFX_HOME;

	private final static String LINUX_JAVAFX_HOME   = "/opt/javafx/javafx-sdk2.2.0-beta/rt";
	private final static String WINDOWS_JAVAFX_HOME = "C:\\Program Files\\Oracle\\JavaFX 2.1 Runtime";
	private final static String MAC_JAVAFX_HOME     = "/Library/Java/JavaVirtualMachines/1.7.0.jdk/Contents/Home/jre";

	public final static String JAVA_LIBRARY_PATH_PROPERY = "java.library.path";
	public static String JAVA_LIBRARY_PATH;
	
	private final static String LINUX32_JAVA_LIBRARY_PATH   = "/lib/i386";
	private final static String LINUX64_JAVA_LIBRARY_PATH   = "/lib/amd64";
	private final static String WINDOWS_JAVA_LIBRARY_PATH = "\\bin";
	private final static String MAC_JAVA_LIBRARY_PATH     = "/lib";

	public static void initialize() {
		
		// System.getenv returns null when the variable is unset; that null is stored as is and
		// logged as the text JAVAFX_HOME=null.
		JAVAFX_HOME = System.getenv(JAVAFX_HOME_PROPERTY);
		Logger.info(JFXFactoryEnvironment.class, "JAVAFX_HOME=" + JAVAFX_HOME);

		JAVA_LIBRARY_PATH = System.getProperty(JAVA_LIBRARY_PATH_PROPERY);
		Logger.info(JFXFactoryEnvironment.class,"java.library.path=" + JAVA_LIBRARY_PATH);
	}

}
