// Stand-in for the IDE host API (not rebuilt here): a plugin of an editor pane; it hears the pane's property changes.
package oracle.javatools.editor.plugins;

import java.beans.PropertyChangeListener;

import oracle.javatools.editor.BasicEditorPane;

public interface EditorPlugin extends PropertyChangeListener
{
  void install(BasicEditorPane pane);

  void deinstall(BasicEditorPane pane);
}
