/*
 * Rewrites a command's SQL by swapping each run of the context's substitution character plus a
 * name for a value looked up, upper-cased, in the context's map. replaceSubstitution is the entry
 * point: it returns at once unless both substitution and scan are on, and it writes back only a
 * changed text. A name the map lacks goes to the context's field provider.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.Map;

/**
 * Replaces substitution variables (&name, &&name, &name. ) in a command with their DEFINE values;
 * an unknown one is asked for through the context's substitution provider (&& also defines it).
 */
public class Substitution {
  public static class SubstitutionException extends Exception {
    public SubstitutionException( String message ) {
      super(message);
    }
  }

  private final ScriptRunnerContext ctx;

  public Substitution( ScriptRunnerContext ctx ) {
    this.ctx = ctx;
  }

  public void replaceSubstitution( ISQLCommand cmd ) throws SubstitutionException {
    if( !ctx.getSubstitutionOn() || !ctx.getScanOn() )
      return;
    String sql = cmd.getModifiedSQL();
    if( sql == null )
      return;
    String ret = replace(sql);
    // Setting both the modified and the plain SQL keeps them in step; an unchanged text leaves the
    // command untouched.
    if( !ret.equals(sql) ) {
      cmd.setModifiedSQL(ret);
      cmd.setSql(ret);
    }
  }

  String replace( String sql ) throws SubstitutionException {
    char c = ctx.getSubstitutionChar();
    if( sql.indexOf(c) < 0 )
      return sql;
    Map<String, String> defines = ctx.getMap();
    StringBuilder sb = new StringBuilder();
    int i = 0;
    int n = sql.length();
    while( i < n ) {
      char ch = sql.charAt(i);
      if( ch != c ) {
        sb.append(ch);
        i++;
        continue;
      }
      // A doubled character marks the name for storing, and start skips one or two characters: for
      // "&&x" at index 0, start is 2.
      boolean twice = i + 1 < n && sql.charAt(i + 1) == c;
      int start = i + (twice ? 2 : 1);
      int end = start;
      // Names run over letters, digits, _, $ and #, so in "a&b c" the name is "b" and end stops at
      // the blank.
      while( end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_' || sql.charAt(end) == '$' || sql.charAt(end) == '#') )
        end++;
      // A character with no name after it, such as a trailing "&" or "& ", is copied as plain
      // text.
      if( end == start ) {
        sb.append(ch);
        i++;
        continue;
      }
      String name = sql.substring(start, end);
      String value = defines.get(name.toUpperCase());
      // Lookups upper-case the name, so &Dept and &DEPT share one define.
      if( value == null && ctx.getSubstitutionFieldProvider() != null ) {
        value = ctx.getSubstitutionFieldProvider().getSubstitutionValue(ctx, name);
        if( value == null )
          throw new SubstitutionException("No value for substitution variable " + name);
        if( twice )
          defines.put(name.toUpperCase(), value);
      }
      // With no provider and no define the reference is copied unchanged, doubled character
      // included.
      if( value == null ) {
        sb.append(sql, i, end);
        i = end;
        continue;
      }
      sb.append(value);
      i = end;
      // One period right after a substituted name ends it and is dropped: with x=ab, "&x..c"
      // becomes "ab.c".
      if( i < n && sql.charAt(i) == '.' )
        i++;
    }
    return sb.toString();
  }
}
