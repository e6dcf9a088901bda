package oracle.dbtools.extract.models;

import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.format.IResultsFormatterWrapper;

/**
 * How the data of an extract object is named and read.
 */
public interface IExtractSqlHandler
{
  /**
   * @return the name the object's data is exported under
   */
  String getInternalTableName(ExtractObject obj);

  /**
   * @return the rows of the object's data
   */
  IResultsFormatterWrapper getDataProvider(ExtractObject obj) throws Exception;
}
