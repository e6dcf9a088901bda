// Stand-in for the maker's network layer (not used here): the protocol object of a network session; this stand-in opens none.
package oracle.net.ns;

public class NSProtocol
{
}
