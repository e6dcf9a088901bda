package oracle.dbtools.raptor.export.service;

import java.awt.Component;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;

/**
 * The IDE's part of the export checks: the format combinations the export engine accepts, and the
 * target file checks that may ask the user (overwrite, create the directory) in a dialog.
 */
public class ExportServiceAddendumSD
{
  /**
   * @return null when the export may go on, "" to stop silently, else the message that says why
   *         not
   */
  public String validateOptions(DDLFormat ddlFormat, ExtractDataFormat dataFormat, TargetFormat targetFormat, Component component)
  {
    return ExportAPI.validateOptions(ddlFormat, dataFormat, targetFormat, component);
  }
}
