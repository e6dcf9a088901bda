/*
 * Wraps the IDE's environment options panel and adds one checkbox above it for persisting
 * file-chooser paths. Entry and exit are handled for the checkbox first, then passed to the
 * wrapped panel, and the help ID comes from that panel.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import oracle.ide.config.IdeSettings;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.ideimpl.config.EnvironOptionsPanel;

public class EnvironOptionsPanelWrapper extends DefaultTraversablePanel
{
	private final EnvironOptionsPanel _delegate;
	private final JCheckBox _jcbPersistChooserPaths = new JCheckBox();
	/**
	 * Not read or written anywhere in this class.
	 */
	private boolean _restartRequired;
	/**
	 * Snapshot taken on entry, so onExit can tell whether the user changed the checkbox.
	 */
	private boolean _persistChooserPaths;
	
	public EnvironOptionsPanelWrapper()
	{
		_delegate = new EnvironOptionsPanel();
		initComponents();
	}
	
	private void initComponents()
	{
		setLayout( new BorderLayout() );
	
		ResourceUtils.resButton( _jcbPersistChooserPaths, PreferencesArb.getString( "PERSIST_CHOOSER_PATHS" ));
		add( _jcbPersistChooserPaths, BorderLayout.PAGE_START);
		_jcbPersistChooserPaths.setToolTipText( PreferencesArb.getString( "PERSIST_CHOOSER_PATHS_TOOLTIP" ) );
		add( _delegate, BorderLayout.CENTER);
	}

	
	@Override
    public void onEntry(TraversableContext context) 
    {
		_persistChooserPaths = DBConfig.getInstance( context ).getURLFileChooserPaths().usePersistedHash();
		_jcbPersistChooserPaths.setSelected( _persistChooserPaths );
		_delegate.onEntry( context );
	}

	@Override
	public void onExit( TraversableContext context ) throws TraversalException
	{
		boolean selected = _jcbPersistChooserPaths.isSelected();
		
		// The key is written and the restart prompt set only when the selection differs from the
		// entry snapshot.
		if( selected != _persistChooserPaths )
		{
			DBConfig.getInstance( context ).putBoolean( URLFileChooserPaths.PERSISTENCE_KEY, selected );
			IdeSettings ide = (IdeSettings) context.find( "ide-options" );
			ide.setAskExit( true );
		}
		
		// Called after the wrapper's own save, so the wrapped panel's settings are saved on every
		// exit.
		_delegate.onExit( context );
	}

	@Override
	public String getHelpID()
	{
		return _delegate.getHelpID();
	}
}
