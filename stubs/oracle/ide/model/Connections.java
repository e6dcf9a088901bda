// Stand-in for the IDE host API (not rebuilt here): the root container of a kind of connections.
package oracle.ide.model;

public class Connections extends DefaultContainer
{
}
