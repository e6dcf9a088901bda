package oracle.dbtools.transfer;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.task.TransferTask;

/**
 * Makes the tasks that transfer files; the caller adds them to the task manager.
 */
public enum TransferManager
{
  INSTANCE;

  public TransferTask createTransferTask(String name, IRaptorTaskRunMode mode, FileSet files, Location destination, String destinationDir)
  {
    return new TransferTask(name, mode, files, destination, destinationDir);
  }
}
