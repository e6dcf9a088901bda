// Stand-in for the IDE host API (not rebuilt here): told when an item of a CheckBoxListModel is checked or unchecked.
package oracle.ide.controls.checkboxlist;

public interface CheckBoxListItemStateListener
{
  /** obj is the CheckBoxListCellData whose state changed. */
  void stateChanged(Object obj);
}
