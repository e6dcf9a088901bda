// Stand-in for the IDE host API (not rebuilt here): visits manifest elements.
package javax.ide.extension;

public abstract class ElementVisitor
{
  public static ClassLoader getClassLoader(ElementContext context)
  {
    ClassLoader cl = context != null ? context.getClassLoader() : null;
    return cl != null ? cl : ElementVisitor.class.getClassLoader();
  }
}
