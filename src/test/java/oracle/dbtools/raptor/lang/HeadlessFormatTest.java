package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.format.FormatCommandProcessor;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The headless "format" command formats a file tree into another. */
class HeadlessFormatTest
{
  @TempDir
  Path dir;

  @Test
  void formatsDirectoryTreeRelativeToCurrentDirectory() throws Exception
  {
    Files.createDirectories(dir.resolve("in/sub"));
    Files.writeString(dir.resolve("in/sub/a.sql"), "select a from t where x=1");
    String out = run("format", "input=in", "output=out", "currentDirectory=" + dir);
    assertEquals("", out);
    assertEquals("SELECT\n   a\nFROM t\nWHERE x = 1", Files.readString(dir.resolve("out/sub/a.sql")));
  }

  /** Without an input the usage line is printed; a current directory that is not there is named. */
  @Test
  void printsUsageOnBadArguments() throws Exception
  {
    assertTrue(run("format", "output=out", "currentDirectory=" + dir).startsWith("format input=<full input file or directory path> output="));
    String out = run("format", "input=a.sql", "output=b.sql", "currentDirectory=" + dir.resolve("nosuch"));
    assertTrue(out.startsWith("Cannot resolve currentDirectory=" + dir.resolve("nosuch")), out);
  }

  /** What the headless launcher does with the command line: parse it, run the task; returns what it printed. */
  private static String run(String... args) throws Exception
  {
    TestHost.start();
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try
    {
      new FormatCommandProcessor().parseCommandArguments(null, args).call();
    }
    finally
    {
      System.setOut(old);
    }
    return bytes.toString(StandardCharsets.UTF_8);
  }
}
