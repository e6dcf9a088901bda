package oracle.dbtools.importer;

import java.math.BigDecimal;

/**
 * An import generator that can load a sample of the rows into a test table first, report the
 * result and clean up afterwards.
 */
public interface IImportTester
{
  /**
   * Loads at most rows rows into the test table; true when it ran.
   */
  public boolean test(BigDecimal rows);

  public StringBuffer getLogFromTest();

  public BigDecimal getOperationId();

  public boolean isDataRows();

  public boolean isBadRows();

  public boolean isLogRows();

  /**
   * @return a statement that shows the rejected rows of the test
   */
  public String handleBadFileTest();

  public void cleanupBadFileTest();

  /**
   * Drops what the test created.
   */
  public void cleanUpTest();
}
