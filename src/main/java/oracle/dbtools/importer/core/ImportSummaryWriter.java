/*
 * Turns each set import property into one printable line. showConfig walks the keys and skips
 * unset ones, and text picks a rendering by the value's runtime type, checked in a fixed order,
 * with toString as the fallback. The connection key and connection objects go through
 * Connections.getDisplayName.
 */
package oracle.dbtools.importer.core;

import java.io.PrintWriter;
import java.util.Arrays;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Prints an import configuration (headless IMPORT -show): one "KEY: value" line per set
 * property, in ImportKeys order; a connection is named as the user named it.
 */
public class ImportSummaryWriter
{
  public static void showConfig(PrintWriter out, ImportProperties iProps)
  {
    for (ImportKeys key : ImportKeys.values())
    {
      Object value = iProps.get(key);
      if (value == null)
      {
        continue;
      }
      // CONNECTION_NAME is cast to String and goes straight to getDisplayName, bypassing text;
      // every other key's value is rendered by text.
      out.println(key + ": " + (key == ImportKeys.CONNECTION_NAME ? Connections.getDisplayName((String) value) : text(value, iProps))); //$NON-NLS-1$
    }
    // Flushes once, after all lines, so buffered output reaches the writer's target when the
    // method returns.
    out.flush();
  }

  private static String text(Object value, ImportProperties iProps)
  {
    // Only a BasicDBObject whose object type is CONNECTION prints as schema.connection; any other
    // BasicDBObject goes on to the later checks.
    if (value instanceof BasicDBObject && "CONNECTION".equals(((BasicDBObject) value).getObjectType())) //$NON-NLS-1$
    {
      BasicDBObject o = (BasicDBObject) value;
      return o.getSchemaName() + '.' + Connections.getDisplayName(o.getObjectName());
    }
    if (value instanceof LoadFile)
    {
      return ((LoadFile) value).getName();
    }
    if (value instanceof GenericTable)
    {
      // the table's owner is the schema of the object the import was started on
      Object started = iProps.get(ImportKeys.DBOBJECT);
      String name = ((GenericTable) value).getTable().getTablename();
      return started instanceof BasicDBObject ? ((BasicDBObject) started).getSchemaName() + '.' + name : name;
    }
    if (value instanceof ImportDataFormat)
    {
      ImportDataFormat f = (ImportDataFormat) value;
      return f.getFormat() + ", ENCODING " + f.getEncoding() + ", IS_HEADER " + f.isHeader() + ", SKIP_ROWS " + f.getSkipRows() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + ", DELIMITER '" + f.getDelimiter() + "', ENCLOSURE_LEFT '" + f.getEnclosureLeft() + "', ENCLOSURE_RIGHT '" + f.getEnclosureRight() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "', IS_ENCLOSURE_RIGHT_DOUBLE " + f.isEnclosureRightDouble() + ", RECORD_TERMINATOR " + f.getRecordTerminator(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    // Column[] must be tested before Object[], since a Column[] is also an Object[] and would
    // otherwise print through Arrays.toString. For example, columns ID NUMBER and NAME VARCHAR2
    // print as "ID NUMBER, NAME VARCHAR2".
    if (value instanceof Column[])
    {
      StringBuilder sb = new StringBuilder();
      for (Column c : (Column[]) value)
      {
        // The separator is left out only while the builder is still empty, that is, before the
        // first column.
        sb.append(sb.length() == 0 ? "" : ", ").append(c.getName()).append(' ').append(c.getType()); //$NON-NLS-1$
      }
      return sb.toString();
    }
    if (value instanceof Object[])
    {
      return Arrays.toString((Object[]) value);
    }
    return value.toString();
  }
}
