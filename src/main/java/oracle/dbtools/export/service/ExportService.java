package oracle.dbtools.export.service;

import java.awt.Component;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.export.service.ExportServiceAddendumSD;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;

/**
 * One kind of export: start() readies it from the parameters and reports whether it can run,
 * export() runs it.
 */
public abstract class ExportService
{
  public abstract ExitCode start(ExportParms parms);

  public abstract void export();

  /**
   * Checks that the formats and the target fit together and that the target can be written.
   *
   * @param parms the export asked for, when known (may be null)
   * @param component the window that prompts belong to
   * @param addendum the checks of the host
   * @return null when the export may go on, "" to stop silently, else the message that says why
   *         not
   */
  public static String validateOptions(DDLFormat ddlFormat, ExtractDataFormat dataFormat, TargetFormat targetFormat,
    ExportParms parms, Component component, ExportServiceAddendumSD addendum)
  {
    if (targetFormat == null)
    {
      return oracle.dbtools.raptor.export.wizard.ExportWizArb.getString("NO_FILE"); //$NON-NLS-1$
    }
    return addendum.validateOptions(ddlFormat, dataFormat, targetFormat, component);
  }
}
