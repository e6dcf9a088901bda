package oracle.dbtools.raptor.query;

/**
 * A result column of a query as its definition describes it: the id it is known by, the name of
 * the result column, and how a grid shows and edits it.
 */
public class Column extends QueryParameter
{
  private String m_id;
  private boolean m_editable = true;
  private boolean m_hidden;
  private String m_format;
  private String m_cellRenderer;
  private String m_cellEditor;
  private String m_cellPopup;
  private ClassLoader m_classLoader;

  public Column()
  {
  }

  public String getID()
  {
    return m_id != null ? m_id : getName();
  }

  public void setID(String id)
  {
    m_id = id;
  }

  public boolean isEditable()
  {
    return m_editable;
  }

  public void setEditable(boolean editable)
  {
    m_editable = editable;
  }

  public boolean isHidden()
  {
    return m_hidden;
  }

  public void setHidden(boolean hidden)
  {
    m_hidden = hidden;
  }

  /**
   * @return the message format that the column's values are shown with, or null
   */
  public String getFormat()
  {
    return m_format;
  }

  public void setFormat(String format)
  {
    m_format = format;
  }

  /**
   * @return the class name of the cell renderer, or null
   */
  public String getCellRenderer()
  {
    return m_cellRenderer;
  }

  public void setCellRenderer(String cellRenderer)
  {
    m_cellRenderer = cellRenderer;
  }

  public String getCellEditor()
  {
    return m_cellEditor;
  }

  public void setCellEditor(String cellEditor)
  {
    m_cellEditor = cellEditor;
  }

  public String getCellPopup()
  {
    return m_cellPopup;
  }

  public void setCellPopup(String cellPopup)
  {
    m_cellPopup = cellPopup;
  }

  /**
   * @return the loader of the renderer, editor and popup classes (that of the definition file)
   */
  public ClassLoader getClassLoader()
  {
    return m_classLoader;
  }

  public void setClassLoader(ClassLoader classLoader)
  {
    m_classLoader = classLoader;
  }
}
