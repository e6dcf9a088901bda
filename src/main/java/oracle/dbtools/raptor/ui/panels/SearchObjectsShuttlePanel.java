/*
 * Lays itself out lazily: getPanel builds, once, a vertical split with the search panel on top
 * and, below it, four shuttle buttons above the chosen list. Moving down adds each URL to the
 * chosen model unless it is already there and removes it from the search results; moving up does
 * the reverse. updatePanel initialises the search panel and adds the double-click handler once,
 * guarded by _init, which updatePanel(boolean) sets directly. getUrlList reads the chosen model
 * and setList replaces it.
 */
package oracle.dbtools.raptor.ui.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.controls.search.SearchPanel;
import oracle.dbtools.raptor.controls.search.URLListRenderer;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.ui.UiResources;

/**
 * Picks database objects: a search panel above, the objects chosen below, and buttons between
 * that move results down (selected or all) and back up. A double click on a result moves it too.
 */
public class SearchObjectsShuttlePanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final SearchPanel _searchPanel;
  private final DefaultListModel<URL> _chosen = new DefaultListModel<URL>();
  private final JList<URL> _chosenList = new JList<URL>(_chosen);
  /**
   * _init guards the search panel's setup and its mouse listener, while _laidOut guards the
   * layout. Keeping them apart lets the layout exist without that setup.
   */
  private boolean _init;
  private boolean _laidOut;

  public SearchObjectsShuttlePanel(SearchPanel searchPanel)
  {
    super(new BorderLayout());
    _searchPanel = searchPanel;
  }

  /**
   * @return the panel to show (laid out the first time)
   */
  public JPanel getPanel()
  {
    if (!_laidOut)
    {
      // The flag is set before layOut runs, so the components are added at most once.
      _laidOut = true;
      layOut();
    }
    return this;
  }

  private void layOut()
  {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
    buttons.add(button("SHUTTLE_DOWN", "SHUTTLE_ADD", new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveDown(_searchPanel.getResultsList().getSelectedValuesList());
      }
    }));
    buttons.add(button("SHUTTLE_DOWN_ALL", "SHUTTLE_ADD_ALL", new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        List<URL> all = new ArrayList<URL>();
        for (int i = 0; i < _searchPanel.getResultsList().getModel().getSize(); i++)
        {
          all.add(_searchPanel.getResultsList().getModel().getElementAt(i));
        }
        moveDown(all);
      }
    }));
    buttons.add(button("SHUTTLE_UP", "SHUTTLE_REMOVE", new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveUp(_chosenList.getSelectedValuesList());
      }
    }));
    buttons.add(button("SHUTTLE_UP_ALL", "SHUTTLE_REMOVE_ALL", new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The URLs are copied first because moveUp removes each one from _chosen. Looping over
        // _chosen while removing from it would skip elements.
        List<URL> all = new ArrayList<URL>();
        for (int i = 0; i < _chosen.size(); i++)
        {
          all.add(_chosen.get(i));
        }
        moveUp(all);
      }
    }));
    _chosenList.setCellRenderer(new URLListRenderer());
    _chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    JPanel lower = new JPanel(new BorderLayout());
    lower.add(buttons, BorderLayout.NORTH);
    JScrollPane chosen = new JScrollPane(_chosenList);
    chosen.setBorder(BorderFactory.createTitledBorder(UiResources.getString("SHUTTLE_CHOSEN")));
    lower.add(chosen, BorderLayout.CENTER);
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _searchPanel, lower);
    // A resize weight of 0.5 shares any extra height equally between the search panel and the
    // lower pane.
    split.setResizeWeight(0.5);
    split.setBorder(null);
    add(split, BorderLayout.CENTER);
  }

  private static JButton button(String icon, String tipKey, ActionListener action)
  {
    JButton button = new JButton(RaptorImagesArb.getIcon(icon));
    button.setToolTipText(UiResources.getString(tipKey));
    // The buttons show only icons, so the tip text also serves as their accessible name.
    button.getAccessibleContext().setAccessibleName(UiResources.getString(tipKey));
    button.addActionListener(action);
    return button;
  }

  private void moveDown(List<URL> urls)
  {
    for (URL url : urls)
    {
      // A URL that is already chosen is not added twice, but it is still removed from the search
      // results.
      if (!_chosen.contains(url))
      {
        _chosen.addElement(url);
      }
      _searchPanel.removeURL(url);
    }
  }

  private void moveUp(List<URL> urls)
  {
    for (URL url : urls)
    {
      // removeElement does nothing for a URL that is not in the list, yet that URL is still handed
      // back to the search panel.
      _chosen.removeElement(url);
      _searchPanel.addURL(url);
    }
  }

  /**
   * Lays the search panel out and lets a double click on a result choose it, the first time only
   * (or again after updatePanel(false)).
   */
  public void updatePanel()
  {
    // The panel is laid out first, so the search panel already sits in the split when init runs.
    getPanel();
    if (!_init)
    {
      _init = true;
      _searchPanel.init();
      _searchPanel.getResultsList().addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          if (e.getClickCount() == 2)
          {
            // A double click moves the selected results, as the down button does.
            moveDown(_searchPanel.getResultsList().getSelectedValuesList());
          }
        }
      });
    }
  }

  /**
   * @param init true to take the panel as set up already (updatePanel then does nothing)
   */
  public void updatePanel(boolean init)
  {
    // This only sets the flag. Passing true makes later updatePanel() calls skip init and the
    // listener; passing false after setup lets updatePanel() run init and add the listener again.
    _init = init;
    getPanel();
  }

  /**
   * @return the objects chosen, in the order shown
   */
  public List<URL> getUrlList()
  {
    List<URL> urls = new ArrayList<URL>();
    for (int i = 0; i < _chosen.size(); i++)
    {
      urls.add(_chosen.get(i));
    }
    return urls;
  }

  /**
   * Shows the objects chosen before.
   */
  public void setList(List<URL> urls)
  {
    // This replaces the chosen list without touching the search results.
    _chosen.removeAllElements();
    if (urls != null)
    {
      for (URL url : urls)
      {
        _chosen.addElement(url);
      }
    }
  }

  public void setConName(String connectionName)
  {
    _searchPanel.setConnectionName(connectionName);
  }

  public void setDDLTypes(DDLTypes ddlTypes)
  {
    SearchObjectsSelectionPanel.setTypes(_searchPanel, ddlTypes);
  }

  public boolean isAddMultipleSchemas()
  {
    return _searchPanel.isAddMultipleSchemas();
  }

  public void setAddMultipleSchemas(boolean addMultipleSchemas)
  {
    _searchPanel.setAddMultipleSchemas(addMultipleSchemas);
  }

  public void setMultipleSchemaNames(String[] schemas)
  {
    _searchPanel.setMultipleSchemas(schemas);
  }

  public void setAddTableSpace(boolean addTableSpace)
  {
    _searchPanel.setAddTableSpace(addTableSpace);
  }

  public void setTablespaceNames(String[] names)
  {
    _searchPanel.setTableSpaceNames(names);
  }
}
