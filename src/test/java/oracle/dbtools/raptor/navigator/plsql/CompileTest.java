package oracle.dbtools.raptor.navigator.plsql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.dbtools.raptor.compiler.OraSubmitResults;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** LANG-14: Compile sends the editor's text ("create or replace ...") as the statement that creates the unit. */
class CompileTest
{
  @Test
  void compileSendsTheEditorsText() throws Exception
  {
    String conn = TestHost.addConnection("langcomp", "hr", "langcomp");
    OraSubmitResults r = new OraPls(Connections.getInstance().getConnection(conn)).plsSubmit("HR", "create or replace procedure p1 is begin null; end;");
    // the database stand-in has no PL/SQL: its refusal quotes the statement it was sent
    String message = r.getErrorList().get(0).getErrorMessage();
    assertTrue(message.contains("\"create or replace [*]procedure p1"), message);
  }
}
