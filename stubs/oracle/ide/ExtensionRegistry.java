// Stand-in for the IDE host API (not rebuilt here): the host's registry of manifest hooks and extensions.
package oracle.ide;

public class ExtensionRegistry extends javax.ide.extension.ExtensionRegistry
{
  private static final ExtensionRegistry s_registry = new ExtensionRegistry();

  static
  {
    setExtensionRegistry(s_registry);
  }

  protected ExtensionRegistry()
  {
  }

  public static ExtensionRegistry getExtensionRegistry()
  {
    return s_registry;
  }

  /** The extension of that id: here every extension is this program, so the id itself. */
  public String findExtension(String id)
  {
    return id;
  }

  /** Everything is loaded at start; nothing more to do. */
  public void fullyLoadExtension(String extension)
  {
  }

  /** Every extension is loaded by the program's own class loader. */
  public ClassLoader getClassLoader(String id)
  {
    return ExtensionRegistry.class.getClassLoader();
  }
}
