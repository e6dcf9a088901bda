package oracle.dbtools.importer.writers;

import oracle.dbtools.raptor.data.core.ImportProperties;

/**
 * One load method of the import (insert, insert script, external table, staging table,
 * SQL*Loader). getType() is the LOAD_METHOD value it serves; the import starts it with the
 * properties and model, then runs process() and finish().
 */
public interface IImportGenerator
{
  public String getName();

  public Integer getType();

  public boolean start(ImportProperties iProps, ImportGenModel iGenModel);

  public boolean start(ImportProperties iProps, ImportGenModel iGenModel, boolean skipToolProperties);

  public boolean process();

  /**
   * Releases what process() left open; a generator that keeps nothing open has nothing to do.
   */
  public default boolean finish()
  {
    return true;
  }
}
