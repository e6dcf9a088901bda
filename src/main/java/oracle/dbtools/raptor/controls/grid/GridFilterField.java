package oracle.dbtools.raptor.controls.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.javatools.ui.completion.CompletionTextField;

/**
 * The field above a grid where a WHERE condition is typed: Enter applies it to the grid's model
 * and fetches the rows again, Escape empties it; the conditions used are kept with the grid's
 * settings.
 */
public class GridFilterField extends CompletionTextField
{
  private static final long serialVersionUID = 1L;

  private final RaptorGridTable _grid;

  public GridFilterField(RaptorGridTable grid)
  {
    _grid = grid;
    setColumns(20);
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        applyFilter();
      }
    });
    registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        getPopupHandler().hidePopup();
        if (getText().length() > 0)
        {
          setText("");
          applyFilter();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
  }

  /**
   * @return the grid whose rows the field filters
   */
  protected RaptorGridTable getGrid()
  {
    return _grid;
  }

  /**
   * @return the names offered while typing: the model's columns that are shown
   */
  protected List<String> getColumnNames()
  {
    List<String> names = new ArrayList<String>();
    AbstractRaptorGridModel model = _grid == null ? null : _grid.getGridModel();
    if (model != null && model.getGridColumns() != null)
    {
      for (GridColumn column : model.getGridColumns())
      {
        if (!column.isSkiped() && column.getOriginal() != null)
        {
          names.add(column.getOriginal());
        }
      }
    }
    return names;
  }

  /**
   * @return the conditions used before on the grid's content, the latest first
   */
  protected List<String> getPersistedFilters()
  {
    RaptorGridPersistedSettings settings = loadSettings();
    return settings == null ? Collections.<String>emptyList() : settings.getFilters();
  }

  /**
   * Gives the model the field's condition and fetches the rows again.
   */
  protected void applyFilter()
  {
    AbstractRaptorGridModel model = _grid == null ? null : _grid.getGridModel();
    if (model == null || !_grid.preRefresh())
    {
      return;
    }
    getPopupHandler().hidePopup();
    model.setFilterClause(getText());
    try
    {
      _grid.refresh();
    }
    catch (java.util.concurrent.ExecutionException e)
    {
      java.util.logging.Logger.getLogger(getClass().getName()).warning(e.getMessage());
    }
  }

  /**
   * Keeps the field's condition first among the conditions used on the grid's content.
   */
  public void persistFilters()
  {
    String text = getText() == null ? "" : getText().trim();
    String name = uniqueName();
    if (text.length() == 0 || name == null)
    {
      return;
    }
    RaptorGridPersistedSettings settings = loadSettings();
    if (settings == null)
    {
      settings = RaptorGridPersistedSettings.createPersistedSettings(name);
    }
    settings.addFilter(text);
    settings.persist();
  }

  /**
   * Forgets the conditions used on the grid's content.
   */
  public void deletePersistedFilters()
  {
    RaptorGridPersistedSettings settings = loadSettings();
    if (settings != null)
    {
      settings.clearFilters();
      settings.persist();
    }
  }

  /**
   * Empties the field for a new content of the grid.
   */
  public void reset()
  {
    getPopupHandler().hidePopup();
    setText("");
    setEnabled(true);
  }

  private RaptorGridPersistedSettings loadSettings()
  {
    return RaptorGridPersistedSettings.loadPersistedSettings(uniqueName());
  }

  private String uniqueName()
  {
    AbstractRaptorGridModel model = _grid == null ? null : _grid.getGridModel();
    return model == null ? null : model.getModelUniqueName();
  }
}
