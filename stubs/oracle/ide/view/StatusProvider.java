// Stand-in for the IDE host API (not rebuilt here): a view that offers a status text.
package oracle.ide.view;

public interface StatusProvider
{
}
