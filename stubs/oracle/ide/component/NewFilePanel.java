// Stand-in for the IDE host API (not rebuilt here): the panel of a "new file" dialog: file name and folder.
package oracle.ide.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public class NewFilePanel extends JPanel
{
  private final JTextField _name = new JTextField(30);
  private final JTextField _dir = new JTextField(30);
  private String _extension;
  private boolean _enforceExtension = true;

  public NewFilePanel()
  {
    super(new GridBagLayout());
    JButton browse = new JButton("Browse...");
    browse.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(_dir.getText());
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        _dir.setText(chooser.getSelectedFile().getPath());
      }
    });
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    add(new JLabel("File Name:"), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    add(_name, c);
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    add(new JLabel("Directory:"), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    add(_dir, c);
    c.gridx = 2;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    add(browse, c);
  }

  public void setFileName(String name)
  {
    _name.setText(name);
  }

  public void setDirectoryURL(URL dir)
  {
    _dir.setText(dir != null ? URLFileSystem.getPlatformPathName(dir) : "");
  }

  public void setFileExtension(String extension)
  {
    _extension = extension;
  }

  public void setEnforceFileExtension(boolean enforce)
  {
    _enforceExtension = enforce;
  }

  /** The file type's label (shown nowhere in this plain panel). */
  public void setFileType(String type)
  {
  }

  /** Name completion is not offered by this plain panel. */
  public void setSupportsAutoFill(boolean autoFill)
  {
  }

  /** Choosing a file that is already open is always allowed here. */
  public void setCanOverwriteOpenNodes(boolean canOverwrite)
  {
  }

  /** The chosen file; the extension is added when it must be and is missing. */
  public URL getFileURL()
  {
    String name = _name.getText().trim();
    if (_extension != null && (_enforceExtension || name.indexOf('.') < 0) && !name.endsWith("." + _extension))
    {
      name = name + "." + _extension;
    }
    return URLFactory.newFileURL(new File(_dir.getText().trim(), name));
  }
}
