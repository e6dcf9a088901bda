/*
 * Exports a grid's rows: start checks that the list model's first data object holds a table,
 * applies any data format and readies an ExportAPI; export then writes through it once.
 */
package oracle.dbtools.raptor.export.service;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportService;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;

/**
 * Exports the rows of a grid (a JTable of a query or an object) in the chosen data format.
 */
public class XSJTable extends ExportService
{
  private ExportAPI _api;

  @Override
  public ExitCode start(ExportParms parms)
  {
    ExtractListModel model = parms.getListModel();
    ExtractObject grid = model != null ? model.getFirstDataObject() : null;
    // With no model, data object or table there is nothing to export, so start fails with the
    // NO_DATA message and export then does nothing.
    if (grid == null || grid.getTable() == null)
    {
      ExitCode code = ExitCode.EXIT_ERROR;
      code.setMessage(ExportWizArb.getString("NO_DATA")); //$NON-NLS-1$
      return code;
    }
    if (parms.getDataFormat() != null)
    {
      model.setDataFormat(parms.getDataFormat());
    }
    _api = new ExportAPI();
    _api.setExtractListModel(model);
    _api.setTargetFormat(parms.getTargetFormat());
    return ExitCode.EXIT_SUCCESS;
  }

  @Override
  public void export()
  {
    if (_api != null)
    {
      _api.writeExportWithDialog();
      // Dropped after writing, so a further export call without a new start does nothing.
      _api = null;
    }
  }
}
