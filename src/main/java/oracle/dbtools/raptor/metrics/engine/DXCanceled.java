package oracle.dbtools.raptor.metrics.engine;

/**
 * The exception that signals a canceled engine call.
 */
public class DXCanceled extends DXException {

  /**
   * The serialization version stays fixed at 1 while the class shape is unchanged.
   */
  private static final long serialVersionUID = 1l;

}
