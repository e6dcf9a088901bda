// Stand-in for the IDE host API (not rebuilt here): a settings structure kept in an XML file of the user's settings folder.
package oracle.ide.config;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFactory;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

class SettingsFile implements PropertyStorage
{
  private static final String NS = "http://xmlns.oracle.com/ide/settings";

  private final HashStructure _hash = HashStructure.newInstance();
  private final URL _url;

  SettingsFile(File file)
  {
    _url = URLFactory.newFileURL(file);
    if (file.isFile())
    {
      try
      {
        new HashStructureIO(NS, "settings").open(_url, _hash);
      }
      catch (IOException e)
      {
        Logger.getLogger(SettingsFile.class.getName()).log(Level.WARNING, "cannot read " + file, e);
      }
    }
    _hash.markDirty(false);
  }

  public HashStructure getProperties()
  {
    return _hash;
  }

  /** Writes the file when something changed since the last save. */
  public synchronized void save()
  {
    if (!_hash.isDirty())
    {
      return;
    }
    try
    {
      new HashStructureIO(NS, "settings").save(_url, _hash);
      _hash.markDirty(false);
    }
    catch (IOException e)
    {
      Logger.getLogger(SettingsFile.class.getName()).log(Level.WARNING, "cannot write " + _url, e);
    }
  }
}
