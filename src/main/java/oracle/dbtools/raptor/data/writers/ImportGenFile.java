/*
 * Writes a SQL*Loader control file and a copy of the data file for an import, instead of
 * formatting result rows. The row callbacks do nothing, and all output happens in end().
 * start(ExtractObject) must be called first, to capture the import properties, data format and
 * load file that end() and genControlFile read. end() picks file names beside the formatter's
 * output file, builds the OPTIONS line and the control body, then writes both either to disk or as
 * entries of the formatter's zip. getDDL separately builds a CREATE TABLE script from the same
 * kind of properties.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.export.Messages;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.GuidGen;
import oracle.gss.util.NLSLocale;

/**
 * summary:  Generate Loader file
 */
public class ImportGenFile extends ResultsFormatter
{
  @SuppressWarnings("unused")
  private static String                    _term               = "\n";

  private final static Logger         LOGGER               = Logger.getLogger(ImportGenFile.class.getName());
  public static final String          TYPE                 = "LOADER";
  public static final String          EXT                  = "ctl";
  public static final String          EXT_DAT              = "ldr";

  private ExtractObject               _EO;
  private ImportProperties            _iProps;
  private LoadFile                    _loadFile;
  private String                      _dataFileName;
  private boolean                     _isMetaTable;
  private ImportDataFormat            _dataFormat;
  private long                        numRows              = 0;

  String                              EOL                  = FormatRegistry.getLineTerminator();

  private static final String         COMMA                = ",";
  private static final String         COMMENT_SEP_LINE     = "--------------------------------------------------------";
  private static final String         COMMENT_LINE_START   = "==  ";
  private static final String         LEFT_PAREN           = "(";
  private static final String         RIGHT_PAREN          = ")";
  private static final String         SEMI_COLON           = ";";
  private static final String         SPACE                = " ";

  public ImportGenFile()
  {
    // Registers as the LOADER format, with the data-file extension as the formatter's file
    // extension.
    super(TYPE, Messages.getString("LoaderFormatter.3"), EXT_DAT);
  }

  @Override
  public void setTableName(String tableName)
  {
    // The target table comes from the ExtractObject in genControlFile, so a name passed here is
    // ignored.
    return;
  }

