package oracle.dbtools.raptor.controls;

import java.util.List;

import oracle.ide.model.Displayable;

/**
 * Makes the text put into a code editor when navigator items are dropped on it. Handlers are
 * registered by database type and object type in RaptorCodeEditorDnDProviderRegistry.
 */
public interface RaptorCodeEditorDnDHandler
{
  /**
   * @param dropItems the items dropped, all of the type the handler is registered for
   * @return the text to insert, or null when the user cancelled
   */
  String handleDrop(List<Displayable> dropItems) throws RaptorCodeEditorDnDHandlerException;

  /**
   * Tells the handler the connection of the editor the items are dropped on (e.g. to leave out
   * the schema of objects that connection owns).
   */
  void setWorksheetConnectionName(String connectionName);
}
