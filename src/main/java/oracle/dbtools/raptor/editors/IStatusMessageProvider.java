package oracle.dbtools.raptor.editors;

/**
 * A view that puts its own text on the status bar while it is active.
 */
public interface IStatusMessageProvider
{
  String getStatusMessage();
}
