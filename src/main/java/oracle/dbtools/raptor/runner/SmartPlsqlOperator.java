package oracle.dbtools.raptor.runner;

/**
 * An operation on expression texts, applied to each text of a list (one operand) or to each pair
 * of two lists (two operands).
 */
public abstract class SmartPlsqlOperator {
  /** one operand: changes op in place */
  public void operate( StringBuffer op ) {
  }

  /** two operands: changes op1 in place with op2 */
  public void operate( StringBuffer op1, StringBuffer op2 ) {
  }

  /**
   * The operation applied to each operand.
   */
  public static StringBuffer[] performOperation( StringBuffer[] operands, SmartPlsqlOperator op ) {
    if( operands == null )
      return new StringBuffer[0];
    for( StringBuffer sb : operands )
      op.operate(sb);
    return operands;
  }

  /**
   * Every pair: a copy of each left operand with each right operand applied.
   */
  public static StringBuffer[] performOperation( StringBuffer[] left, StringBuffer[] right, SmartPlsqlOperator op ) {
    if( right == null || right.length == 0 )
      return left;
    StringBuffer[] ret = new StringBuffer[left.length * right.length];
    int k = 0;
    for( StringBuffer a : left )
      for( StringBuffer b : right ) {
        StringBuffer copy = new StringBuffer(a);
        op.operate(copy, b);
        ret[k++] = copy;
      }
    return ret;
  }
}
