package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.raptor.data.core.ColumnDefinitionDetective;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.readers.DataReadable;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.validators.LoadFieldValidator;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.test.TestHost;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reading data files as rows through the registered readers; column types guessed from them, field checks. */
class ReadersTest
{
  static final String EMP_CSV = "ID,NAME,HIRED\n1,\"Smith, J\",2020-01-15\n2,\"O\"\"Brien\",2021-03-01\n";

  @BeforeAll
  static void start()
  {
    TestHost.start();
  }

  static File file(String name, String text) throws Exception
  {
    File f = Files.createTempDirectory("readers").resolve(name).toFile();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  static DataReadable reader(String type, File f, String delimiter) throws Exception
  {
    return reader(type, f, delimiter, null);
  }

  static DataReadable reader(String type, File f, String delimiter, String terminator) throws Exception
  {
    ImportDataFormat format = new ImportDataFormat(BaseDataFormat.IMPORT_WIZARD, type);
    format.setEncoding("UTF-8");
    format.isHeader(true);
    if (delimiter != null)
    {
      format.setDelimiter(delimiter);
    }
    format.setEnclosureLeft("\"");
    format.setEnclosureRight("\"");
    format.isEnclosureRightDouble(true);
    if (terminator != null)
    {
      format.setRecordTerminator(terminator);
    }
    DataReadable r = DataReaderRegistry.getReader(type);
    r.setDataFormat(format);
    r.setFileName(f.getPath());
    return r;
  }

  static List<Object[]> rows(DataReadable r) throws Exception
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    r.start();
    while (r.hasMoreRows())
    {
      rows.add(r.readline());
    }
    r.closeFile();
    return rows;
  }

  /** Enclosures with doubling, a delimiter inside an enclosure, and the header row. */
  @Test
  void readsCsvRows() throws Exception
  {
    DataReadable r = reader("csv", file("emp.csv", EMP_CSV), null);
    assertArrayEquals(new String[] { "ID", "NAME", "HIRED" }, r.getColumnNames());
    List<Object[]> rows = rows(r);
    assertEquals(3, rows.size());
    assertArrayEquals(new Object[] { "1", "Smith, J", "2020-01-15" }, rows.get(1));
    assertArrayEquals(new Object[] { "2", "O\"Brien", "2021-03-01" }, rows.get(2));
  }

  /** Duplicate header names get a running number; an unterminated enclosure is a format error at the row's end; whitespace runs split once. */
  @Test
  void delimitedRules() throws Exception
  {
    DataReadable r = reader("dsv", file("h.dsv", "A,A,B,A\n3,\"unterminated\n"), ",");
    assertArrayEquals(new String[] { "A", "A2", "B", "A3" }, r.getColumnNames());
    r.start();
    r.hasMoreRows();
    r.readline();
    assertTrue(r.hasMoreRows());
    DataFormatException e = assertThrows(DataFormatException.class, r::readline);
    assertEquals("3,\"unterminated".length(), e.getPosition());
    r.closeFile();

    DataReadable ws = reader("dsv", file("w.dsv", "X Y\na  \tb\n"), "  ");
    assertArrayEquals(new Object[] { "a", "b" }, rows(ws).get(1));
    // a delimiter given in hex whose two bytes make one character
    assertArrayEquals(new String[] { "A", "B" }, reader("dsv", file("x.dsv", "A\u00a7B\n1\u00a72\n"), "X'C2A7'").getColumnNames());
  }

  /** An empty record between two terminators stays a record of its own, with CR and with a terminator of the user's. */
  @Test
  void emptyRecordKeepsItsPlace() throws Exception
  {
    String[][] terms = { { "\\r", "\r" }, { "|", "|" } };
    for (String[] t : terms)
    {
      DataReadable r = reader("dsv", file("t.dsv", "ID,NAME" + t[1] + "1,a" + t[1] + t[1] + "2,b" + t[1]), ",", t[0]);
      List<Object[]> rows = rows(r);
      assertEquals(4, rows.size(), t[0]);
      assertArrayEquals(new Object[] { "2", "b" }, rows.get(3), t[0]);
    }
  }

