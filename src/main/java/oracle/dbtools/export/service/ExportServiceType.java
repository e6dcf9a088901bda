package oracle.dbtools.export.service;

/**
 * The kinds of export: the wizard's export of objects and data (STANDARD), the quick DDL of
 * selected objects (QUICK) and the export of a grid's rows (JTABLE).
 */
public enum ExportServiceType
{
  STANDARD, QUICK, JTABLE
}
