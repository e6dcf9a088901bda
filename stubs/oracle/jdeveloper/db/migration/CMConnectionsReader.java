// Stand-in for the IDE host (not rebuilt here): reads older connection exports.
package oracle.jdeveloper.db.migration;

public class CMConnectionsReader
{
}
