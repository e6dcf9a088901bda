package oracle.dbtools.raptor.ui.panels;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.controls.search.SearchPanel;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.ui.UiResources;

/**
 * Finds one database object: a search panel whose chosen result is picked with a double click or
 * Enter, which fires the property "APPLY" (new value: the URL picked).
 */
public class SearchObjectsSelectionPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  public static final String APPLY = "APPLY";

  private final SearchPanel _searchPanel;
  private boolean _init;

  public SearchObjectsSelectionPanel(SearchPanel searchPanel)
  {
    super(new BorderLayout());
    _searchPanel = searchPanel;
  }

  /**
   * Lays the search panel out, the first time only.
   */
  public void updatePanel()
  {
    if (_init)
    {
      return;
    }
    _init = true;
    _searchPanel.init();
    add(_searchPanel, BorderLayout.CENTER);
    _searchPanel.getResultsList().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2 && getUrl() != null)
        {
          apply();
        }
      }
    });
    _searchPanel.getResultsList().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), APPLY);
    _searchPanel.getResultsList().getActionMap().put(APPLY, new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        if (getUrl() != null)
        {
          apply();
        }
      }
    });
  }

  private void apply()
  {
    firePropertyChange(APPLY, null, getUrl());
  }

  /**
   * @return the panel to show
   */
  public JPanel getPanel()
  {
    updatePanel();
    return this;
  }

  /**
   * @return the result chosen, or null
   */
  public URL getUrl()
  {
    return _searchPanel.getSelectedURL();
  }

  public void setConName(String connectionName)
  {
    _searchPanel.setConnectionName(connectionName);
  }

  /**
   * Offers the types the DDL types enable (and all of them together).
   */
  public void setDDLTypes(DDLTypes ddlTypes)
  {
    setTypes(_searchPanel, ddlTypes);
  }

  /**
   * @param mode a ListSelectionModel mode for the results
   */
  public void setSelectionMode(int mode)
  {
    _searchPanel.getResultsList().setSelectionMode(mode);
  }

  static void setTypes(SearchPanel searchPanel, DDLTypes ddlTypes)
  {
    List<String> types = ddlTypes.getCreateTypes();
    String[] display = new String[types.size() + 1];
    display[0] = UiResources.getString("SEARCH_ALL_TYPES");
    for (int i = 0; i < types.size(); i++)
    {
      String label = ddlTypes.getTypeLabel(types.get(i));
      display[i + 1] = label != null && label.length() > 0 ? label : types.get(i);
    }
    searchPanel.setTypesForDisplay(display);
    searchPanel.setTypesForSearch(types.toArray(new String[0]));
  }
}
