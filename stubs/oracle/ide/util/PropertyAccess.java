// Stand-in for the IDE host API (not rebuilt here): where a view keeps its layout properties.
package oracle.ide.util;

public interface PropertyAccess
{
}
