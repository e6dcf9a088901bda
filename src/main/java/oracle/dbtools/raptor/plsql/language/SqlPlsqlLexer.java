/*
 * Builds one static, case-insensitive keyword table that every lexer instance shares and that the
 * constructor hands to the base lexer. Words come from the SQL keyword, SQL DW word and PL/SQL
 * keyword lists, a few extra type names, and any quoted grammar symbol not already present. Each
 * word gets an id offset by KW_base.
 */
package oracle.dbtools.raptor.plsql.language;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.javatools.parser.plsql.PlsqlTokens;
import oracle.javatools.parser.plsql.SqlKeywords;
import oracle.javatools.parser.util.KeywordTable;

/**
 * Lexer for PL/SQL used by the editor.
 */
public class SqlPlsqlLexer extends BaseSqlLexer
{   
  /**
   * Keyword id base offset, this number is added to all keyword ids
   * stored in the KeywordTable.
   */
  public static final int KW_base = 1024;

  /**
   * Filled once by the static block, before any constructor runs.
   */
  private static KeywordTable keywordTable;  
  public SqlPlsqlLexer()
  {
    super(SqlPlsqlLexer.keywordTable);
  }

  static String[] extraKeywords = new String[] {
      "anydata",
      "anydataset",
      "anytype",
      "uritype",
      "sdo_geometry",
      "sdo_georaster",
      "ordaudio",
      "ordimage",
      "pls_integer",
      "binary_integer",
      "simple_integer",
      "boolean",
      };
  
  static {
    // Ids run in list order: SQL words take 0 to skw-1, then come DW words, PL/SQL words and
    // extraKeywords. A word that appears in several lists keeps the id from the last put.
    int skw = SqlKeywords.KW_words.length;
    int sdw = SqlKeywords.DW_words.length;
    int pkw = PlsqlTokens.KW_words.length;
    // Word order does not matter.
    HashMap<String, Integer> table = new HashMap<String, Integer>();
    for (int i=0; i<skw; i++)
      table.put(SqlKeywords.KW_words[i], i);
    for (int i=0; i<sdw; i++)
      table.put(SqlKeywords.DW_words[i], i+skw);
    for (int i=0; i<pkw; i++)
      table.put(PlsqlTokens.KW_words[i], i+skw+sdw);
    for (int i=0; i<extraKeywords.length; i++)
      table.put(extraKeywords[i], i+skw+sdw+pkw);

    // Add simple words used in punctuation keywords.
    Set<String> extras = new HashSet<String>();
    for (String w: SqlEarley.getInstance().allSymbols) {
      // Only quoted grammar symbols are taken, with the quotes stripped and the word lowercased,
      // so 'LOOP' becomes loop.
      if (w != null && w.startsWith("'") && w.length()>1) {
        w = w.substring(1, w.length()-1).toLowerCase();
        if (!table.containsKey(w))
          extras.add(w);
      }
    }
    // add these to the keywords table
    int id = skw+sdw+pkw+extraKeywords.length;
    // New words get ids after the last extra keyword, in set iteration order.
    for (String w: extras)
      table.put(w, id++);
    
    Set<Map.Entry<String, Integer>> es = table.entrySet();
    int count = es.size();
    SqlPlsqlLexer.keywordTable = new KeywordTable(count);
    SqlPlsqlLexer.keywordTable.setCaseSensitivity(false);
    for (Map.Entry<String, Integer> e: es) {
      String word = e.getKey();
      int ord = e.getValue();
      // Stored ids are shifted by KW_base, so ordinal 3 becomes 1027.
      SqlPlsqlLexer.keywordTable.addKeyword(word, ord+KW_base);
    }
  }
} //SqlPlsqlLexer
