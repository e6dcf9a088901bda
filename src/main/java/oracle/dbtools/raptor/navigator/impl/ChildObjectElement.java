/*
 * Navigator element for one child of a database object, wrapping a DBChildInstance that holds its
 * properties. The short label is parsed from the URL. The long label and tooltip come from
 * instance properties, with fallbacks. The icon is picked in three tiers. Observers are kept in an
 * IdeSubject created on the first attach.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.xml.AbstractChildInstance;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Locatable;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.buffer.OffsetMark;

/**
 * DatabaseElement implementation which reuses an item descriptor for shared
 * values like icons.
 */
public class ChildObjectElement extends DefaultElement implements Locatable, Subject
{
  private URL                        m_url;
  private DBChildInstance        m_impl;
  private IdeSubject                      m_proxy;
  
  public ChildObjectElement( URL url, DBChildInstance instance )
  {
    setURL( url );
    m_impl = instance;
  }

  public OffsetMark getOffsetMark() {
	// Only an AbstractChildInstance carries an offset mark; any other instance yields null.
	if (m_impl instanceof AbstractChildInstance){
		return ((AbstractChildInstance) m_impl).offsetMark;
	}
	return null;
  }
  
  
  @Override
  public URL getURL()
  {
    return m_url;
  }
  
  @Override
  public void setURL( URL url )
  {
    m_url = url;
  }

  @Override
  public String getShortLabel()
  {
	  return DBURLFormatHelper.getChildName(m_url);
  }
  
  @Override
  public String getLongLabel()
  {
    String longName = (String)m_impl.getProperty( "LONG_LABEL" );
    
    // Falls back to DefaultElement's long label when the LONG_LABEL property is missing or empty.
    if (longName == null || "".equals( longName ))
    {
      longName = super.getLongLabel();
    }
    
    return longName;
  }
  
  public String getToolTipText() {
		String tip = (String )m_impl.getProperty( DatabaseElement.TOOLTIP );
		if (tip == null || "".equals(tip)){
			// Falls back to the superclass long label rather than this class's getLongLabel, so
			// the LONG_LABEL property never becomes the tooltip.
			tip = super.getLongLabel();
		}
		return tip;
	}
  
  
  /* (non-Javadoc)
   * @see oracle.ide.model.Element#getIcon()
   */
  @Override
  public Icon getIcon()
  {
    //look up synchronously
    Icon result = null;
    
    // First tier: the connection type's extension may supply an icon for this instance. The second
    // tier uses the member type and visibility. The descriptor icon is the last resort.
    ConnectionTypeDetails extension = m_impl.getObjectFactory().getConnectionTypeDescriptor().getImpl();
    if (extension != null)
    {
      result = extension.getIcon( m_impl );
    }
    if (result == null) {
    	// fall back to the member type icon
    	String mt = (String) m_impl.getProperty( DatabaseElement.MEMBER_TYPE_KEY );
    	boolean isPrivate = false;
        try {
    		// A missing property throws NullPointerException on unboxing, and a non-Boolean value
    		// throws ClassCastException; both are caught here, leaving isPrivate false.
    		isPrivate = (Boolean) m_impl.getProperty( DatabaseElement.MEMBER_PRIVATE_VISIBILITY_KEY );
    	} catch (Exception e) {};
    	result = Member.getIcon(mt, isPrivate);
	}
    
    if (result == null)
    {
      result = m_impl.getDescriptor().getIcon();
    }
    
    return result;
  }
  
  public Object getProperty( String name )
  {
    return m_impl.getProperty( name );
  }
  
  public void setProperty( String name, Object value )
  {
    m_impl.setProperty( name, value );
  }

  public void attach(Observer observer) {
	  // The subject is created lazily, so detach and notifyObservers do nothing until the first
	  // attach.
	  if (m_proxy == null) {
		  m_proxy = new IdeSubject();
	  }
	  m_proxy.attach(observer);
  }

  public void detach(Observer observer) {
	  if (m_proxy != null) {
		  m_proxy.detach(observer);
	  }
  }

  public void notifyObservers(Object observer, UpdateMessage message) {
	  if (m_proxy != null) {
		  m_proxy.notifyObservers(observer, message);
	  }
  }
  
}
