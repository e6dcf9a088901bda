/*
 * Carries an export request as plain mutable fields, set and read through matching accessors with
 * no checks or logic between them. ExportService.start and validateOptions take an instance, so
 * one object built up by setters is handed to the service that runs the export.
 */
package oracle.dbtools.export.service;

import java.util.List;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;

/**
 * What an export is asked to do: the kind of export, the objects (as an extract list model, its
 * objects, or plain database objects), the formats, and where the result goes.
 */
public class ExportParms
{
  /**
   * Defaults to STANDARD; every other field starts null, or 0 for the save-as type.
   */
  private ExportServiceType _serviceType = ExportServiceType.STANDARD;
  /**
   * The three source fields are independent; setting one leaves the others as they were.
   */
  private ExtractListModel _listModel;
  private List<ExtractObject> _sourceExtractObjectList;
  private List<BasicDBObject> _sourceDBObjectList;
  private TargetFormat _targetFormat;
  private DDLFormat _ddlFormat;
  private ExtractDataFormat _dataFormat;
  private int _saveAsType;
  private String _saveAs;

  public ExportServiceType getServiceType()
  {
    return _serviceType;
  }

  public void setServiceType(ExportServiceType serviceType)
  {
    _serviceType = serviceType;
  }

  public ExtractListModel getListModel()
  {
    return _listModel;
  }

  public void setListModel(ExtractListModel listModel)
  {
    _listModel = listModel;
  }

  public List<ExtractObject> getSourceExtractObjectList()
  {
    return _sourceExtractObjectList;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through the getter.
   */
  public void setSourceExtractObjectList(List<ExtractObject> list)
  {
    _sourceExtractObjectList = list;
  }

  public List<BasicDBObject> getSourceDBObjectList()
  {
    return _sourceDBObjectList;
  }

  public void setSourceDBObjectList(List<BasicDBObject> list)
  {
    _sourceDBObjectList = list;
  }

  public TargetFormat getTargetFormat()
  {
    return _targetFormat;
  }

  public void setTargetFormat(TargetFormat targetFormat)
  {
    _targetFormat = targetFormat;
  }

  public DDLFormat getDDLFormat()
  {
    return _ddlFormat;
  }

  public void setDDLFormat(DDLFormat ddlFormat)
  {
    _ddlFormat = ddlFormat;
  }

  public ExtractDataFormat getDataFormat()
  {
    return _dataFormat;
  }

  public void setDataFormat(ExtractDataFormat dataFormat)
  {
    _dataFormat = dataFormat;
  }

  /**
   * @return where a quick DDL goes: 0 a file, 4 a worksheet, 5 the clipboard
   */
  public int getSaveAsType()
  {
    return _saveAsType;
  }

  public void setSaveAsType(int saveAsType)
  {
    // Any int is stored as given, including values outside the documented ones.
    _saveAsType = saveAsType;
  }

  public String getSaveAs()
  {
    return _saveAs;
  }

  public void setSaveAs(String saveAs)
  {
    _saveAs = saveAs;
  }
}
