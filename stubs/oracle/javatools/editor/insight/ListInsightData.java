// Stand-in for the IDE host API (not rebuilt here): completion choices shown as a list.
package oracle.javatools.editor.insight;

import javax.swing.ListModel;

public interface ListInsightData extends InsightData
{
  Object[] getData();

  Object[] getMatchingData();

  int getMatchingDataCount();

  Object getDefault();

  ListModel getListModel();
}
