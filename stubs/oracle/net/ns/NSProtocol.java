// Stand-in for the maker's network layer (not used here).
package oracle.net.ns;

public class NSProtocol
{
}
