/*
 * Base class for file readers that stores the file name, listeners, column-name settings and an
 * ImportDataFormat, and answers most format questions from that format with fixed fallbacks when
 * it is null. Subclasses supply the rows through readline and getPreviewRows and the column count
 * and names; setFileName stores the name and then calls openFile. getTableModel turns the preview
 * rows into a Swing table model, dropping the first row when the format has a header. Listeners
 * receive DataReaderEvents through fireListeners, which fireSimpleEvent wraps around a plain
 * message.
 */
package oracle.dbtools.raptor.data.readers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.importer.readers.DataReaderEvent;
import oracle.dbtools.importer.readers.DataReaderListener;

/**
 * Base class for readers that load data from external files.
 *
 */
abstract public class DataReader implements DataReadable
{
  /**
   * Static and not final, so the values are shared by every subclass; TxtReader2 declares its own
   * EXT, which hides this one.
   */
  public static String NAME;
  public static String EXT;
  private String m_filename;
  private ArrayList<DataReaderListener> m_listeners =
    new ArrayList<DataReaderListener>();
  /**
   * Read from the resource bundle once per reader and upper-cased only when read through
   * getDefColumn.
   */
  private String defColumn = DataImportArb.getString("DEFAULT_COLUMN_PREFIX");
  protected String[] m_defaultColumnNames = null;
  protected String[] m_headerRowColumnNames = null;
  private String[] m_userDefaultColumnNames = null;
  private boolean m_isUserDefaultColumnNames = false;
  protected boolean m_refreshPreview = true;
  protected boolean m_showPreviewMessages = true;
  protected ImportDataFormat dataFormat;
  private int m_headerLocation =0 ;

  public abstract List<Object[]> getPreviewRows();

