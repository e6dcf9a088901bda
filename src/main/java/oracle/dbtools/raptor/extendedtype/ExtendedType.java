package oracle.dbtools.raptor.extendedtype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * A grid cell value too large or too special to edit in place (BLOB, BFILE, XMLType). It keeps
 * the value read from the database ("saved" data) and what the user chose instead: a file to load
 * ("local" data) or NULL. The grid writes the change back with saveToDb after the row itself.
 */
public interface ExtendedType
{
  /**
   * @return the file the new value is loaded from, or null
   */
  URL getLoadFromURL();

  void setLoadFromURL(URL url);

  /**
   * @return whether the value is to become NULL
   */
  boolean isSetNULL();

  void setNULL(boolean setNull);

  /**
   * @param savedData true for the value read from the database, false for the file to load
   * @return the bytes, or null when there are none
   */
  InputStream getBinaryStream(boolean savedData) throws SQLException, IOException;

  /**
   * @return the text of the value in the given encoding, or null when there is none
   */
  Reader getReader(boolean savedData, String encoding) throws SQLException, IOException;

  /**
   * @return whether the size of the saved data is unknown, so a copy shows no progress amount
   */
  boolean isToDiskInDeterministic();

  /**
   * @param out where saveToDisk writes; null stops a running copy
   */
  void setToDiskStream(OutputStream out);

  /**
   * @param descriptor the task that reports the progress of saveToDisk, or null
   */
  void setToDiskTaskDescriptor(RaptorTaskDescriptor descriptor);

  /**
   * Copies the saved data to the stream set by setToDiskStream. With a connection, table, column
   * and ROWID, the value is read afresh from that row first.
   *
   * @param local true to copy the file to load instead of the saved data
   * @return whether everything was copied
   */
  boolean saveToDisk(Connection conn, String table, String column, String rowid, boolean local) throws SQLException, IOException;

  /**
   * Writes the new value (NULL or the loaded file) into the column of the row with the ROWID.
   *
   * @param rowscn the row's ORA_ROWSCN when it is checked, else ignored
   * @param log the statements run are added to it
   * @return false when the row was not written
   */
  boolean saveToDb(Connection conn, String table, String column, String rowid, String rowscn, boolean checkScn, List<String> log);

  /**
   * Makes the value independent of the row it came from, so that a duplicated row writes its own
   * copy of the data.
   */
  void duplicate() throws SQLException;
}
