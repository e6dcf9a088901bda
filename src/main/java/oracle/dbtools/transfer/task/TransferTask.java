/*
 * Runs as a background task that copies each path of a file set into a destination location. It
 * connects the source and then the destination before the first file, and it disconnects both
 * afterwards whether or not the copy succeeded. One byte counter is shared across all copies, so
 * getBytesTransferred and toString report the running total for the whole task.
 */
package oracle.dbtools.transfer.task;

import java.io.InputStream;
import java.nio.file.Paths;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;

/**
 * Copies the files of a file set into a directory of a destination, one by one, connecting both
 * locations first.
 */
public class TransferTask extends RaptorTask<Void>
{
  private final FileSet _files;
  private final Location _destination;
  private final String _destinationDir;
  private final SimpleByteProgressMonitor _monitor = new SimpleByteProgressMonitor();

  public TransferTask(String name, IRaptorTaskRunMode mode, FileSet files, Location destination, String destinationDir)
  {
    super(name, true, mode);
    _files = files;
    _destination = destination;
    _destinationDir = destinationDir;
  }

  public long getBytesTransferred()
  {
    return _monitor.getBytes();
  }

  @Override
  protected Void doWork() throws TaskException
  {
    try
    {
      _files.getLocation().connect();
      _destination.connect();
      for (String path : _files.getPaths())
      {
        checkCanProceed();
        // Only the file name is kept: "/data/in/a.csv" with the destination dir "out" becomes
        // "out/a.csv", or just "a.csv" when there is no dir. Files with the same name from
        // different folders therefore map to the same target.
        String name = Paths.get(path).getFileName().toString();
        String target = _destinationDir == null || _destinationDir.length() == 0 ? name : _destinationDir + "/" + name; //$NON-NLS-1$
        setMessage(target);
        // Offset 0 and length 0 ask for the whole file; the stream is closed after each copy, even
        // one that fails.
        try (InputStream in = _files.getLocation().asInputStream(Paths.get(path), 0, 0))
        {
          _destination.copy(in, target, _monitor);
        }
      }
      return null;
    }
    catch (Exception e)
    {
      throw new TaskException(e);
    }
    finally
    {
      // Each disconnect has its own try, so a failure while closing the source still lets the
      // destination disconnect.
      try
      {
        _files.getLocation().disconnect();
      }
      catch (Exception e)
      {
        // nothing more to do for this location
      }
      try
      {
        _destination.disconnect();
      }
      catch (Exception e)
      {
        // nothing more to do for this location
      }
    }
  }

  @Override
  public String toString()
  {
    return getDescriptor().getName() + " (" + _monitor.getBytes() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
