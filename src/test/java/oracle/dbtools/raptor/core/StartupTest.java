package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.test.TestHost;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;

import org.junit.jupiter.api.Test;

/** What the two start-up add-ins wire. */
class StartupTest
{
  /** The fonts, navigator setting, HTTP agent and preference storage are in place; a changed row limit reaches the script output. */
  @Test
  void addinsWireResourcesAndPreferences()
  {
    TestHost.start();
    assertTrue(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()).contains("Hack"),
               "the Hack fonts shipped in META-INF are registered");
    assertEquals("false", Ide.getIdeProperties().getProperty("TreeAutoExpander.Enabled"));
    assertNotNull(System.getProperty("http.agent"));
    assertTrue(ICommonConfig.Storage.getInstance() instanceof DBConfig);

    DBConfig cfg = DBConfig.getInstance();
    int rows = cfg.getInt("MAXSCRIPTROWS");
    try
    {
      cfg.putInt("MAXSCRIPTROWS", 123);
      assertEquals(123, ResultSetFormatter.getMaxRows());
    }
    finally
    {
      cfg.putInt("MAXSCRIPTROWS", rows);
    }
  }

  /** An integer preference without a default reads its stored value (or 0 when none is stored). */
  @Test
  void integerPreferencesWithoutDefault()
  {
    TestHost.start();
    DBConfig cfg = DBConfig.getInstance();
    cfg.putInt("IMPORT_LOAD_LIMIT", 7);
    assertEquals(7, cfg.getInt("IMPORT_LOAD_LIMIT"));
    assertEquals(0, cfg.getInt("CORE_TEST_NEVER_STORED"));
  }

  /** The environment that the tools read follows the IDE's line-terminator option (1 CRLF, 2 LF, 3 CR). */
  @Test
  void lineTerminatorFollowsEnvironmentOptions()
  {
    TestHost.start();
    EnvironOptions options = Ide.getEnvironOptions();
    int before = options.getLineTerminator();
    try
    {
      String[] expected = { null, "\r\n", "\n", "\r" };
      for (int kind = 1; kind <= 3; kind++)
      {
        options.set(options.getEncoding(), kind);
        assertEquals(expected[kind], IEnvironmentConfig.Storage.getInstance().getString("ENV_LINE_TERMINATOR"));
      }
    }
    finally
    {
      options.set(options.getEncoding(), before);
    }
  }
}
