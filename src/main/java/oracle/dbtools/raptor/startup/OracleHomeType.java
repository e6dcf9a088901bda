package oracle.dbtools.raptor.startup;

/**
 * The kinds of Oracle client installs the tools can use.
 */
public enum OracleHomeType
{
  /** An Instant Client folder: the libraries lie in the folder itself. */
  INSTANT_CLIENT("oracle.dbtools.raptor.startup.HomeSupport$InstantClientTester"),
  /** A full Oracle home: the libraries lie in its lib (bin on Windows) folder. */
  FULL_HOME("oracle.dbtools.raptor.startup.HomeSupport$FullHomeTester");

  private final String m_tester;

  OracleHomeType(String tester)
  {
    m_tester = tester;
  }

  /**
   * @return the class whose main method checks a client of this kind (its one argument is the
   *         folder)
   */
  public String getTesterClass()
  {
    return m_tester;
  }
}
