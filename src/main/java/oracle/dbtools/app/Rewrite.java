package oracle.dbtools.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

/**
 * A transformation of SQL and PL/SQL source text that runs over single texts or whole files. The
 * names given to it (null: none) are those the transformation is restricted to or leaves alone, as
 * the subclass says.
 */
public abstract class Rewrite {
  protected final Set<String> names;

  public Rewrite( Set<String> names ) {
    this.names = names;
  }

  /**
   * The new text, or null when the text stays as it is.
   * 
   * @param status the outline of the text (may be null)
   */
  public abstract String transform( String text, List<LexerToken> tokens, LazyNode status ) throws SyntaxError;

  /** a report of what the last runs found */
  protected abstract String found();

  /** a report of what the last runs changed */
  protected abstract String changed();

  /**
   * Transforms the file (each file of a directory tree) and writes the changed text back.
   */
  public void rewrite( File file ) throws FileNotFoundException, Exception {
    if( !file.exists() )
      throw new FileNotFoundException(file.getAbsolutePath());
    if( file.isDirectory() ) {
      File[] children = file.listFiles();
      if( children != null )
        for( File f : children )
          rewrite(f);
      return;
    }
    String text = Service.readFile(file.getAbsolutePath());
    List<LexerToken> tokens = LexerToken.parse(text);
    String out = transform(text, tokens, StackParser.getInstance().parse(tokens));
    if( out != null && !out.equals(text) )
      Files.write(file.toPath(), out.getBytes(StandardCharsets.UTF_8));
    System.out.println(file.getName() + ": " + found() + " " + changed());
  }
}
