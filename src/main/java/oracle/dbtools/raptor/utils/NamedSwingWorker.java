package oracle.dbtools.raptor.utils;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a thread of its own (with the given name), then
 * {@link #finished()} on the event thread. {@link #get()} waits for the value.
 */
public abstract class NamedSwingWorker
{
  private final Thread m_thread;
  private Object m_value;
  private boolean m_done;

  public NamedSwingWorker(String name)
  {
    m_thread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        Object v = null;
        try
        {
          v = construct();
        }
        finally
        {
          synchronized (NamedSwingWorker.this)
          {
            m_value = v;
            m_done = true;
            NamedSwingWorker.this.notifyAll();
          }
          SwingUtilities.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              finished();
            }
          });
        }
      }
    }, name);
    m_thread.setDaemon(true);
  }

  /**
   * The work (on the worker's thread).
   */
  public abstract Object construct();

  /**
   * Called on the event thread after {@link #construct()} has returned. This one does nothing.
   */
  public void finished()
  {
  }

  public void start()
  {
    m_thread.start();
  }

  public void interrupt()
  {
    m_thread.interrupt();
  }

  /**
   * @return the value of {@link #construct()}, once it has returned
   */
  public synchronized Object get() throws InterruptedException
  {
    while (!m_done)
    {
      wait();
    }
    return m_value;
  }
}
