package oracle.dbtools.raptor.runner;

/**
 * The direction of a PL/SQL parameter.
 */
public enum Mode {
  IN, OUT, IN_OUT;

  /**
   * The mode of a dictionary value: "IN", "OUT", "IN/OUT" or "IN OUT"; IN when unknown.
   */
  public static Mode getMode( String mode ) {
    if( mode == null )
      return IN;
    String m = mode.trim().toUpperCase().replace('/', '_').replace(' ', '_');
    return "OUT".equals(m) ? OUT : "IN_OUT".equals(m) ? IN_OUT : IN;
  }
}
