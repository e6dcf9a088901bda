package oracle.dbtools.raptor.javafx.fxml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;

import oracle.dbtools.raptor.javafx.query.FxQueryController;
import oracle.dbtools.util.Logger;
import oracle.javatools.util.ModelUtil;

/**
 * This class loads the target FXML file creating the controller & root node.
 * It also provides services to update the query that is associated with the
 * controller.
 */
public class FxmlInfo {

	/**
	 * FXML file for the current view.
	 */
	String fxmlFile;

	/**
	 * Resource bundle for the FXML file.
	 */
	String resourceBundle;

	/**
	 * Class loader.
	 */
	ClassLoader classLoader;

	/**
	 * Root node loaded from the FXML file.
	 */
	Parent parent;

	/**
	 * Controller class associated with the fxml file.
	 */
	FxQueryController fxQueryController;

	/**
	 * @return parent GUI.
	 */
	public Parent getFxmlUI()
	{
		return parent;
	}

	/**
	 * @return the FxmlController associated with the FXML resource.
	 */
	public FxQueryController getController()
	{
		// get the controller.
		return fxQueryController;
	}

	/**
	 * Load the FXML resource.
	 * 
	 * @param fxmlFile
	 *            must not be <code>null</code>! FXML resource.
	 * @param resourceBundle
	 *            resource bundle, may be <code>null</code>.
	 * @param classLoader
	 *            must not be <code>null</code>! class loader
	 */
	FxmlInfo( String fxmlFile , String resourceBundle , ClassLoader classLoader )
	{
		// These checks run only when assertions are enabled; otherwise a missing file name or
		// class loader reaches load unchecked.
		assert ( ModelUtil.hasLength( fxmlFile ) );
		assert ( classLoader != null );

		this.fxmlFile = fxmlFile;
		this.resourceBundle = resourceBundle;
		this.classLoader = classLoader;

		// Loading happens inside the constructor, so the UI and controller are ready, or left null
		// on failure, as soon as build returns.
		load();
	}

	/**
	 * Set the connection of the controller's queries.
	 * 
	 * @param connectionName
	 *            the fully qualified connection name <i>Scope/Name</i>.
	 */
	public void setConnection( String connectionName )
	{
		// The controller is null when loading failed or when the FXML's controller is not an
		// FxQueryController, so this and the other delegating methods then do nothing.
		if ( fxQueryController != null )
		{
			fxQueryController.setConnection( connectionName );
		}
	}

	/**
	 * The update interval in milliseconds, the default value is 5000. If the
	 * update interval is set to a value <= 0 the query will be executed once and
	 * clients must call <code>update</code>.
	 * 
	 * @param updateInterval
	 *            rate in milliseconds.
	 */
	public void setUpdateInterval( long updateInterval )
	{
		if ( fxQueryController != null )
		{
			fxQueryController.setUpdateInterval( updateInterval );
		}
	}

	/**
	 * Executes this query. It does NOT bind the result to the targets.
	 */
	public void update()
	{
		if ( fxQueryController != null )
		{
			fxQueryController.update();
		}
	}

	private void load()
	{

		// One class loader resolves the FXML file, the controller class it names and the resource
		// bundle.
		URL url = classLoader.getResource( fxmlFile );
		FXMLLoader loader = new FXMLLoader();
		loader.setBuilderFactory( new JavaFXBuilderFactory() );
		loader.setClassLoader( classLoader );
		loader.setLocation( url );

		try
		{
			if ( resourceBundle != null )
			{
				loader.setResources( ResourceBundle
						.getBundle( resourceBundle , Locale.getDefault() ,
								classLoader ) );
			}
		}
		catch ( MissingResourceException e )
		{
			Logger.severe( getClass() , e );
			return;
		}

		InputStream is = null;
		try
		{
			is = url.openStream();

			// The location set above is still used for relative references, although the content
			// is read from the stream.
			parent = ( Parent ) loader.load( is );
			// get the controller.
			Object controller = loader.getController();
			if ( controller instanceof FxQueryController )
			{
				this.fxQueryController = ( FxQueryController ) controller;
			}
		}
		catch ( Exception e )
		{
			// Any failure, including a resource that cannot be found, is only logged and leaves
			// the UI and controller null.
			Logger.severe( getClass() , e );
		}
		finally
		{
			// This method opened the stream, so it closes it whether or not loading succeeded.
			if ( is != null )
			{
				try
				{
					is.close();
				}
				catch ( IOException e )
				{
					Logger.warn( getClass() , e );
				}
			}
		}
	}

}
