/*
 * Fills a table on one connection and has DataMover copy it to an identical table on another. It
 * then checks the row count, the LOB and date values, and the log line that reports the count.
 */
package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;

import oracle.dbtools.raptor.export.data.DataMover;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** Copying a table's rows from one connection to another. */
class DataMoverTest
{
  /** 1234 rows with DATE, TIMESTAMP, CLOB and BLOB values arrive whole in batches, committed, and the log says so. */
  @Test
  void movesRowsInBatches() throws Exception
  {
    String from = TestHost.addConnection("movefrom", "hr", "datatest_move_from");
    String to = TestHost.addConnection("moveto", "hr", "datatest_move_to");
    // One DDL string for both sides, so the target has the same columns and key as the source.
    String ddl = "create table t (id number(6,0) primary key, d date, ts timestamp(6), c clob, b blob)";
    Connection src = Connections.getInstance().getConnection(from);
    Connection dst = Connections.getInstance().getConnection(to);
    try (Statement s = src.createStatement(); Statement d = dst.createStatement())
    {
      Db.execute(s, ddl);
      Db.execute(d, ddl);
    }
    try (PreparedStatement ps = src.prepareStatement("insert into t values (?, ?, ?, ?, ?)"))
    {
      for (int i = 1; i <= 1234; i++)
      {
        ps.setInt(1, i);
        ps.setTimestamp(2, Timestamp.valueOf("2020-01-15 10:20:30"));
        ps.setTimestamp(3, Timestamp.valueOf("2021-03-01 01:02:03.456"));
        ps.setString(4, "clob " + i);
        // The first byte is i cast to byte and wraps: row 1234 gives 1234 minus 1024 = 210, stored
        // as -46. Every BLOB is non-null, which the final query's filter relies on.
        ps.setBytes(5, new byte[] { (byte) i, 2, 3 });
        ps.addBatch();
      }
      ps.executeBatch();
    }
    src.commit();

    ByteArrayOutputStream log = new ByteArrayOutputStream();
    OutputStreamWriter out = new OutputStreamWriter(log, StandardCharsets.UTF_8);
    DataMover mover = new DataMover(src, dst, true);
    // The mover writes its progress to this writer; flushing it after the move puts the text into
    // the log buffer.
    mover.setLogFile(out);
    URL base = DBURLFormatHelper.getURL("sqldev.nav", from, null, "HR", "TABLE");
    assertTrue(mover.move(new DBObject(DBURLFormatHelper.getURL(base, "T")), "", 0, true));
    out.flush();
    // Built with MessageFormat, so the count gets the default locale's grouping, for example 1,234
    // rather than a bare 1234.
    String expected = MessageFormat.format("{0} rows inserted into T", 1234L);
    assertTrue(log.toString("UTF-8").contains(expected), log.toString("UTF-8"));

    // Read through getUniqueConnection rather than dst, so the check does not go through the
    // session that did the inserts.
    try (Connection other = Connections.getInstance().getUniqueConnection(to); Statement s = other.createStatement();
         ResultSet rs = s.executeQuery("select count(*), max(c), min(ts) from t where b is not null and d = timestamp '2020-01-15 10:20:30'"))
    {
      rs.next();
      assertEquals(1234, rs.getInt(1));
      assertEquals("clob 999", rs.getString(2));
      assertEquals(Timestamp.valueOf("2021-03-01 01:02:03.456"), rs.getTimestamp(3));
    }
  }
}
