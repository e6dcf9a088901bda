package oracle.dbtools.raptor.databasecopy;

/**
 * Told when a copy has ended, to refresh what shows the copied objects.
 */
public interface IAutoRefresh
{
  void refresh();
}
