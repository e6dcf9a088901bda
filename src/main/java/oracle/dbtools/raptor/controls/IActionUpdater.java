package oracle.dbtools.raptor.controls;

/**
 * Something that shows actions (e.g. a toolbar) and refreshes their enabled state on request.
 */
public interface IActionUpdater
{
  void updateActions();
}
