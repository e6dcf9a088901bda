/*
 * Base for navigator folders backed by a typed model instance. The connection name is parsed from
 * the folder URL and cached. Most properties, the descriptor and the icon come from the instance.
 * getProperty answers the connection-name key itself and passes any other key on.
 * getProviderIdentifier and getStoreName both go through getProperty, so subclass overrides of
 * getProperty shape them too. Observer calls are forwarded to a private IdeSubject.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * Abstract class to provide convenience methods.
 */
abstract class AbstractDatabaseFolder<T extends DBItemInstance> extends DefaultFolder 
                                                     implements DatabaseElement, Subject
{
  private String m_cName; 
  private URL                m_url;
  /** A proxy IdeSubject instead of true extension to Subject */
  private Subject            m_subjectProxy    = new IdeSubject();
  /**
   * Set once at construction; property writes, all non-connection property reads, the descriptor
   * and the icon go through it.
   */
  private T                   m_inst;
  
  protected AbstractDatabaseFolder( URL url, T instance )
  {
    // setURL runs before m_inst is assigned, so an override of setURL, such as CatalogFolder's,
    // must not touch the instance; a subclass field set there keeps its value only if that field
    // has no initializer.
    setURL( url );
    
    m_inst = instance;
  }
  
  public abstract String   getShortLabel();
  
  protected final T  getInstance()
  {
    return m_inst;
  }
  
  /**
   * Shortcut method to delegate item.
   */
  protected final DatabaseItem  getDescriptor()
  {
    return m_inst.getDescriptor();
  }
  
  public final void setProperty( String name, Object value )
  {
    m_inst.setProperty( name, value );
  }
  
  public Object getProperty( String name )
  {
    Object result = null;
    
    if (CONNECTION_NAME_KEY.equals( name ))  
    {  
      result = m_cName;
    }
    else
    {
      result = m_inst.getProperty( name );    
    }
    
    return result;    
  }
  public final URL getURL()
  {
    return m_url;
  }
  
  public void setURL( URL url )
  {
	// The connection name is parsed here on each URL change, so reading its property needs no
	// reparsing.
	m_cName = DBURLFormatHelper.getConnectionName(url);
    m_url = url;
  }
  
  public Icon getIcon()
  {
    return m_inst.getDescriptor().getIcon();
  }
  public final Object getProviderIdentifier()
  {
    return getProperty( DatabaseElement.CONNECTION_NAME_KEY );
  }
  
  public String getSchemaName()
  {
    return null;
  }
  
  public final String getStoreName()
  {
    return Connections.getStoreName( (String)getProperty( DatabaseElement.CONNECTION_NAME_KEY ));
  }
  
  public final void attach( Observer observer )
  {
    m_subjectProxy.attach( observer );
  }

  public final void detach( Observer observer )
  {
    m_subjectProxy.detach( observer );
  }

  public final void notifyObservers( Object observer, UpdateMessage message )
  {
    m_subjectProxy.notifyObservers( observer, message );
  }
}
