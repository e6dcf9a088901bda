// Stand-in for the IDE host API (not rebuilt here): a window layout of the main window.
package oracle.ide.layout;

public class Layout
{
}
