// Stand-in for the maker's Java compiler interfaces (not used here): a unit of compiled source that carries named properties.
package oracle.ojc.interfaces;

public interface Storage
{
  Object getProperty(String key);

  void setProperty(String key, Object value);
}
