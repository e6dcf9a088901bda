/*
 * Represents one saved database connection as a navigator node whose URL encodes its qualified
 * connection name. Every lookup derives that name from the URL and hands opening, closing,
 * connection info, display names and colour to the shared Connections registry. The icon is cached
 * against the connection's "RaptorConnectionType" property. Tooltips are built as HTML from
 * connection properties plus the last ping result. Ping time is kept in _lastPing, written by
 * refreshPingTime or setPingTime and read when the tooltip is formatted, where -1 means no ping
 * has been recorded and no time is shown.
 */
package oracle.dbtools.raptor.navigator.db;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.ColoredDisplayable;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TNSPing;
import oracle.ide.model.Attributes;
import oracle.ide.model.ElementAttributes;
import oracle.javatools.db.DBException;

/**
 * An individual connection to Oracle Database.
 *
 **/

public final class DatabaseConnection extends AbstractConnectionNode
  implements IConnectionNode<Connection>, ColoredDisplayable {
 
  public static final String REMOTE_DEBUG_NAME = "Remote Debug";
  /**
   * Connection-info property key; when present, its text replaces the ping time line in the
   * tooltip.
   */
  public static final String LAST_PING_ERROR = "Last_ping_error";

  /**
   * Connection type that the cached m_icon was loaded for, compared with the current property
   * value to detect a type change.
   */
  private String m_type;
  private Icon m_icon;
  
  public static DatabaseConnection findConnectionNode(URL url )
  {
    // The cast succeeds only when the node registered for this URL is a DatabaseConnection.
    return (DatabaseConnection) findConnectionNodeImpl( url );
  }
  
  public static DatabaseConnection findOrCreateConnectionNode(URL url )
  {
    return
      findOrCreateConnectionNodeImpl( url, DatabaseConnection.class );
  }
  
  DatabaseConnection()
  {
    // Clearing first drops any default attributes, so the node ends up with exactly CLOSEABLE and
    // NAVIGABLE.
    Attributes attr = getAttributes();
    attr.clear();
    attr.set( ElementAttributes.CLOSEABLE | ElementAttributes.NAVIGABLE );
  }

  DatabaseConnection(String connectionName)
  {
    this();
    // Builds the node URL under the "sqldev.nav" id, the same id the default type support and icon
    // lookup use; getQualifiedConnectionName later reads the name back out of this URL.
    setURL( DBURLFormatHelper.getURL( "sqldev.nav", connectionName ));
  }
  
  protected boolean closeConnectionImpl()
  {
    return Connections.getInstance().closeConnection( getQualifiedConnectionName() );
  }
  
  protected Connection openConnectionImpl() throws IOException
  {
    Connection con = null;
    try
    {
      con = Connections.getInstance().getConnection( getQualifiedConnectionName() );
      // A null connection is reported as a cancellation rather than returned, so callers get an
      // exception instead of a null.
      if( con == null )
        throw new WrappedException( new ConnectionCanceledException() );
      
      return con;
    }
    catch( DBException ex )
    {
      // Checked database errors and runtime failures alike are wrapped in WrappedException, so
      // callers see a single exception type from this method.
      throw new WrappedException(ex);
    }
    catch( RuntimeException ex )
    {
      throw new WrappedException(ex);
    }
  }
  
  public String getQualifiedConnectionName()
  {
    return DBURLFormatHelper.getConnectionName(getURL());
  }

  public String getConnectionName()
  {
    return Connections.getConnectionName( getQualifiedConnectionName() );
  }
  
  public String getStoreName()
  {
    return Connections.getStoreName( getQualifiedConnectionName() );
  }
  
  public String getShortLabel()
  {
    return getConnectionName();
  }
  
  @Override
  public Icon getIcon()
  {
	Properties info = Connections.getInstance().getConnectionInfo(getQualifiedConnectionName());
    // With no connection info the method returns null and leaves the cached type and icon
    // untouched.
    if (info == null)
    {
      return null;
    }
    String newType = info.getProperty("RaptorConnectionType");
    // Reloads when the type changed or no icon is cached. If the property is absent, m_type stays
    // null, so every call reloads and ends with the generic "DB" icon.
    if (m_type == null || !m_type.equals(newType) || m_icon == null)
    {
      m_icon = loadIcon(getQualifiedConnectionName());
      m_type = info.getProperty("RaptorConnectionType");
    }
    return m_icon;
  }

  public static Icon loadIcon(String qualifiedConnection)
  {
    String type = null;
	Properties info = Connections.getInstance().getConnectionInfo(qualifiedConnection);
    if (info != null)
    {
      type = info.getProperty("RaptorConnectionType");
    }
    return loadIconForType(type);
  }
  
  /**
   * A null type, a type unknown to the "sqldev.nav" navigator hook, or a known type without an
   * icon all fall back to the generic "DB" image.
   */
  public static Icon loadIconForType(String type)
  {
    Icon icon = null;
    if( type != null )
    {
      ConnectionType ctype = NavigatorHook.getHookInstance("sqldev.nav").getConnectionType( type );
      if( ctype != null )
      {
        icon = ctype.getIcon();
      }
    }
    if( null == icon )
    {
      icon = RaptorImagesArb.getIcon( "DB" );
    }
    return icon;
  }
  
  public String getToolTipText()
  {
	Properties info = Connections.getInstance().getConnectionInfo(getQualifiedConnectionName());
    // Read once, so the tooltip formats a single value of the volatile field even if a ping
    // updates it meanwhile.
    long ping = _lastPing;
    return formatTooltip(info, getShortLabel(), ping, isConnected());
  }
  
  /**
   * These overloads pass -1 (no ping line) and false (no connected banner) for the omitted
   * arguments.
   */
  public static String formatTooltip(Properties connInfoUnLocalized, String shortLabel) {
	  return formatTooltip(connInfoUnLocalized, shortLabel, -1, false);
  }
  public static String formatTooltip(Properties connInfoUnLocalized, String shortLabel, long ping) {
	  return formatTooltip(connInfoUnLocalized, shortLabel, ping, false);
  }
  public static String formatTooltip(Properties connInfoUnLocalized, String shortLabel, long ping, boolean isConnected)
  {
    // Don't pre-escape since the HTML parser will do that.
    Properties info = connInfoUnLocalized;
    StringBuilder sb = new StringBuilder();
    sb.append("<html>").append(shortLabel);
    try
    {
      if (info != null)
      {
        sb.append("<br/>");
        sb.append(formatDetailsForTooltip(info));
        
        String lastError = null;
        // A recorded ping error takes precedence, so the ping time is not shown even when ping is
        // not -1.
        if( (lastError = info.getProperty(DatabaseConnection.LAST_PING_ERROR)) != null )
        {
          sb.append("<br/>");
          sb.append(lastError);
        }
        else if (ping != -1)
        {
          sb.append("<br/>")
            .append(DatabaseNavigatorResources.format("PING_TIME", ping));
        }
      }
      // The connected banner is added even when info is null, directly after the label.
      if( isConnected )
      {
        // alter the tooltip if a connection is already open and active
        sb.append("<br/>").append("<b>").append(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECTED_MSG"))
          .append("</b>");
      }   
    }
    catch (Throwable t)
    {
    }
    // Reached even if building the body throws, because the catch above swallows every Throwable,
    // so the caller still gets a closed html string holding at least the label.
    sb.append("</html>");
    return sb.toString();
  }

  /**
   * Expects non-null info. Example: user "hr", hostname "dbhost", no port, serviceName "orcl"
   * gives "hr@//dbhost:1521/orcl". When both are set, sid wins over serviceName. Without a
   * hostname the customUrl branch is used instead.
   */
  public static StringBuilder formatDetailsForTooltip(Properties info)
  {
    StringBuilder sb = new StringBuilder();
    String user = info.getProperty("user");
    sb.append((user != null? user : "")).append('@');
    String host = info.getProperty("hostname");
    if (host != null)
    {
      String port = info.getProperty("port");
      String sid = info.getProperty("sid");
      String serviceName = info.getProperty("serviceName");
      String sidSvc = (sid != null? sid : serviceName);
      sb.append(MessageFormat.format("//{0}:{1}/{2}",
                                    host, port != null? port : "1521",
                                    sidSvc));
    }
    else
    {
      String customUrl = info.getProperty("customUrl");
      if (customUrl != null)
      {
        // Keeps only the text after the last '@', so "jdbc:oracle:thin:@//h:1522/svc" gives
        // "//h:1522/svc"; with no '@', lastIndexOf returns -1 and the whole URL is kept.
        int atIndex = customUrl.lastIndexOf('@');
        sb.append(customUrl.substring(atIndex +1));
      }
    }
    return sb;
  }
  
  public String getLongLabel()
  {
    return Connections.getDisplayName( getQualifiedConnectionName() );
  }
 
  /**
   * Gets the connection through the registry and returns the product name plus "major.minor", e.g.
   * product "P" with version 19.0 gives "P 19.0". Any failure, including a null connection,
   * returns null.
   */
  public String getMetaData( String attribute )
  {
    try
    {
      java.sql.Connection con = null;
      con = Connections.getInstance().getConnection( getQualifiedConnectionName() );
      DatabaseMetaData dmd = con.getMetaData();
      StringBuffer sb = new StringBuffer();
      sb.append( dmd.getDatabaseProductName() );
      sb.append(" ");
      sb.append( dmd.getDatabaseMajorVersion() );
      sb.append( "." );
      sb.append( dmd.getDatabaseMinorVersion() );
      return sb.toString();
    }
    catch (Exception e) { return null; }
  }

  public synchronized void refreshPingTime()
  {
    Properties props = Connections.getInstance().getConnectionInfo( getQualifiedConnectionName() );
    // Stores whatever TNSPing.ping returns for the current connection info; getToolTipText then
    // shows it unless it is -1.
    _lastPing = TNSPing.ping( props );
  }
  
  /**
   * -1 means never pinged. The synchronized accessors read and write it under the instance lock,
   * and it is volatile so that unlocked readers see the latest whole value.
   */
  private volatile long _lastPing = -1;
  public synchronized long getPingTime() { return _lastPing; }
  public synchronized void setPingTime( long ping ) { _lastPing = ping; }

  @Override
  public Color getColor()
  {
    return Connections.getInstance().getConnectionColor( getQualifiedConnectionName() );
  }
}
// end of class DatabaseConnection
