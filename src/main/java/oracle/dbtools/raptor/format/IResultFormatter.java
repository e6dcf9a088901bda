package oracle.dbtools.raptor.format;

/**
 * A format that rows of a query or a grid can be exported in: its type name, file extension and
 * what it can hold.
 */
public interface IResultFormatter extends IExportFormatOptions
{
  String getType();

  String getDescription();

  String getExt();

  boolean allowsLobs();

  boolean allowsVirtual();

  /**
   * @return true when the output is text that an editor can show (a worksheet, the clipboard)
   */
  boolean isTextEditorReadable();

  /**
   * @return true when any character set may be chosen, false when only getEncodings() fit
   */
  boolean isStandardEncodings();

  String[] getEncodings();
}
