/*
 * Chooses the navigator's new and edit actions for a database object. For new, the object's folder
 * type passes a chain of checks: not a synonym type, a Database for the connection, a create
 * factory for the type, then the factory's permission check. A failed step gives null; otherwise
 * the shared ACTION_NEWOBJECT is reconfigured for the context. Edit returns the shared
 * ACTION_EDITOBJECT, filled with type, database and URL values when the node qualifies.
 */
package oracle.dbtools.raptor.navigator.db;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.raptor.navigator.CreateActionProvider;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

public final class DefaultCreateActionProvider implements CreateActionProvider
{

    // list of types that can be created that are not
    // supported by the {@link DBEditorFactory} impl
    private static Set<String> s_unsupportedTypes =
        new HashSet<String>( Arrays.asList( "SYNONYM", "PUBLIC_SYNONYM" ));

    public static IdeAction getDefaultNewAction(DBObject context)
    {
        final String dbType = context.getObjectFolderType();
        // Synonym folders such as "PUBLIC_SYNONYM" return null before any database lookup.
        if ( s_unsupportedTypes.contains( dbType ))
        {
            return (null);
        }
        
        final Database db = AbstractDBViewController.getDatabase( context.getConnectionName() );
        if ( null == db )
        {
          return (null);
        }
            
        DBEditorFactory factory = DBEditorFactoryRegistry.getCreateFactory(db, dbType);
        if(factory == null)
        {
          return (null);
        }
        
        IdeAction retVal = null;
        try
        {
          if ( factory.canCreateDBObject(db.getSchema(context.getSchemaName()), db, dbType) )
          {
            // ACTION_NEWOBJECT is one shared static action, so updateAction overwrites the context
            // it held from the previous call.
            retVal = DBViewControllerImpl.ACTION_NEWOBJECT;
            DBViewControllerImpl.updateAction( retVal, context, db, dbType, factory );
          }
        } 
        catch( DBException ex )
        {
          // A DBException while resolving the schema or checking permission is logged, and null is
          // returned.
          Logger.severe( DefaultCreateActionProvider.class, ex );
        }
        
        return (retVal);
    }
    
    @Override
    public IdeAction getNewAction(Element context)
    {        
        return (getDefaultNewAction(new DBObject( context )));
    }

    @Override
    public IdeAction getEditAction( Element context )
    {
        // Text-based database nodes other than XML schemas get the edit action as it stands,
        // without the values set in the branch below.
        if ( context instanceof TextNode && context instanceof DatabaseNode && 
                false == ((DatabaseNode)context).getObjectType().equals( "XML SCHEMA" ) )
        {
            return (DBViewControllerImpl.ACTION_EDITOBJECT);
        }
        else if ( context instanceof DatabaseNode )
        {
            DatabaseNode node = (DatabaseNode)context;
            
            final String connectionName = (String)node.getProperty( "ConnectionName" );
            final String objectType = (String)node.getProperty( "TYPE" );
            final Database db = DBViewControllerImpl.getDatabase( connectionName );
            if ( null != db && DBViewControllerImpl.canEditObject( node ))
            {
                IdeAction action = DBViewControllerImpl.ACTION_EDITOBJECT;
                
                // These values replace those set on the shared action for any earlier node.
                action.putValue( "DBObjectType", objectType );
                action.putValue( "Database", db );
                action.putValue( "URL", node.getURL() );
                
                return (action);
            }
        }
        
        return (null);
    }

}
// end of class DefaultCreateActionProvider
