// Stand-in for the IDE host API (not rebuilt here): a leaf element holding some data.
package oracle.ide.model;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.Icon;

public class DefaultElement implements Element
{
  private final Attributes _attributes = new Attributes();
  private Object _data;

  public DefaultElement()
  {
  }

  public DefaultElement(Object data)
  {
    _data = data;
  }

  public Object getData()
  {
    return _data != null ? _data : this;
  }

  public void setData(Object data)
  {
    _data = data;
  }

  public String getShortLabel()
  {
    return _data != null ? _data.toString() : "";
  }

  public String getLongLabel()
  {
    return getShortLabel();
  }

  public String getToolTipText()
  {
    return getLongLabel();
  }

  public Icon getIcon()
  {
    return null;
  }

  public Attributes getAttributes()
  {
    return _attributes;
  }

  public boolean mayHaveChildren()
  {
    return false;
  }

  public Iterator getChildren()
  {
    return Collections.emptyIterator();
  }

  @Override
  public String toString()
  {
    return getShortLabel();
  }
}
