// Stand-in for the IDE host API (not rebuilt here): names base, base1, base2, … with an optional extension.
package oracle.ide.net;

public class DefaultNameGenerator
{
  private final String _base;
  private final String _extension;
  private int _next;

  public DefaultNameGenerator(String base, String extension)
  {
    this(base, extension, 1);
  }

  /** A negative start first offers the base name without a number. */
  public DefaultNameGenerator(String base, String extension, int start)
  {
    _base = base;
    _extension = extension;
    _next = start;
  }

  public synchronized String nextName()
  {
    String name = _next < 0 ? _base : _base + _next;
    _next = _next < 0 ? 1 : _next + 1;
    return _extension != null && !_extension.isEmpty() ? name + "." + _extension : name;
  }
}
