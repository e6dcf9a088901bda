/*
 * Abstract FXML controller that keeps a list of query infos and forwards each connection,
 * update-interval, update and view-activity change to every entry. After `setFxQueryViewer`, it
 * listens to the viewer's view events and its Swing component. Showing the component marks the
 * queries active and hiding marks them inactive. Closing the view clears the connection on the
 * JavaFX thread and detaches both listeners. It also activates an already open IDE editor or opens
 * a new one for a viewer class.
 */
package oracle.dbtools.raptor.javafx.query;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.javafx.editor.FxQueryViewer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.view.ViewEvent;
import oracle.ide.view.ViewListener;
import oracle.javatools.db.DBException;

public abstract class FxQueryController implements Initializable {

	private List<FxQueryInfo<?, ?>> queryInfoList = new ArrayList<FxQueryInfo<?, ?>>();

	/**
	 * Add a <code>FxQueryInfo</code>.
	 * 
	 * @param queryInfo
	 */
	protected void add( FxQueryInfo<?, ?> queryInfo )
	{
		// `contains` uses `equals`, so an info added twice is kept once and gets each forwarded
		// call only once.
		if ( !queryInfoList.contains( queryInfo ) )
		{
			queryInfoList.add( queryInfo );
		}
	}

	/**
	 * @param fqConnectionName
	 *            the fully qualified connection name <i>Scope/Name</i>.
	 */
	public void setConnection( String fqConnectionName )
	{
		for ( FxQueryInfo<?, ?> queryInfo : queryInfoList )
		{
			// A null name is passed through unchanged; `viewClosed` relies on this to clear every
			// query's connection.
			queryInfo.setFqConnectionName( fqConnectionName );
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
		for ( FxQueryInfo<?, ?> queryInfo : queryInfoList )
		{
			queryInfo.setUpdateInterval( updateInterval );
		}

	}

	/**
	 * Executes this query. It does NOT bind the result to the targets.
	 */
	public void update()
	{
		for ( FxQueryInfo<?, ?> queryInfo : queryInfoList )
		{
			queryInfo.update();
		}
	}

	private FxQueryViewer fxQueryViewer;

	public void setFxQueryViewer( final FxQueryViewer fxQueryViewer )
	{
		this.fxQueryViewer = fxQueryViewer;
		// The view listener is registered right away, but the component listener is added on the
		// Swing event thread because `getGUI()` is a Swing component. When called from another
		// thread, that step is queued, so a show or hide event that fires earlier is missed.
		fxQueryViewer.addViewListener( viewListener );

		Runnable runnable = new Runnable() {
			public void run()
			{
				fxQueryViewer.getGUI().addComponentListener( componentListener );
			}
		};

		if ( SwingUtilities.isEventDispatchThread() )
		{
			runnable.run();
		}
		else
		{
			SwingUtilities.invokeLater( runnable );
		}
	}

	protected FxQueryViewer getFxQueryViewer()
	{
		return fxQueryViewer;
	}

	private ViewListener viewListener = new ViewListener() {

		public void viewActivated( ViewEvent event )
		{
		}

		public void viewDeactivated( ViewEvent event )
		{
		}

		public void viewClosed( ViewEvent event )
		{
			// Clearing the connections is posted to the JavaFX thread, while both listeners are
			// removed at once on the calling thread. After this, show and hide events no longer
			// reach the queries.
			Platform.runLater( new Runnable() {

				@Override
				public void run()
				{
					setConnection( null );
				}
			} );

			fxQueryViewer.removeViewListener( viewListener );
			fxQueryViewer.getGUI().removeComponentListener( componentListener );
		}
	};

	private ComponentListener componentListener = new ComponentListener() {

		@Override
		public void componentResized( ComponentEvent e )
		{
		}

		@Override
		public void componentMoved( ComponentEvent e )
		{
		}

		@Override
		public void componentShown( ComponentEvent e )
		{
			// The flag is forwarded to every query info; what each one does with it is left to
			// `FxQueryInfo.setViewActive`.
			setViewActive( true );
		}

		@Override
		public void componentHidden( ComponentEvent e )
		{
			setViewActive( false );
		}

		private void setViewActive( boolean active )
		{
			for ( FxQueryInfo<?, ?> queryInfo : queryInfoList )
			{
				queryInfo.setViewActive( active );
			}
		}
	};

	private FxQueryViewer parentFxQueryViewer;

	public void setParentFxQueryViewer( FxQueryViewer parentFxQueryViewer )
	{
		this.parentFxQueryViewer = parentFxQueryViewer;

	}

	@FXML
	protected void raiseParentFxQueryViewer( ActionEvent event )
	{
		raiseEditor( parentFxQueryViewer );
	}

	private void raiseEditor( Editor editor )
	{

		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run()
			{
				// Activate the editor if it is open.
				EditorManager editorManager = EditorManager.getEditorManager();
				// With no parent viewer set, the editor is null and nothing is activated.
				if ( editor != null )
				{
					List<EditorInfo> listOfOpenEditors = editorManager
							.getEditorsInfo();
					Iterator<EditorInfo> iter = listOfOpenEditors.iterator();
					while ( iter.hasNext() )
					{
						EditorInfo editorInfo = iter.next();
						// Matching is by identity, so only this exact editor instance is
						// activated, and only the first match.
						if ( editor == editorInfo._getEditor() )
						{
							editorManager.activateEditor( editorInfo );
							break;
						}
					}

				}
			}
		} );
	}

	protected void performDrill( String objectName , String objectType )
	{
		
		final String fqConnectionName = getFxQueryViewer().getFqConnectionName();
		
        // Stays "SYS" if the database lookup throws `DBException`; the error is logged and
        // execution continues.
        String owner = "SYS";
        try
        {
			owner  = Connections.getInstance().getDatabase(fqConnectionName).getUserName();
		}
		catch ( DBException e )
		{
			Logger.severe( getClass() , e );
		}
        

       
	}
	
	
	protected Context createContext() {
		// Needs `setFxQueryViewer` to have been called first; otherwise `fxQueryViewer` is null
		// and this throws.
		return new Context( fxQueryViewer.getContext());
	}
		
	

protected void raiseFxQueryViewer(Class<? extends FxQueryViewer> fxQueryViewerClass) {
	// Uses a context built from this controller's viewer, so an editor matches only when its
	// context equals that one.
	raiseFxQueryViewer( fxQueryViewerClass, createContext());	
}
protected void raiseFxQueryViewer(final Class<? extends FxQueryViewer> fxQueryViewerClass, final Context context) {

   		EditorManager editorManager = EditorManager.getEditorManager();
		List<Editor> listOfOpenEditors = editorManager.getAllEditors();
		Editor foundEditor = null;
		for (Editor editor : listOfOpenEditors) {
			
			// The class comparison is exact, so a subclass of the requested viewer class never
			// matches.
			if (fxQueryViewerClass == editor.getClass() && context.equals(editor.getContext())) {
				foundEditor = editor;
				break;
			}
		}
		if (foundEditor != null) {
			raiseEditor(foundEditor);
		}
		else {
			// Opening a new editor runs later on the Swing thread. The wait cursor is hidden in
			// `finally`, even if `openEditor` throws.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run()
				{
				
					final WaitCursor cursor = new WaitCursor( Ide
							.getMainWindow() );
					cursor.show();
					try {
						
						
						OpenEditorOptions options = new OpenEditorOptions( context, fxQueryViewerClass);
						Editor editor = editorManager.openEditor( options);
						assert ( null == editor || editor != null);
					}
					finally {
						cursor.hide();
					}
				}
			});
		}

}

}
