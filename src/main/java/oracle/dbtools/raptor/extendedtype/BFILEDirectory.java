package oracle.dbtools.raptor.extendedtype;

/**
 * A server directory object (ALL_DIRECTORIES): owner, name and path. Directories are equal when
 * their names are.
 */
public class BFILEDirectory
{
  private final String m_owner;
  private final String m_name;
  private final String m_path;

  public BFILEDirectory(String owner, String name, String path)
  {
    m_owner = owner;
    m_name = name;
    m_path = path;
  }

  /**
   * A directory known by its name only.
   */
  public BFILEDirectory(String name)
  {
    this(null, name, null);
  }

  public String getOwner()
  {
    return m_owner;
  }

  public String getName()
  {
    return m_name;
  }

  public String getPath()
  {
    return m_path;
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BFILEDirectory && m_name != null && m_name.equals(((BFILEDirectory) other).m_name);
  }

  @Override
  public int hashCode()
  {
    return m_name != null ? m_name.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return m_name;
  }
}
