// Stand-in for the IDE host (not rebuilt here): reads connection exports.
package oracle.jdeveloper.db.migration;

public class ConnectionsReader
{
}
