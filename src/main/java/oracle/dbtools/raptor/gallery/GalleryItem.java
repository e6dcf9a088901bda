package oracle.dbtools.raptor.gallery;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.model.Displayable;

/**
 * Labels, tooltip and icon can only be set from this package, and their getters are final.
 * Subclasses decide only availability and what invoking does.
 */
public abstract class GalleryItem implements Displayable
{

  public static final String GALLERY_KEY = "SQLDeveloper.GALLERY";

  private  String m_name;
  private  String m_longLabel;
  private String m_tooltip;
  private  Icon m_icon;

  
  public abstract boolean isAvailable(Context inContext);
  public abstract boolean invoke(Context inContext);
  
  @Override
  public final String getShortLabel()
  {
    return m_name;
  }

  final void setShortLabel(String nameIn)
  {
    m_name = nameIn;
  }

  /**
   * Return the "long" label for this item.  This might typically be the same as short, or may be longer - e.g. to indicate a document type instead of just the name
   */
  public final String getLongLabel()
  {
    return m_longLabel;
  }

  final void setLongLabel(String nameIn)
  {
    m_longLabel = nameIn;
  }

  @Override
  public final String getToolTipText()
  {
    return m_tooltip;
  }

  final void setToolTipText(String tooltip)
  {
    m_tooltip = tooltip;
  }
  
  /**
   *  Return an Icon to display
   */
  @Override
  public final Icon getIcon()
  {
    return m_icon;
  }

  final void setIcon(Icon iconIn)
  {
    m_icon = iconIn;
  }

}
