/*
 * Holds the settings of one connection type, copied from a parsed ConnectionTypeElement by init
 * along with the NavigatorDescriptor that defined it. Most getters return those copied values. The
 * rest return fixed defaults that subclasses can override: no preferred fetch size, no autocommit,
 * not Oracle, an unordered weight and no sortable column types. The icon is looked up lazily from
 * its key through the descriptor. The static getTypeDetails reaches the details for a type and
 * connection through the ObjectFactory registry.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.Connection;

import javax.swing.Icon;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.filter.FilterDetails;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.xml.navigator.ConnectionTypeElement;
import oracle.dbtools.xml.navigator.IconElement;
import oracle.javatools.util.ModelUtil;

public class ConnectionTypeDetails {
  /**
   * Weight returned by the default getWeight for a type with no ordering preference.
   */
  public static final float UNORDERED = 100f;

  private String m_type;
  private boolean m_otherSchemasSupported;
  private boolean m_showAllSchemasAtTopLevel;
  private boolean m_supportsCatalogs;
  private String m_providerClass;
  private String m_panelClass;
  private boolean m_rowid;
  private String m_iconKey;
  private Icon m_icon;
  private NavigatorDescriptor m_desc;
  private String m_panelLabel;
  private Version m_minVer;
  private Version m_maxVer;

  protected ConnectionTypeDetails() {}

  /**
   * Must run before the getters are used; until then every field is null or false. The descriptor
   * is kept so getIcon can resolve the icon key later.
   */
  void init(ConnectionTypeElement element, NavigatorDescriptor descriptor) {
    m_desc = descriptor;
    m_type = element.getType();
    m_otherSchemasSupported = element.isOtherSchemasSupport();
    m_showAllSchemasAtTopLevel = element.isShowAllSchemas();
    m_supportsCatalogs = element.isSupportsCatalogs();
    m_providerClass = element.getProviderClass();
    m_rowid = element.isSupportsRowID();
    IconElement icon = element.getIcon();
    m_iconKey = icon != null ? icon.getKey() : null;
    m_panelClass = element.getPanelClass();
    m_panelLabel = element.getPanelLabel();
    m_minVer = element.getMinimumVersion();
    m_maxVer = element.getMaximumVersion();
  }

  /**
   * Returns null for a null or empty string, otherwise parses the string into a Version.
   */
  private static Version createVersion(String ver) {
    return ModelUtil.hasLength(ver) ? new Version(ver) : null;
  }

  public String getType() {
    return m_type;
  }

  public boolean isOtherSchemasSupported() {
    return m_otherSchemasSupported;
  }

  public boolean isSchedulerSupported() {
    return m_otherSchemasSupported;
  }

  public String getProviderClass() {
    return m_providerClass;
  }

  public boolean isShowAllSchemasAtTopLevel() {
    return m_showAllSchemasAtTopLevel;
  }

  public boolean isSupportsCatalog() {
    return m_supportsCatalogs;
  }

  public boolean isRowIdSupported() {
    return m_rowid;
  }

  public Icon getIcon() {
    // The result is cached only once the lookup returns non-null, so a failed lookup is retried on
    // the next call; with no icon key the result stays null.
    if (m_icon == null && this.m_iconKey != null) m_icon = XmlNavigatorUtils.getIcon(m_iconKey, m_desc);
    return m_icon;
  }

  public String getConnectionPanel() {
    return m_panelClass;
  }

  public String getConnectionPanelLabel() {
    return m_panelLabel;
  }

  public Integer getPreferredFetchSize() {
    return null;
  }

  public boolean isSupportsAutocommit() {
    return false;
  }

  public boolean isOracle() {
    return false;
  }

  public float getWeight() {
    return UNORDERED;
  }

  public FilterDetails getFilterDetails() {
    return new FilterDetails();
  }

  public Version getMinimumVersion() {
    return this.m_minVer;
  }

  public Version getMaximumVersion() {
    return this.m_maxVer;
  }

  public boolean isColumnTypeSortable(int type) {
    return false;
  }

  public DefaultNLSProvider getNLSProvider(Connection connection) {
    // Creates a new provider bound to the given connection on each call.
    return new DefaultNLSProvider(connection) {};
  }

  public static ConnectionTypeDetails getTypeDetails(String type, Connection con) {
    // Yields null when no factory matches the type and connection; otherwise the details behind
    // that factory's connection type descriptor.
    ConnectionTypeDetails deets = null;
    ObjectFactory factory = ObjectFactory.getFactory(type, con);
    if (factory != null) deets = factory.getConnectionTypeDescriptor().getImpl();
    return deets;
  }

  /**
   * Default gives no per-item icon.
   */
  public Icon getIcon(DBItemInstance item) {
    return null;
  }
}
