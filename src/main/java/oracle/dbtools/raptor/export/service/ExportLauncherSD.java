package oracle.dbtools.raptor.export.service;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportService;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.export.service.ExportServicesRegistry;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * Runs an export from the IDE: start() readies it from the parameters, export() runs it as a
 * background task that opens the result (file, worksheet or clipboard) when done. A kind of export
 * with a registered service (a grid's JTABLE) is handed to that service; the others run through
 * the export engine here.
 */
public class ExportLauncherSD
{
  private ExportService _service;
  private ExportAPI _api;

  public void run(ExportParms parms)
  {
    ExitCode rc = start(parms);
    if (rc == ExitCode.EXIT_SUCCESS)
    {
      export();
    }
    else
    {
      Logger.warn(getClass(), rc.getShortMessage() + rc.getMessage());
    }
  }

  /**
   * @return EXIT_SUCCESS when the export can run
   */
  public ExitCode start(ExportParms parms)
  {
    _service = ExportServicesRegistry.getService(parms.getServiceType());
    if (_service != null)
    {
      return _service.start(parms);
    }
    try
    {
      _api = new ExportAPI();
      if (parms.getServiceType() == ExportServiceType.QUICK)
      {
        List<DBObject> objects = new ArrayList<DBObject>();
        for (BasicDBObject dbo : parms.getSourceDBObjectList())
        {
          objects.add(dbo instanceof DBObject ? (DBObject) dbo : new DBObject(dbo.getURL()));
        }
        _api.setQuickDDL(new ExtractListModel(objects), parms.getSaveAsType(), parms.getSaveAs());
      }
      else
      {
        ExtractListModel model = parms.getListModel();
        if (parms.getDDLFormat() != null)
        {
          model.setDDLFormat(parms.getDDLFormat());
        }
        if (parms.getDataFormat() != null)
        {
          model.setDataFormat(parms.getDataFormat());
        }
        _api.setExtractListModel(model);
        _api.setTargetFormat(parms.getTargetFormat());
      }
      return ExitCode.EXIT_SUCCESS;
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
      _api = null;
      ExitCode code = ExitCode.EXIT_SEVERE;
      code.setMessage(e.toString());
      return code;
    }
  }

  public void export()
  {
    if (_service != null)
    {
      _service.export();
    }
    else if (_api != null)
    {
      _api.writeExportWithDialog();
    }
  }
}
