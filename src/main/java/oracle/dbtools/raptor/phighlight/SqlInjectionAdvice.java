/*
 * Advisory issue marking a span where SQL injection analysis found a dependency path.
 */
package oracle.dbtools.raptor.phighlight;

public class SqlInjectionAdvice extends Issue {
	
	SqlInjectionAdvice(int begin, int end, String message) {
		super(begin, end, message, Type.ADVISORY);
	}
}