  public ExitCode start(ExtractObject extractObject)
  {
    Logger.getLogger(this.getClass().getName()).log(Level.INFO, Messages.getString("ImportGenerator.1"));
    try
    {
      _EO = extractObject;
      _iProps = _EO.getImportProperties();
      _isMetaTable = _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
      _dataFormat = (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
      _loadFile = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
    }
    catch (Exception e)
    {
      // Failures here are returned as EXIT_SEVERE carrying the exception message, not thrown.
      LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setMessage(e.getMessage());
      return exitCode;
    }
    return ExitCode.EXIT_SUCCESS;
  }

  public int print()
  {
    // Runs end() and then flushes _out. Errors from end() are only logged, and the result is 0 in
    // every case.
    try
    {
      end();
    }
    catch (Exception e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
    finally
    {
      if (_out != null)
      {
        try
        {
          _out.flush();
        }
        catch (IOException e)
        {
        }
      }
    }
    return 0;
  }

  @Override
  public void start() throws IOException
  {

  }

  @Override
  public void startRow() throws IOException
  {

  }

  @Override
  public void printColumn(Object obj, int row, int column) throws IOException
  {

  }

  @Override
  public void endRow() throws IOException {

  }

  // Writes the control file; inside a zip the data file is added as an entry as well
  @Override
  public void end() throws IOException
  {

    // The data file name is chosen first because the control file's INFILE clause names it. Both
    // files share the output file's base name; for example, output data.csv gives data.ldr and
    // data.ctl.
    _dataFileName = getNewFileName(EXT_DAT, "");
    String ctlFile = genControlFile(_EO);

    String fname = getNewFileName(EXT, "");
    long record_length = 0;

    // The record length is the sum of the load file's field lengths, and it is only counted while
    // numRows is still zero. Dividing the load file's size by it estimates the row count.
    if (numRows == 0)
    {
      for (LoadField field : (List<LoadField>) (List) _loadFile.getFields())
      {
        record_length += field.getLength();
      }
    }
    if (record_length > 0)
    {
      File file = new File(_loadFile.getName());
      numRows = file.length() / record_length;
    }
    // The estimate becomes the ERRORS limit. Above 500 rows it is a tenth of the rows: 120000
    // bytes at 40 bytes per record gives 3000 rows and ERRORS=300. Otherwise the limit is 50.
    if (numRows > 500)
    {
      numRows = numRows / 10;
    }
    else
    {
      numRows = 50;
    }
   //allow for header in sqlloader file
    Integer skipRows = _dataFormat.isHeader() ? (_dataFormat.getSkipRows() + 1) : _dataFormat.getSkipRows(); 

    // A header row is counted into SKIP above, so skip 2 with a header gives SKIP=3. LOAD is only
    // emitted for a positive load limit, so a limit of 0 loads every row.
    Integer loadLimit = _iProps.getValueInteger(ImportKeys.LOAD_LIMIT);

    // Control file options
    String options = "OPTIONS (" + "ERRORS=" + Long.toString(numRows) + ", " + "SKIP=" + Integer.toString(skipRows) + (loadLimit > 0 ? (", LOAD=" + Integer.toString(loadLimit)) : "") + ")" + EOL;

    if (_zipper == null)
    {
      // An empty control file name means the formatter has no output file, and then nothing is
      // written.
      if (!fname.equals(""))
      {
        Writer fwriter = getNewWriter(fname);
        if (fwriter == null)
        {
          // getNewWriter returns null when the file cannot be opened.
          throw new FileNotFoundException(fname);
        }
        addToControllingFile(fname);
        try
        {
          fwriter.write(options);
          fwriter.write(ctlFile.toString());
        }
        finally
        {
          fwriter.close();
        }
        // Files.copy refuses an existing target, so the data file name must be one that
        // getNewFileName found free.
        java.nio.file.Files.copy(new File(_loadFile.getName()).toPath(), new File(_dataFileName).toPath());
        addToControllingFile(_dataFileName);
      }
    }
    else
    {
      if (_zipper != null)
      {
        // Any entry the zip has open is closed before the control file entry is opened. The data
        // file is then stored as its own entry under the data file name.
        _zipper.closeEntry();
        _zipper.openEntry(fname);
        write(options);
        write(ctlFile.toString());
        _zipper.closeEntry();
        _zipper.writeFileEntry(_loadFile.getName(), _dataFileName, true);
      }
    }
  }

  public void setExtractObject(ExtractObject extractObject)
  {
    _EO = extractObject;
  }

  /**
   * Builds a header comment dated today, written as day of week, month, day and year. It then
   * builds a CREATE TABLE in which each column line after the first starts with a comma: (A
   * NUMBER, then ,B DATE, then );.
   */
  public static String getDDL(ExtractObject extractObject)
  {
    StringBuffer sb = new StringBuffer();

    DateFormat dateF = new SimpleDateFormat("EEEE-MMMM-dd-yyyy");
    Date today = new Date();
    String todayString = dateF.format(today);
    sb.append(COMMENT_SEP_LINE + getTerm() + Messages.getString("ExportAPI.157") + todayString + "   " + getTerm() + COMMENT_SEP_LINE + getTerm());
    sb.append(COMMENT_SEP_LINE + getTerm());
    sb.append(DataImportArb.getString("DDL_FOR_Table"));
    sb.append(SPACE + extractObject.getTableName() + getTerm());
    sb.append(COMMENT_SEP_LINE + getTerm());

    ImportProperties importProperties = extractObject.getImportProperties();
    String columnDefinition[] = ImportGenHelper.formatTableColumns(importProperties, importProperties.getValueBoolean(ImportKeys.IS_EXISTING_TABLE));

    sb.append("CREATE TABLE " + ImportGenHelper.addUser(importProperties, extractObject.getTableName()) + getTerm() + LEFT_PAREN);
    boolean firstPass = true;
    for (String col : columnDefinition)
    {
      if (firstPass != true)
      {
        sb.append(COMMA);
      }
      else
      {
        firstPass = false;
      }

      sb.append(col + getTerm());
    }
    sb.append(RIGHT_PAREN + SEMI_COLON + getTerm());

    return sb.toString();
  }

  // Purpose: Generate a SQL Loader control file
  public String genControlFile(ExtractObject EO)
  {

    // Builds the control text that follows OPTIONS, which end() prepends. The INFILE clause uses
    // _dataFileName, so end() sets that name before calling this.
    ImportProperties iProps = EO.getImportProperties();
    ImportDataFormat dataFormat = (ImportDataFormat)iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
    GenericTable table = (GenericTable)iProps.get(ImportKeys.TABLE);
    Column[] selectedColumns = (Column[])iProps.get(ImportKeys.SELECTED_COLUMNS);

    // Copies each selected column's source name and ID onto the same-named table column. It then
    // stores the table and the batch settings back into the shared import properties, where
    // anything reading them later sees the changes.
    for (Column col : selectedColumns)
    {
      Column tableCol = table.getTable().getColumnByName(col.getName());
      tableCol.setSourceColumnName(col.getSourceColumnName());
      tableCol.setSourceColID(col.getSourceColID());
    }
    iProps.put(ImportKeys.TABLE, table);

    iProps.put(ImportKeys.IS_BATCH, true);
    iProps.put(ImportKeys.ERROR_LIMIT, 5);
    iProps.put(ImportKeys.REPLACE_GEN_FILES, true);
    iProps.put(ImportKeys.SEND_TO_WORKSHEET, true);
    iProps.put(ImportKeys.LOAD_METHOD, 4);

    StringBuffer sb = new StringBuffer();

    // Data file name
    String dataFile = _dataFileName;

    sb.append("LOAD DATA CHARACTERSET ");
    String encoding;
    // Without a data format the charset is UTF8. Otherwise the Java encoding name is mapped to its
    // NLS charset name.
    if (dataFormat == null)
    {
      encoding = "UTF8";
    }
    else
    {
      NLSLocale nlsl = NLSLocale.getInstance();
      encoding = nlsl.getNLSCharset(dataFormat.getEncoding());
    }
    sb.append("\"" + encoding + "\"");
    sb.append(" LENGTH CHAR" + EOL);

    sb.append("INFILE '" + dataFile + "' " + "\"str '" + ImportDataFormat.getRecordTerminatorString(dataFormat.getRecordTerminatorValue()) + "'\"" + EOL);

    sb.append("APPEND" + EOL);

    // A dotted name is written as schema.table from its first two parts. A name without a dot is
    // written as it stands.
    String schemaTable[] = EO.getTableName().split("\\.");
    if (schemaTable.length == 1)
    {
      sb.append("INTO TABLE " + schemaTable[0] + EOL);
    }
    else
    {
      sb.append("INTO TABLE " + schemaTable[0] + ".");
      sb.append(schemaTable[1] + EOL);
    }
    String delimiterValue = dataFormat.getDelimiter();
    delimiterValue = BaseDataFormat.getDelimiterString(delimiterValue);
    delimiterValue = BaseDataFormat.singleQuote(delimiterValue);
    // The delimiter is quoted for the control file. An empty delimiter falls back to a comma, and
    // WHITESPACE is left unquoted because it is a keyword there.
    if (delimiterValue == null || delimiterValue.equals(""))
    {
      delimiterValue = "','";
    }
    else
    {
      if (delimiterValue.equals("'WHITESPACE'"))
      {
        delimiterValue = "WHITESPACE";
      }
    }
    sb.append("FIELDS TERMINATED BY " + delimiterValue + EOL);
    // The enclosure clause is written only when a left enclosure is set, and both sides pass
    // through handleSpecialEnclosure.
    if (!dataFormat.getEnclosureLeftValue().isEmpty())
    {
      sb.append("OPTIONALLY ENCLOSED BY '" + handleSpecialEnclosure(dataFormat.getEnclosureLeftValue()) + "' AND '" + handleSpecialEnclosure(dataFormat.getEnclosureRightValue()) + "'" + EOL);
    }

    sb.append("TRAILING NULLCOLS ( " + EOL);

    ArrayList<String> columns = new ArrayList<String>();

    // The helper fills columns with one field spec each. The specs are joined by a comma and a
    // line end, and the last one is followed by the closing parenthesis.
    ImportGenHelper.genControlFileFields(columns, _iProps, _isMetaTable);

    for (int i = 0; i < columns.size(); i++)
    {
      sb.append(columns.get(i));
      if (i != columns.size() - 1)
      {
        sb.append("," + EOL);
      }
      else
      {
        sb.append((EOL + RIGHT_PAREN));
      }
    }

    return sb.toString();
  }

  private String getConnectionName(String displayName)
  {
    String theConnName = null;

    Connections conns = Connections.getInstance();
    String allConns[] = conns.getConnNames();

    for (String connName : allConns)
    {
      String name = Connections.getDisplayName(connName);
      if (name.equals(displayName))
      {
        theConnName = connName;
        break;
      }
    }
    return theConnName;
  }

  private static String getTerm()
  {
    return FormatRegistry.getLineTerminator();
  }

  
  private String getNewFileName(String ext)
  {
    String theGuid = GuidGen.toString(GuidGen.uuidCreate());
    theGuid = theGuid.replaceAll("\\" + _delimiter, "_");
    return getNewFileName(ext, theGuid);
  }

  /**
   * Derives a name from the output file's name with its last extension replaced. For example,
   * out/data.csv with ctl gives out/data.ctl, then out/data_1.ctl, out/data_2.ctl while those
   * names exist on disk. Inside a zip, the zip picks the unique entry name instead. Without an
   * output file the result is empty.
   */
  private String getNewFileName(String ext, String guid)
  {
    String fullFileName = getFileName();
    if (fullFileName == null)
    {
      return "";
    }
    String fileName = fullFileName;
    String sExt = ".";
    String s;

    String baseFileName = fileName;
    String baseExt = ext;

    int dotPosition = fileName.lastIndexOf(".");
    if (dotPosition != -1)
    {
      baseFileName = fileName.substring(0, dotPosition);
    }

    // If the name is taken, append a counter starting at 1 until a free name is found
    int loopCounter = 0;

    fileName = baseFileName + guid + sExt + baseExt;
    if (_zipper != null)
    {
      return _zipper.getUniqueEntryName(baseFileName + guid, sExt + baseExt);
    }
    while (new File(fileName).exists())
    {
      loopCounter++;
      s = "_" + loopCounter;
      fileName = baseFileName + guid + s + sExt + baseExt;
    }
    return fileName;
  }

  /**
   * Opens a buffered writer in the formatter's encoding, falling back to the platform default if
   * that encoding is unsupported. Returns null if the file cannot be created.
   */
  private Writer getNewWriter(String fName)
  {
    FileOutputStream out = null;
    BufferedWriter bw = null;
    OutputStreamWriter writer = null;

    try
    {
      out = new FileOutputStream(fName);
      try
      {
        String bs = getEncode();        
        writer = new OutputStreamWriter(out, bs);
      }

      catch (UnsupportedEncodingException e)
      {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        writer = new OutputStreamWriter(out);
      }
      bw = new BufferedWriter(writer);
    }
    catch (FileNotFoundException e)
    {
      LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }

    return bw;
  }

  /**
   * Copies the reader to the file in 4096-char chunks and closes both once the file is opened.
   * Returns true when no characters were written, including when the file could not be opened.
   */
  private boolean writeFile(String fName, Reader reader)
  {
    Writer fwriter = getNewWriter(fName);
    int bytesRead;
    char[] buf = new char[4096];
    boolean isEmptyFile = true;
    if (fwriter != null)
    {
      try
      {
        while ((bytesRead = reader.read(buf)) != -1)
        {
          fwriter.write(buf, 0, bytesRead);
          isEmptyFile = false;
        }

      }
      catch (FileNotFoundException e)
      {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      catch (IOException e)
      {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      finally
      {
        try
        {
          fwriter.close();
        }
        catch (IOException e)
        {
        }
        if (reader != null)
        {
          try
          {
            reader.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }

    return isEmptyFile;
  }

}
