// Stand-in for the maker's JDBC driver (not used here): a prepared statement whose text H2 refused when it was prepared. The Oracle driver sends a statement's text to the server only when the statement runs, so this one takes its binds and gives the server's error when it runs or is described.
package oracle.jdbc.stub;

import java.lang.reflect.Method;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

final class UnparsedStatement extends Delegate
{
  private final ConnectionHandler conn;
  private boolean closed;

  UnparsedStatement(ConnectionHandler conn, SQLException refusal)
  {
    super(refusal, OraclePreparedStatement.class);
    this.conn = conn;
  }

  @Override
  public Object invoke(Object self, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (method.getDeclaringClass() == Object.class)
    {
      return super.invoke(self, method, args);
    }
    switch (name)
    {
      case "close":
        closed = true;
        return null;
      case "isClosed":
        return closed;
      case "getConnection":
        return conn.connection();
      case "getWarnings":
        return null;
      default:
        // binds, batches and settings stay with the driver
        if (method.getReturnType() == void.class)
        {
          return null;
        }
        throw Errors.oracle((SQLException) target);
    }
  }
}
