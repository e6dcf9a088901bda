/*
 * Public face of a connection type whose getters all read from a ConnectionTypeDetails supplied
 * through setDetails. Every delegating getter dereferences that object without a null check, so
 * setDetails must run before any getter is called.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

public class ConnectionType {
  private ConnectionTypeDetails m_impl;

  protected ConnectionType() {}

  protected void setDetails(ConnectionTypeDetails details) {
    m_impl = details;
  }

  public String getType() {
    return m_impl.getType();
  }

  public boolean isOtherSchemasSupported() {
    return m_impl.isOtherSchemasSupported();
  }

  public boolean isSchedulerSupported() {
    return m_impl.isSchedulerSupported();
  }

  public String getProviderClass() {
    return m_impl.getProviderClass();
  }

  public boolean isShowAllSchemasAtTopLevel() {
    return m_impl.isShowAllSchemasAtTopLevel();
  }

  public boolean isSupportsCatalog() {
    return m_impl.isSupportsCatalog();
  }

  public boolean isRowIdSupported() {
    return m_impl.isRowIdSupported();
  }

  public Icon getIcon() {
    return m_impl.getIcon();
  }

  public ConnectionTypeDetails getImpl() {
    return m_impl;
  }

  public ClassLoader getClassLoader() {
    // Uses the loader of the runtime class, so a subclass loaded by a separate loader reports that
    // loader rather than this package's.
    return getClass().getClassLoader();
  }
}
