package oracle.dbtools.parser.plsql.doc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.util.Service;

/**
 * Syntax snippets and documentation links by grammar symbol. The snippets are harvested from the
 * grammar: every rule that starts with a keyword gives its symbol a template, e.g. "SELECT
 * [select_list] FROM [from_list]", with the symbols to fill in as [placeholders] and the optional
 * parts left out. The railroad diagrams of the SQL reference are not shipped with this build, so
 * no symbol has a documentation page.
 */
public class HarvestDoc {
  private static Map<Long, Set<Substr>> templates = null;
  private static final Map<Integer, DocURL> railroads = new HashMap<Integer, DocURL>();

  /**
   * The templates of each symbol, kept under the pair (symbol, 0): any rule head.
   */
  public static synchronized Map<Long, Set<Substr>> getTemplates() {
    if( templates == null ) {
      templates = new HashMap<Long, Set<Substr>>();
      SqlEarley earley = SqlEarley.getInstance();
      for( Parser.Tuple rule : earley.rules ) {
        if( rule.rhs.length < 2 || !earley.allSymbols[rule.rhs[0]].startsWith("'") )
          continue;
        StringBuilder text = new StringBuilder();
        int placeholders = 0;
        for( int sym : rule.rhs ) {
          String name = earley.allSymbols[sym];
          if( name.endsWith("_opt") )
            continue;
          if( 0 < text.length() )
            text.append(' ');
          if( name.startsWith("'") )
            text.append(name.substring(1, name.length() - 1));
          else {
            text.append('[').append(name).append(']');
            placeholders++;
          }
        }
        if( placeholders == 0 )
          continue;
        long key = Service.lPair(rule.head, 0);
        Set<Substr> set = templates.get(key);
        if( set == null )
          templates.put(key, set = new HashSet<Substr>());
        String s = text.toString();
        set.add(new Substr(0, s.length(), s, key, railroads.get(rule.head)));
      }
    }
    return templates;
  }

  /**
   * The documentation page of each grammar symbol that has one.
   */
  public static Map<Integer, DocURL> getRailroads() {
    return railroads;
  }
}
