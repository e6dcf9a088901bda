/*
 * Drives the bind-variable prompt on a background thread while the test finds its dialog by title
 * and presses its buttons, then checks the map returned and the values kept in BindConfig. OK
 * hands back the remembered values, Cancel yields null, and a statement with no bind variables
 * yields an empty map.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.raptor.config.BindConfig;
import oracle.dbtools.raptor.dialogs.BindDialog;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** The bind variable prompt offers the values remembered from earlier runs. */
class BindDialogTest
{
  /**
   * getBindValues waits for the dialog to close, so it runs under Gui.async and the test can click
   * the dialog and then read the Future with a timeout.
   */
  private static Future<Map<String, Object>> prompt(String sql)
  {
    return Gui.async(() -> BindDialog.getBindValues(sql));
  }

  @Test
  void offersRememberedValuesAndReturnsNullWhenCancelled() throws Exception
  {
    TestHost.start();
    BindConfig.getInstance().setString("BD_DEPT", "10");
    // A remembered null comes back from OK as the literal "NULL_VALUE", yet stays null in the
    // store.
    BindConfig.getInstance().setString("BD_NAME", null);
    String title = oracle.dbtools.raptor.Messages.getString("BasicObjectModifier.1");

    Future<Map<String, Object>> applied = prompt("select * from emp where deptno = :BD_DEPT and ename = :BD_NAME");
    Window w = Gui.window(applied, Window.class, x -> x instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) x).getTitle()));
    Gui.click(w, "OK");
    Map<String, Object> values = applied.get(10, TimeUnit.SECONDS);
    assertEquals("10", values.get("BD_DEPT"));
    assertEquals("NULL_VALUE", values.get("BD_NAME"));
    assertEquals("10", BindConfig.getInstance().getString("BD_DEPT"));
    assertNull(BindConfig.getInstance().getString("BD_NAME"));

    Future<Map<String, Object>> cancelled = prompt("select :BD_DEPT from dual");
    Window w2 = Gui.window(cancelled, Window.class, x -> x instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) x).getTitle()));
    Gui.click(w2, "Cancel");
    assertNull(cancelled.get(10, TimeUnit.SECONDS));
    // Called directly on the test thread, since a statement with no binds must return an empty map
    // with no dialog to answer.
    assertEquals(Map.of(), BindDialog.getBindValues("select 1 from dual"));
  }
}
