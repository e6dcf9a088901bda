// Stand-in for the IDE host API (not rebuilt here): lets a page of a dialog enable its OK button.
package oracle.ide.panels;

public interface DialogCallbacks
{
  void enableOKButton(boolean enable);
}
