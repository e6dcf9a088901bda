// Stand-in for the IDE host (not rebuilt here): reads passwords of older connection exports.
package oracle.jdevimpl.db.adapter;

public class LegacyWorker
{
}