  @Override
  public void setDataFormat(ImportDataFormat dataFormat){
    this.dataFormat = dataFormat;
  }
  @Override
  public void setFileName(String filename)
    throws DataReaderException
  {
    // The name is stored before openFile runs, so getFileName returns it even if opening throws
    // DataReaderException.
    m_filename = filename;
    openFile(m_filename);
  }
  @Override
  public String getFileName()
  {
    return m_filename;
  }
  @Override
  public void fireListeners(DataReaderEvent ev)
  {
    ArrayList<DataReaderListener> listeners = getListeners();
    Iterator<?> iter = listeners.iterator();
    while (iter.hasNext()) {
      DataReaderListener listener = (DataReaderListener) iter.next();
      // Listeners run in the order added, on the calling thread; an exception from one stops the
      // remaining ones.
      listener.raiseEvent(ev);
    }
  }
  @Override
  public void fireSimpleEvent(String message)
  {
    fireListeners(new DataReaderEvent(message));
  }
  @Override
  public ArrayList<DataReaderListener> getListeners()
  {
    if(m_listeners == null) {
      m_listeners = new ArrayList<DataReaderListener>();
    }
    return m_listeners;
  }
  @Override
  public void addListener(DataReaderListener listener)
  {
    ArrayList<DataReaderListener> listeners = getListeners();
    listeners.add(listener);
  }
  @Override
  public TableModel getTableModel()
  {
    DefaultTableModel model = new DefaultTableModel();
    // Example: with a header and three preview rows, the first row is consumed, columns come from
    // getColumnNames, and two data rows are added. With no preview rows the model has no columns
    // and no rows. dataFormat must be set when rows exist, since it is read here without a null
    // check.
    List<Object[]> previewRows = getPreviewRows();
    Iterator<Object[]> iter = previewRows.iterator();
    Object[] row = null;
    // Columns are only added when there are preview rows.
    if (iter.hasNext()) {

      if (dataFormat.isHeader()){
      // The header row is only skipped; its values are not used as column names.
      row = iter.next();
      }
      String[] colNames = getColumnNames();
      for (int i = 0; i < colNames.length; i++) {
        model.addColumn(colNames[i]);
      }
    }
    
    while (iter.hasNext()) {
      row = iter.next();
      model.addRow(row);
    }
    return model;
  }
  @Override
  public void refreshPreview(boolean refresh)
  {
    m_refreshPreview = refresh;
  }
  @Override
  public boolean refreshPreview()
  {
    return m_refreshPreview;
  }
  @Override
  public void showPreviewMessages(boolean showPreviewMessages)
  {
    m_showPreviewMessages = showPreviewMessages;
  }
  @Override
  public void setDefaultColumnNames(String[] strs)
  {
    m_userDefaultColumnNames = strs;
    // The flag is set even when strs is null.
    m_isUserDefaultColumnNames = true;
  }
  public boolean isUserDefaultColumnNames()
  {
    return m_isUserDefaultColumnNames;
  }
  public String[] getUserDefaultColumnNames()
  {
    return m_userDefaultColumnNames;
  }
  public String[] getDefaultColumnNames()
  {
    // Rebuilt on every call from getColumnCount, so a prefix of COL and three columns give COL1,
    // COL2, COL3, then cached in m_defaultColumnNames.
    ArrayList<String> s = new ArrayList<String>();
    for(int i = 0; i<getColumnCount(); i++)
    {
      s.add(getDefColumn()+(i+1));
    }
    m_defaultColumnNames = s.toArray(new String[s.size()]);
    return m_defaultColumnNames;
  }
  public String getDefColumn()
  {
    // Upper-casing here also applies to values given to setDefColumn.
    return defColumn.toUpperCase();
    
  }
  public void setDefColumn(String s)
  {
    defColumn = s;
  }
  public abstract Object[] readline() throws DataFormatException;
  @Override
  public String readCurrentLine() throws DataFormatException
  {
    return "";
  }
  @Override
  public boolean isOracleLoaderReadable()
  {
    return true;
  }
  @Override
  public boolean isEncodingAllowed()
  {
    return true;
  }
  @Override
  public boolean isHeaderOptionSupported()
  {
    return true;
  }
  @Override
  public boolean isHeader()
  {
    // Without a data format each header, terminator, delimiter and enclosure getter falls back to
    // false or "".
    return dataFormat != null?dataFormat.isHeader():false;
  }
  @Override
  public boolean isSkipSupported()
  {
    return true;
  }
  @Override
  public boolean isPreviewLimitSupported()
  {
    return true;
  }
  @Override
  public boolean isHeaderLocationSupported()
  {
    return true;
  }
  @Override
  public int getHeaderLocation()
  {
    return m_headerLocation;
  }
  @Override
  public void setHeaderLocation(int headerLocation)
  {
    m_headerLocation = headerLocation;
  }
  @Override
  public boolean isLineTerminatorSupported()
  {
    // Reports no support even though getLineTerminator still returns the format's record
    // terminator.
    return false;
  }
  @Override
  public String getLineTerminator()
  {
    return dataFormat != null?dataFormat.getRecordTerminator():"";
  }
  @Override
  public String getLineTerminatorConfigKey()
  {
    return "";
  }
  @Override
  public boolean isDelimiterSupported()
  {
   return false;
  }
  @Override
  public boolean isDelimiterConfigurable()
  {
    return false;
  }

  @Override
  public String getDefaultDelimiter()
  {
    return "";
  }

  public String getDelimiter()
  {
    return dataFormat != null?dataFormat.getDelimiter():"";
  }

  @Override
  public String getDelimiterConfigKey()
  {
    return "";
  }

  @Override
  public boolean isEnclosuresSupported()
  {
    return false;
  }

  public boolean isEnclosed()
  {
    return dataFormat != null?dataFormat.getEnclosures():false;
  }

  public String getEnclosureLeft()
  {
    return dataFormat != null?dataFormat.getEnclosureLeft():"";
  }

  public String getEnclosureRight()
  {
    return dataFormat != null?dataFormat.getEnclosureRight():"";
  }
  
  @Override
  public String getEnclosuresConfigKey(){
    return "";
  }

  @Override
  public String getEnclosureLeftConfigKey()
  {
    return "";
  }

  @Override
  public String getEnclosureRightConfigKey()
  {
      return "";
  }

  @Override
  public String getEnclosureRightDoubleConfigKey()
  {
      return "";
  }

  @Override
  public boolean isEnclosureRightDoubleConfigurable()
  {
    return true;
  }

}
