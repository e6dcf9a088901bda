// Stand-in for the IDE host (not rebuilt here): tells the format of a connection export.
package oracle.jdeveloper.db.migration;

public class ConnectionsInfo
{
}