  /** The rows of EMP_CSV in an Excel 2007 sheet, with their header line. */
  static File xlsx() throws Exception
  {
    File f = Files.createTempDirectory("readers").resolve("emp.xlsx").toFile();
    try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(f))
    {
      XSSFSheet s = wb.createSheet("emp");
      String[][] cells = { { "ID", "NAME", "HIRED" }, { "1", "Smith, J", "2020-01-15" }, { "2", "O\"Brien", "2021-03-01" } };
      for (int i = 0; i < cells.length; i++)
      {
        for (int j = 0; j < 3; j++)
        {
          s.createRow(i);
        }
        for (int j = 0; j < 3; j++)
        {
          s.getRow(i).createCell(j).setCellValue(cells[i][j]);
        }
      }
      wb.write(out);
    }
    return f;
  }

  /** An Excel 2007 sheet gives the same rows as the CSV. */
  @Test
  void readsXlsxRows() throws Exception
  {
    DataReadable r = reader("xlsx", xlsx(), null);
    assertArrayEquals(new String[] { "ID", "NAME", "HIRED" }, r.getColumnNames());
    List<Object[]> rows = rows(r);
    assertEquals("O\"Brien", rows.get(2)[1]);
  }

  /** A header that starts in column B: each value and width stands under its own column name. */
  @Test
  void xlsxHeaderOffColumnA() throws Exception
  {
    File f = Files.createTempDirectory("readers").resolve("off.xlsx").toFile();
    try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(f))
    {
      XSSFSheet s = wb.createSheet("off");
      String[][] cells = { { "ID", "NAME" }, { "12345", "x" } };
      for (int i = 0; i < cells.length; i++)
      {
        s.createRow(i).createCell(1).setCellValue(cells[i][0]);
        s.getRow(i).createCell(2).setCellValue(cells[i][1]);
      }
      wb.write(out);
    }
    DataReadable r = reader("xlsx", f, null);
    assertArrayEquals(new String[] { "ID", "NAME" }, r.getColumnNames());
    assertArrayEquals(new Object[] { "12345", "x" }, rows(r).get(1));
    assertEquals(5, r.getWidth(0));
    assertEquals(1, r.getWidth(1));
  }

  static LoadField field(int id, String name)
  {
    Column c = new Column();
    c.setSourceColID(id);
    c.setSourceColumnName(name);
    c.setName(name);
    LoadField f = new LoadField();
    f.setName(name);
    f.setColumn(c);
    return f;
  }

  /** Gives each field's column the type and format that the detective finds in the rows of the CSV text. */
  static void detect(String fileName, String csv, LoadField... fields) throws Exception
  {
    List<Object[]> rows = rows(reader("csv", file(fileName, csv), null));
    ColumnDefinitionDetective detective = new ColumnDefinitionDetective(Locale.US, null);
    for (LoadField f : fields)
    {
      detective.detect(rows, f, true);
    }
  }

  /** The rows of emp.csv give ID a small NUMBER, HIRED a DATE with the first mask that fits, NAME a VARCHAR2 wide enough. */
  @Test
  void detectsColumnTypes() throws Exception
  {
    LoadField id = field(0, "ID");
    LoadField name = field(1, "NAME");
    LoadField hired = field(2, "HIRED");
    detect("emp.csv", EMP_CSV, id, name, hired);
    assertEquals("NUMBER", id.getColumn().getType());
    assertTrue(id.getColumn().getPrecision() > 0 && id.getColumn().getPrecision() < 5, "" + id.getColumn().getPrecision());
    assertEquals("VARCHAR2", name.getColumn().getType());
    assertTrue(name.getColumn().getPrecision() >= 8);
    assertEquals("DATE", hired.getColumn().getType());
    assertEquals("RRRR-MM-DD", hired.getColumn().getFormat());
  }

  /**
   * Codes padded with zeros stay text; a date column whose last cell is empty keeps its mask; date-times with
   * fractions of a second are TIMESTAMP.
   */
  @Test
  void detectsCodesDatesAndTimestamps() throws Exception
  {
    String csv = "CODE,HIRED,AT\n007,2020-01-15,2020-01-15 10:11:12.5\n001,,2021-03-01 08:05:09.25\n";
    LoadField code = field(0, "CODE");
    LoadField hired = field(1, "HIRED");
    LoadField at = field(2, "AT");
    detect("codes.csv", csv, code, hired, at);
    assertEquals("VARCHAR2", code.getColumn().getType());
    assertEquals("DATE", hired.getColumn().getType());
    assertEquals("RRRR-MM-DD", hired.getColumn().getFormat());
    assertEquals("TIMESTAMP", at.getColumn().getType());
    assertEquals("YYYY-MM-DD HH24:MI:SS.FF", at.getColumn().getFormat());
  }

  /** Two fields mapped to one column fail the mapping check as SEVERE; a field of its own passes. */
  @Test
  void duplicateMappingIsSevere()
  {
    LoadField a = field(0, "A");
    LoadField b = field(1, "B");
    LoadField c = field(2, "C");
    b.getColumn().setName("A");
    ImportProperties props = new ImportProperties();
    props.put(ImportKeys.SELECTED_COLUMNS, new Column[] { a.getColumn(), b.getColumn(), c.getColumn() });
    LoadFieldValidator v = new LoadFieldValidator(props, a);
    assertEquals(ExitCode.EXIT_SEVERE, v.run(LoadFieldValidator.Test.MAPPED));
    assertTrue(v.getStatus().contains("A, B"), v.getStatus());
    assertEquals(ExitCode.EXIT_SUCCESS, new LoadFieldValidator(props, c).run(LoadFieldValidator.Test.MAPPED));
  }
}
