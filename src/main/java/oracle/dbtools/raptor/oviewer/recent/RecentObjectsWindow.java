/*
 * Defines the Recent Objects dock window, supplying its title, tab name, telescope icon, help
 * topic and the RecentObjectsPanel it shows as content.
 */
package oracle.dbtools.raptor.oviewer.recent;

import javax.swing.Icon;

import oracle.dbtools.raptor.controls.search.BaseSearchPanel;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.search.BaseSearchWindow;

class RecentObjectsWindow extends BaseSearchWindow
{
  /**
   * Expands to "RECENT_OBJECTS_VIEW_TYPE.oracle-dbtools-raptor-recent-objects-Window";
   * RecentObjectsDockableFactory builds its default ViewId from this same value.
   */
  static final String VIEW_ID = 
    RecentObjectsAddin.VIEW_TYPE + "." + "oracle-dbtools-raptor-recent-objects-Window";
    
  public RecentObjectsWindow()
  {
    super(RecentObjectsWindow.VIEW_ID);
  }

  @Override
     public String getTitleName()
     {
         // The title is the same localized Recent Objects text as the tab.
         return getTabName();
     }
     
     @Override
     public String getTabName()
     {
         return Messages.getString("Recent_Objects");
     }

     public Icon getTabIcon()
     {
       return RaptorImagesArb.getIcon("TELESCOPE");
     }

  protected BaseSearchPanel createGUI()
  {
    return new RecentObjectsPanel();
  }

  protected String getGUIHelpID()
  {
    return "f1_finddbrecent_html";
  }

}
