// Stand-in for the IDE host API (not rebuilt here): the list of a completion popup.
package oracle.javatools.editor.insight;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class ListInsightView extends JList
{
  private ListInsightData _data;

  public ListInsightView()
  {
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  protected ListModel getListModel(ListInsightData data)
  {
    return data.getListModel();
  }

  @SuppressWarnings("unchecked")
  public void setData(ListInsightData data)
  {
    _data = data;
    setModel(getListModel(data));
    selectDefault();
  }

  public ListInsightData getInsightData()
  {
    return _data;
  }

  /** Selects the data's default choice, else the first. */
  public void selectDefault()
  {
    Object def = _data == null ? null : _data.getDefault();
    if (def != null)
    {
      setSelectedValue(def, true);
    }
    else if (getModel().getSize() > 0)
    {
      setSelectedIndex(0);
    }
  }

  /** Completes with the selected choice. */
  public boolean complete(Insight insight)
  {
    Object choice = getSelectedValue();
    return choice != null && _data != null && _data.complete(choice);
  }
}
