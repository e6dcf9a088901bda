package oracle.dbtools.raptor.mimeeditor;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.ExternalEditorConfig;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.extendedtype.ExtendedType;

/**
 * Opens a file, or the data of a large value, in an external application: the command that the
 * "External Editors" preference gives for the file's extension, else the desktop's application
 * for it. It waits until the user is done and tells whether the file was changed.
 */
public class ExternalBlobEditor
{
  private File m_file;
  private long m_stamp;
  private boolean m_modified;
  private ExtendedType m_extendedType;

  public void setAbsolutePathFileName(File file)
  {
    m_file = file;
  }

  /**
   * @return whether the file changed while it was open in the editor
   */
  public boolean isFileModified()
  {
    return m_modified;
  }

  /**
   * @return the edited value: the value handed in, now loading from the edited file; null when
   *         it was not changed
   */
  public ExtendedType getExtendedType()
  {
    return m_modified ? m_extendedType : null;
  }

  /**
   * Opens the file in its editor.
   *
   * @param wait whether to wait until the user is done with it
   */
  public void executeExternalEditor(boolean wait) throws IOException, InterruptedException
  {
    m_stamp = m_file.lastModified();
    String name = m_file.getName();
    int dot = name.lastIndexOf('.');
    String command = dot >= 0 ? ExternalEditorConfig.getInstance().getCommandLine(name.substring(dot + 1)) : null;
    if (command != null && command.trim().length() > 0)
    {
      List<String> cmd = new ArrayList<String>();
      for (String part : command.trim().split("\\s+"))
      {
        cmd.add(part);
      }
      cmd.add(m_file.getAbsolutePath());
      Process process = new ProcessBuilder(cmd).inheritIO().start();
      if (wait)
      {
        process.waitFor();
      }
    }
    else
    {
      Desktop.getDesktop().open(m_file);
      if (wait)
      {
        waitForUser();
      }
    }
    m_modified = m_file.lastModified() != m_stamp;
  }

  /**
   * Writes the data to a temporary file, opens it and waits.
   *
   * @return the file, or null when there is no data
   */
  public URL displayBlobEditor(InputStream in) throws IOException, InterruptedException
  {
    if (in == null)
    {
      return null;
    }
    m_file = writeTemporaryFile(in);
    executeExternalEditor(true);
    return m_file.toURI().toURL();
  }

  /**
   * Opens the saved data of the value in the background; when the user is done, the listener hears
   * that the task finished, and getExtendedType gives the edited value.
   */
  public void startExternalBlobEditor(final ExtendedType extendedType, RaptorTaskAdapter listener)
  {
    m_extendedType = extendedType;
    RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("ExternalBlobEditor.0"), true, IRaptorTaskRunMode.TASKVIEWER)
    {
      @Override
      protected Void doWork() throws TaskException
      {
        try
        {
          URL url = displayBlobEditor(extendedType.getBinaryStream(true));
          if (url != null && m_modified)
          {
            extendedType.setLoadFromURL(url);
          }
        }
        catch (Exception e)
        {
          throw new TaskException(e);
        }
        return null;
      }
    };
    if (listener != null)
    {
      task.getDescriptor().addListener(listener);
    }
    RaptorTaskManager.getInstance().addTask(task);
  }

  private static File writeTemporaryFile(InputStream in) throws IOException
  {
    byte[] head = new byte[8];
    java.io.PushbackInputStream data = new java.io.PushbackInputStream(in, head.length);
    int n = Math.max(data.read(head), 0);
    data.unread(head, 0, n);
    File file = File.createTempFile("blob", "." + guessExtension(head, n));
    file.deleteOnExit();
    try (OutputStream out = new FileOutputStream(file))
    {
      byte[] buffer = new byte[8192];
      int r;
      while ((r = data.read(buffer)) > 0)
      {
        out.write(buffer, 0, r);
      }
    }
    finally
    {
      data.close();
    }
    return file;
  }

  /**
   * Tells the kind of data from its first bytes.
   */
  private static String guessExtension(byte[] b, int n)
  {
    if (n >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
    {
      return "png";
    }
    if (n >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff)
    {
      return "jpg";
    }
    if (n >= 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
    {
      return "gif";
    }
    if (n >= 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F')
    {
      return "pdf";
    }
    if (n >= 2 && b[0] == 'P' && b[1] == 'K')
    {
      return "zip";
    }
    if (n >= 1 && b[0] == '<')
    {
      return "xml";
    }
    for (int i = 0; i < n; i++)
    {
      if (b[i] < 0x09 && b[i] >= 0)
      {
        return "bin";
      }
    }
    return "txt";
  }

  private static void waitForUser() throws InterruptedException
  {
    final String message = Messages.getString("ExternalBlobEditor.1");
    try
    {
      if (SwingUtilities.isEventDispatchThread())
      {
        JOptionPane.showMessageDialog(null, message);
      }
      else
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            JOptionPane.showMessageDialog(null, message);
          }
        });
      }
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      throw new IllegalStateException(e.getCause());
    }
  }
}
