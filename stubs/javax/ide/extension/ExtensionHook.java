// Stand-in for the IDE host API (not rebuilt here): the handler of one manifest hook element.
package javax.ide.extension;

public abstract class ExtensionHook extends ElementVisitor
{
}
