package oracle.dbtools.raptor.query;

/**
 * Told of the progress of a query's result set.
 */
public interface QueryProgressListener
{
  void rsOpened();

  void rsRowFetched();

  void rsClosed();
}
