/*
 * Makes every subclass bind as Monitor, with a bind cardinality of one.
 */
package oracle.dbtools.raptor.metrics.panel;

public abstract class Monitor extends AbstractContextObject {

  @Override
  protected Class<? extends AbstractContextObject> getBindAsClass() {
    return Monitor.class;
  }

  @Override
  protected int getBindCardinality() {
    return 1;
  }
  
}
