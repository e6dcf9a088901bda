package oracle.dbtools.raptor.javafx.fxml;

/**
 * Implementation of the builder pattern for a <code>FxmlInfo</code>.
 */
public class FxmlInfoBuilder {

	/**
	 * FXML file for the current view.
	 */
	String fxmlFile;


	/**
	 * Resource bundle for the current view.
	 */
	String resourceBundle;

	/**
	 * Class loader.
	 */
	ClassLoader classLoader;


	/**
	 * Constructor.
	 */
	protected FxmlInfoBuilder()
	{
	}


	/**
	 * Each call returns a fresh builder; every setter returns it so calls can be chained.
	 */
	public static FxmlInfoBuilder create()
	{
		return new FxmlInfoBuilder();
	}

	/**
	 * Set the FXML file for the current view.
	 * 
	 * @param fxmlFile
	 *            FXML file.
	 *            
	 * @return FxmlInfoBuilder.
	 */
	public FxmlInfoBuilder fxmlFile( String fxmlFile )
	{
		this.fxmlFile = fxmlFile;
		return this;
	}


	/**
	 * Set the resource bundle for the current view.
	 * 
	 * @param resourceBundle
	 *            
	 * @return FxmlInfoBuilder
	 */
	public FxmlInfoBuilder resourceBundle( String resourceBundle )
	{
		this.resourceBundle = resourceBundle;
		return this;
	}


	/**
	 * Set the ClassLoader for this builder.
	 * 
	 * @param classLoader
	 *            the class loader e.g. AbstractRaptorFXEditor.this.getClass().getClassLoader()
	 *            
	 * @return FxmlInfoBuilder
	 *            
	 * @see FxmlInfoBuilder
	 */
	public FxmlInfoBuilder classLoader( ClassLoader classLoader )
	{
		this.classLoader = classLoader;
		return this;
	}


	/**
	 * Build the FxmlInfo instance.
	 * 
	 * @return FxmlInfo
	 * 
	 * @see FxmlInfo
	 */
	public FxmlInfo build()
	{
		// Loads the FXML right away, so fxmlFile and classLoader must be set first; resourceBundle
		// may stay null. Each build creates a new UI and controller.
		return new FxmlInfo( fxmlFile , resourceBundle , classLoader );
	}

}
