/*
 * Classifies data format names, picks the list of import formats offered for a given format, and
 * checks whether an import format and an export format are in the same family, either
 * delimited/CSV/text or Excel. All matching uses case-sensitive equals.
 */
package oracle.dbtools.raptor.datatools.core;

import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.data.core.ImportDataFormat;

public final class DataFormatHelper {

    /**
     * Lowercased when the class loads, so isExcel only matches the lowercase form of this display
     * name.
     */
    public static String EXCEL="Excel 95-2003 ( XLS)".toLowerCase();
    public static String EXCELX ="Excel 2003+ ( XLSX )".toLowerCase();
    public static String HSV ="hdfs delimited".toLowerCase();
      
    private static String [] IMPORTformatS_HSV = new String[]{HSV};
    private static String [] IMPORTformatS_DELIMITED = new String[]{BaseDataFormat.DELIMITED, BaseDataFormat.CSV, BaseDataFormat.TEXT};
	private static String [] IMPORTformatS_EXCEL = new String[]{EXCEL, EXCELX};
   
	public static boolean isText(String format) {
		return format != null && (format.equals(ImportDataFormat.TEXT)|| format.equals("tsv")|| format.equals("txt"));
	}
	public static boolean isExcel(String format) {
		return format != null && (format.equals(EXCEL)|| format.equals("xls"));
	}
	public static boolean isExcelX(String format) {
		return format != null && (format.equals(EXCELX)|| format.equals("xlsx"));
	}
	public static boolean isHSV(String format) {
		return format != null && (format.equals(HSV));
	}
	
	/**
	 * Null and any unrecognised name fall through to the delimited list. The static array itself
	 * is returned, so a change a caller makes to it is seen by every later call.
	 */
	public static String[] getImportFormats(String format){
		if (isExcel(format) || isExcelX(format)){
			return IMPORTformatS_EXCEL;
		} else if (isHSV(format)){
			return IMPORTformatS_HSV;
		}
		return IMPORTformatS_DELIMITED;
	}

	/**
	 * importDataFormat must be non-null. A null export format is compatible with any import.
	 * Otherwise a delimited, CSV or text import matches only the delimited family, and every other
	 * import matches only BaseDataFormat's two Excel names.
	 */
	public static boolean isCompatible(ImportDataFormat importDataFormat, String exportDataFormat) {
		if (ImportDataFormat.isDelimited(importDataFormat.getFormat()) || ImportDataFormat.isCsv(importDataFormat.getFormat()) || ImportDataFormat.isText(importDataFormat.getFormat())) {
			return (exportDataFormat == null ||  (exportDataFormat.equals(BaseDataFormat.DELIMITED) || exportDataFormat.equals(BaseDataFormat.CSV) || exportDataFormat.equals(BaseDataFormat.TEXT)));
		} else {
			return (exportDataFormat == null ||  (exportDataFormat.equals(BaseDataFormat.EXCEL) || exportDataFormat.equals(BaseDataFormat.EXCELX)));
		}
	}
}
