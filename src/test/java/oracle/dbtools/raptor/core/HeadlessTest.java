package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.raptor.format.ExcelFormatter;
import oracle.dbtools.raptor.format.ExcelXFormatter;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.LogHandler;
import oracle.ide.boot.Launcher;

import org.junit.jupiter.api.Test;

/** The command-line (headless) framework. */
class HeadlessTest
{
  /** A console that writes to strings, as a headless command's console does to stdout and stderr. */
  private static final class Console extends HeadlessCore
  {
    final StringWriter out = new StringWriter();
    final StringWriter err = new StringWriter();

    @Override
    public boolean isOutputEnabled()
    {
      return true;
    }

    @Override
    protected PrintWriter getOutputWriter()
    {
      return new PrintWriter(out);
    }

    @Override
    protected PrintWriter getErrorWriter()
    {
      return new PrintWriter(err);
    }
  }

  /** Without a display the add-ins still set up the preferences and formatters that the commands use. */
  @Test
  void startsWithoutDisplay() throws Exception
  {
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    Path dir = Files.createTempDirectory("core-headless");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                                   "-Dide.user.dir=" + dir, "-cp", cp, Main.class.getName())
        .redirectErrorStream(true).start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(output.contains("storage=oracle.dbtools.raptor.config.DBConfig"), output);
    assertTrue(output.contains("formatters=true"), output);
  }

  /** The started program's state, printed by a JVM without a display. */
  static final class Main
  {
    public static void main(String[] args) throws Exception
    {
      Launcher.start(new String[] { "import" }, false);
      System.out.println("storage=" + ICommonConfig.Storage.getInstance().getClass().getName());
      System.out.println("formatters=" + FormatRegistry.getTypes().containsAll(Arrays.asList(ExcelFormatter.TYPE, ExcelXFormatter.TYPE)));
      System.exit(0);
    }
  }

  /** Console output keeps line separators: every line, the last one included, ends with one; a null entry ends the output. */
  @Test
  void consolePrintsLines()
  {
    Console console = new Console();
    console.printMessage("a\nb", null, "c");
    String sep = System.lineSeparator();
    assertEquals("a" + sep + "b" + sep, console.out.toString());
    console.printErrorMessage("");
    assertEquals(sep, console.err.toString());
  }

  /** The log file receives the program's warnings as "LEVEL: message"; other sources and finer levels stay out. */
  @Test
  void logFileTakesTheProgramsWarnings() throws Exception
  {
    File file = Files.createTempFile("core-headless", ".log").toFile();
    LogHandler handler = LogHandler.getInstance();
    assertTrue(handler.setLogFile(file.getPath(), new Console()));
    Logger.getLogger("oracle.dbtools.x").warning("disk full");
    Logger.getLogger("oracle.dbtools.x").finest("detail");
    Logger.getLogger("com.example").logp(java.util.logging.Level.WARNING, "com.example.X", "run", "elsewhere");
    handler.flush();
    assertEquals("WARNING: disk full\n", Files.readString(file.toPath()));
  }
}
