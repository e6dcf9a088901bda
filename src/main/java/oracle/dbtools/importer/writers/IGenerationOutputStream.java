package oracle.dbtools.importer.writers;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * Where generated scripts and data go: one file, a file per object or type, a zip or a string.
 * startPreamble opens it; each object is started with startObject and its text written with
 * println; finished() closes it (and writes the controlling script, where there is one).
 */
public interface IGenerationOutputStream
{
  void setControllingFileHeader(String header);

  void startPreamble(String controllingScriptName) throws FileNotFoundException, UnsupportedEncodingException;

  void endPreamble();

  void startObject(String name, String objectType);

  /**
   * @param type the kind of script that goes with the object (e.g. INITIAL, BEFORE_CREATE)
   * @param filePath the script's file
   */
  void startObject(String name, String objectType, String type, String filePath);

  void endObject();

  void println(String text);

  void writeScript(String name, String type, String filePath);

  void writeFileEntry(String filePath, String entryName);

  void writeFileEntry(URL url);

  void finished();

  void close();
}
