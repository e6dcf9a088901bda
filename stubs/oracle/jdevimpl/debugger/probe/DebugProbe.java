// Stand-in for the IDE host (not rebuilt here): a debug session through the database's probe interface, attached to a waiting session.
package oracle.jdevimpl.debugger.probe;

import oracle.javatools.db.Database;
import oracle.jdevimpl.debugger.support.DebugVirtualMachine;

public class DebugProbe implements DebugVirtualMachine
{
  private final Database _database;
  private final int _port;
  private final int _processId;
  private final String _waitingSid;

  public DebugProbe(Database database, int port, int processId, String waitingSid)
  {
    _database = database;
    _port = port;
    _processId = processId;
    _waitingSid = waitingSid;
  }




}
