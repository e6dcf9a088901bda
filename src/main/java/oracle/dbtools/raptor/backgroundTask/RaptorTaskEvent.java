package oracle.dbtools.raptor.backgroundTask;

import java.util.EventObject;

/**
 * A change of state of a background task; a failed task carries its error.
 */
public class RaptorTaskEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private Throwable m_throwable;

  public RaptorTaskEvent(RaptorTaskDescriptor descriptor, Throwable throwable)
  {
    super(descriptor);
    m_throwable = throwable;
  }

  public RaptorTaskDescriptor getTaskDescriptor()
  {
    return (RaptorTaskDescriptor) getSource();
  }

  public Throwable getThrowable()
  {
    return m_throwable;
  }

  public void setThrowable(Throwable throwable)
  {
    m_throwable = throwable;
  }
}
