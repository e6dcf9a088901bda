package oracle.dbtools.importer.readers;

/**
 * Receives the events that a data reader fires (DataReader.fireListeners).
 */
public interface DataReaderListener
{
  public void raiseEvent(DataReaderEvent event);
}
