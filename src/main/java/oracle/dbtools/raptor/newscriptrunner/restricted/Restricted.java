package oracle.dbtools.raptor.newscriptrunner.restricted;

/**
 * Restriction levels of script commands: R4 allows the fewest (no host commands, no file access,
 * no connecting), R0 all.
 */
public class Restricted {
  public enum Level {
    R0, R1, R2, R3, R4
  }
}
