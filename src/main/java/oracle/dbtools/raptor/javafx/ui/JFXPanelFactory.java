package oracle.dbtools.raptor.javafx.ui;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.javatools.dialogs.ExceptionDialog;

/**
 * Creates JFXPanel instances, checking that the JavaFX runtime is available
 * and closing the JavaFX toolkit when the IDE shuts down.
 */
public class JFXPanelFactory
{
	private static final Class<?> CLAZZ = JFXPanelFactory.class;


	// if unable to link to the JavaFX Runtime then this will be non-null
	private static Throwable JAVAFX_RUNTIME_LINK_ERROR = null;

	// the hook registered with the IDE to close the JavaFX toolkit on exit
	private static ShutdownHook fxShutdownHook = null;
	
	private static String JAVAFX_VERSION;
	
    /**
     * Creates a new instance of a JFXPanel with the JavaFX run-time checks.  If the JavaFX Run-time is
     * not found then it displays an error dialog and returns null;
     * @return a valid JFXPanel or null if a problem initializing the JavaFX Runtime.
     */
    public static JFXPanel createJFXPanel()
    {
    	JFXPanel result = null;
    	try
    	{
    		result = createJFXPanelImpl();

    		// log the java fx version for troubleshooting purposes
    		checkVersion();

     		//  add a shutdown hook so the JavFX Toolkit is closed when IDE shuts down
			addShutdownHook();	
    	}
    	catch (Throwable t) 
    	{
    		// Any failure lands here, including one from the version logging or the hook
    		// registration after a panel was built. The user sees a dialog and the caller gets
    		// null.
    		result = null;
        	String msg = "Problem initializing the JavaFX runtime. This feature requires JavaFX.";
        	Logger.warn(CLAZZ, msg, t);
        	ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), t, msg);
		}
    	
    	return result;
    }
    
 

    
	/**
	 * Building a JFXPanel starts the JavaFX toolkit. A failure caused by UnsatisfiedLinkError is
	 * cached so later calls fail fast. Any other failure is rethrown without caching, so the next
	 * call tries again.
	 */
	private static JFXPanel createJFXPanelImpl() throws Throwable
	{
		JFXPanel result = null;
    	try
    	{

			// once linking to the JavaFX runtime has failed, rethrow the cached
			// error instead of trying again for every new panel.
			if (JAVAFX_RUNTIME_LINK_ERROR != null)
			{
				throw JAVAFX_RUNTIME_LINK_ERROR;
			}
			result = new JFXPanel();
    	}
    	catch (Throwable t) 
    	{
    		// only cache the error if this is the exception we are looking for!
    		if (t.getCause() instanceof UnsatisfiedLinkError)
    		{
    			JAVAFX_RUNTIME_LINK_ERROR = t;
    		}
    		throw t;
		}
		return result;
	}
	
	
	/**
	 * Runs after every successful panel creation, so implicit exit is switched off before any
	 * panel can be disposed of.
	 */
	private static void addShutdownHook()
	{
        // keep the JavaFX toolkit alive when panels are disposed of,
        // and close it explicitly through a shutdown hook when the IDE shuts down
		Platform.setImplicitExit(false);

		if (fxShutdownHook != null)
		{
			ExitCommand.removeShutdownHook(fxShutdownHook);
		}
		fxShutdownHook = new ShutdownHook()
    	{
			@Override
			public boolean canShutdown() 
			{
				// never block the IDE from shutting down
				return true;
			}

			@Override
			public void shutdown() 
			{
				// explicitly close the JavaFX toolkit on its own thread
				Platform.runLater(new Runnable(){

					@Override
					public void run() 
					{
						Platform.exit();
					}
				});
			}
    	};
    	ExitCommand.addShutdownHook(fxShutdownHook);		    		
	}

	private static void checkVersion()
	{
		String propertyName = "javafx.runtime.version";
    	Object o = System.getProperties().get(propertyName);
    	// The literal text "null" is logged when the property is unset.
    	JAVAFX_VERSION = (o == null)?"null":o.toString();
    	StringBuilder info = new StringBuilder()
    	.append(propertyName)
    	.append("=")
    	.append(JAVAFX_VERSION);
    	Logger.info(CLAZZ, info.toString());	
	}
}
