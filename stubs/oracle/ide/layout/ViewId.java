// Stand-in for the IDE host API (not rebuilt here): the id of a view: "type.name", with a display name.
package oracle.ide.layout;

public class ViewId
{
  private final String _id;
  private final String _name;

  public ViewId(String id)
  {
    this(id, null);
  }

  public ViewId(String id, String name)
  {
    _id = id;
    _name = name;
  }

  public String getId()
  {
    return _id;
  }

  public String getName()
  {
    return _name != null ? _name : _id;
  }

  /** The part before the first dot. */
  public String getType()
  {
    int dot = _id.indexOf('.');
    return dot < 0 ? _id : _id.substring(0, dot);
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof ViewId && ((ViewId) o)._id.equals(_id);
  }

  @Override
  public int hashCode()
  {
    return _id.hashCode();
  }

  @Override
  public String toString()
  {
    return _id;
  }
}
