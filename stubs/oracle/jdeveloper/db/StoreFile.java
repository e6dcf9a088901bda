// Stand-in for the IDE host API (not rebuilt here): reads and writes a connection store file (JSON); secret values
// (passwords, and what the Oracle connection creator asks to encrypt) are kept encrypted under the store's key, or the user's local key.
package oracle.jdeveloper.db;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.jr.ob.JSON;

import oracle.jdeveloper.db.adapter.OracleConnectionCreator;
import oracle.jdevimpl.db.adapter.ValueCipher;

final class StoreFile
{
  private final File _file;
  private final String _key;

  StoreFile(File file, String key)
  {
    _file = file;
    _key = key;
  }

  static File settingsDir()
  {
    return new File(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"));
  }

  private static boolean isSecret(String key)
  {
    return OracleConnectionCreator.getCreator().shouldEncrypt(key);
  }

  /** The connections in file order; an absent or empty file holds none. A secret written under another key is left out. */
  Map<String, Properties> read() throws ConnectionException
  {
    Map<String, Properties> conns = new LinkedHashMap<>();
    if (!_file.isFile() || _file.length() == 0)
    {
      return conns;
    }
    try
    {
      Map<String, Object> doc = JSON.std.mapFrom(_file);
      ValueCipher cipher = new ValueCipher(_key, Base64.getDecoder().decode((String) doc.get("salt")));
      for (Object o : (List<?>) doc.get("connections"))
      {
        Map<?, ?> entry = (Map<?, ?>) o;
        Properties p = new Properties();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) entry.get("properties")).entrySet())
        {
          String k = String.valueOf(e.getKey());
          String v = String.valueOf(e.getValue());
          if (isSecret(k))
          {
            v = cipher.decrypt(v);
          }
          if (v != null)
          {
            p.setProperty(k, v);
          }
        }
        conns.put((String) entry.get("name"), p);
      }
      return conns;
    }
    catch (IOException | RuntimeException e)
    {
      throw new ConnectionException(_file + ": " + e.getLocalizedMessage(), e);
    }
  }

  /** Writes the connections; a password is left out when its connection says SavePassword=false. */
  void write(Map<String, Properties> conns) throws ConnectionException
  {
    byte[] salt = ValueCipher.newSalt();
    ValueCipher cipher = new ValueCipher(_key, salt);
    List<Object> list = new ArrayList<>();
    for (Map.Entry<String, Properties> c : conns.entrySet())
    {
      Properties p = c.getValue();
      boolean savePassword = !"false".equalsIgnoreCase(p.getProperty("SavePassword"));
      Map<String, String> props = new LinkedHashMap<>();
      for (String k : p.stringPropertyNames())
      {
        String v = p.getProperty(k);
        if (isSecret(k))
        {
          if (!savePassword && k.toLowerCase().contains("password"))
          {
            continue;
          }
          v = cipher.encrypt(v);
        }
        props.put(k, v);
      }
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put("name", c.getKey());
      entry.put("properties", props);
      list.add(entry);
    }
    Map<String, Object> doc = new LinkedHashMap<>();
    doc.put("salt", Base64.getEncoder().encodeToString(salt));
    doc.put("connections", list);
    try
    {
      if (_file.getParentFile() != null)
      {
        _file.getParentFile().mkdirs();
      }
      JSON.std.with(JSON.Feature.PRETTY_PRINT_OUTPUT).write(doc, _file);
    }
    catch (IOException e)
    {
      throw new ConnectionException(_file + ": " + e.getLocalizedMessage(), e);
    }
  }
}
