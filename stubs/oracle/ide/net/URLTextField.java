// Stand-in for the IDE host API (not rebuilt here): a text field holding a file or folder path; as the action
// listener of a Browse button it opens a file chooser. Text that fails isTextValid shows in red.
package oracle.ide.net;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class URLTextField extends JTextField implements ActionListener
{
  private boolean _validateExisting;
  private boolean _onlyDirectories;
  private String _dialogTitle;
  private int _dialogType = JFileChooser.OPEN_DIALOG;
  private URL _defaultChooserURL;
  private Color _normal;

  public URLTextField()
  {
    this(null, false, false);
  }

  public URLTextField(URL url, boolean validateExistingFile, boolean onlyDirectories)
  {
    _validateExisting = validateExistingFile;
    _onlyDirectories = onlyDirectories;
    _normal = getForeground();
    setURL(url);
    getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        check();
      }

      public void removeUpdate(DocumentEvent e)
      {
        check();
      }

      public void changedUpdate(DocumentEvent e)
      {
      }
    });
  }

  private void check()
  {
    setForeground(isTextValid() ? _normal : Color.RED);
  }

  /** Empty text, or (when checked) a path that exists and is a folder when only folders are wanted. */
  protected boolean isTextValid()
  {
    String t = getText().trim();
    if (t.isEmpty() || !_validateExisting)
    {
      return true;
    }
    File f = new File(t);
    return _onlyDirectories ? f.isDirectory() : f.exists();
  }

  /** The path as a file: URL, or null when empty. */
  public URL getURL()
  {
    String t = getText().trim();
    return t.isEmpty() ? null : _onlyDirectories ? URLFactory.newDirURL(t) : URLFactory.newFileURL(t);
  }

  public void setURL(URL url)
  {
    setText(url == null ? "" : URLFileSystem.getPlatformPathName(url));
  }

  public void setDialogTitle(String title)
  {
    _dialogTitle = title;
  }

  public void setDialogType(int type)
  {
    _dialogType = type;
  }

  public void setDirectoryOnly(boolean onlyDirectories)
  {
    _onlyDirectories = onlyDirectories;
  }

  public boolean isOnlyDirectories()
  {
    return _onlyDirectories;
  }

  public void setValidateExistingFile(boolean validate)
  {
    _validateExisting = validate;
  }

  public boolean isValidateExistingFile()
  {
    return _validateExisting;
  }

  public void setDefaultChooserURL(URL url)
  {
    _defaultChooserURL = url;
  }

  /** Browse: opens the chooser at the current path (else the default one) and takes the choice. */
  public void actionPerformed(ActionEvent e)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return;
    }
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(_dialogTitle);
    fc.setDialogType(_dialogType);
    fc.setFileSelectionMode(_onlyDirectories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    URL start = getURL() != null ? getURL() : _defaultChooserURL;
    File f = URLFileSystemHelper.toFile(start);
    if (f != null)
    {
      fc.setSelectedFile(f);
    }
    if (fc.showDialog(this, null) == JFileChooser.APPROVE_OPTION)
    {
      setText(fc.getSelectedFile().getPath());
    }
  }
}
