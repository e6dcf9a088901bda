/*
 * Supplies the completion popup's list and applies the chosen entry to the editor document. The
 * CompletionInsight given at construction provides the prefixes, caret, document, parser tokens,
 * selection order and more-entries flags. setData stores the candidates, getMatchingData sorts
 * them and sets their prefix lengths, and the ListModel reads the same array. complete swaps the
 * typed prefix for the formatted choice, or for several selected rows joined with generated
 * aliases. It uses token helpers to widen or narrow the replaced range around dotted names and
 * turns [ ] placeholders into tab ranges.
 */
package oracle.dbtools.raptor.insight;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.refactor.ProcedureExtractor;
import oracle.dbtools.util.Service;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditDescriptor;
import oracle.javatools.editor.TextTabber;
import oracle.javatools.editor.insight.ListInsightData;

public class DBListInsightData implements ListInsightData {
  private Logger logger = Logger.getLogger(DBListInsightData.class.getName());

  /**
   * List view read live from _matchingDataList, so replacing that array changes what the list
   * shows; listeners are not stored, so no change events are sent.
   */
  protected ListModel instance =
    new ListModel()
  {
    public Object getElementAt(final int index) 
    {
      if (index >= _matchingDataList.length || index < 0)
        return null;

      return _matchingDataList[index];
    }

    public int getSize() 
    {
      return _matchingDataList.length;
    }

    public void removeListDataListener(ListDataListener listener) 
    {
    }

    public void addListDataListener(ListDataListener listener) 
    {
    }
  };
 
  /**
   * Current candidates, set by setData and replaced by getMatchingData's sorted copy; complete
   * indexes it with the list's selected rows, so those rows refer to this array as last sorted.
   */
  protected SuggestedItem[] _matchingDataList;
  /**
   * Source of prefixes, caret, document, parser tokens, selection state and the raise-limit flags.
   */
  final CompletionInsight _insight;
  
  DBListInsightData(final CompletionInsight insight)
  {
    _insight = insight;
  }

  // Basic ListInsightData Methods
  public Object[] getData()
  {
    return getMatchingData();
  }

  /**
   * Sorting happens only when an aliased prefix exists. Items go into a TreeSet, so they come out
   * in SuggestedItem order and items comparing equal collapse to one. An over-limit auto-invoked
   * list returns an empty array and leaves the stored array unsorted.
   */
  public Object[] getMatchingData()
  {
    int aliasedPrefixLength = _insight.getAliacedPrefix().length();

    if (aliasedPrefixLength > 0) {
      
      Set<SuggestedItem> sortedSet = new TreeSet<SuggestedItem>();
      
      for (SuggestedItem si : this._matchingDataList) {
        // More-entries rows and templates keep their own prefix length.
        if ("...".equals(si.getName()) || "TEMPLATE".equals(si.getType())) {
          sortedSet.add(si);
        } else {
            // The prefix length tells complete how many characters before the caret to replace;
            // items with an empty owner use the identifier prefix length instead.
            int dotPrefixLength = aliasedPrefixLength;
            if ("".equals(si.getOwner())) {
              dotPrefixLength = _insight.identifierPrefix.length();      
            }
            si.setPrefixLength(dotPrefixLength);
            sortedSet.add(si);
        }
      }

      // was auto invoked, too many items
      if (_insight.wasAutoInvoked
          && DBConfig.getInstance().getInt("MAXTRIGGERCOMPLETIONLISTSIZE") < sortedSet.size()) {
        return new SuggestedItem[] {};
      }

      this._matchingDataList = new SuggestedItem[sortedSet.size()];
      
      int i=0;
      for (SuggestedItem si : sortedSet) {
        this._matchingDataList[i++] = si;
      }      
    }    
    return _matchingDataList;
  }

  public int getMatchingDataCount()
  {
    final Object[] matchingData = getMatchingData();

    return matchingData == null ? 0 : matchingData.length;
  }

  public Object getDefault()
  {
    return null;
  }

  /*
   * Complete with the given data.
   *
   * @see oracle.javatools.editor.insight.InsightData#complete(java.lang.Object)
   */
  private boolean completedOnce = false;
  /**
   * Always returns false, and only the first call on an instance acts; later calls return at once.
   */
  public boolean complete(Object choice_)
   {
    if (completedOnce) {
      return false;

    }
    completedOnce = true;
    
    final SuggestedItem si = (SuggestedItem)choice_;

    // format() gives the text to insert, which may still hold highlighting markup and placeholder
    // markers that are stripped further down.
    String item = si.format();
    final String type = si.getType();

    // A row starting with ... asks for more entries: the limit flag for its type is raised and
    // completion is re-invoked after the current event, with no text edited.
    if (item.startsWith("..."))
    {
      if (type.equals("SNIPPET"))
        this._insight.raiseSlimit = true;
      else if (type.equals("HISTORY"))
            this._insight.raiseHlimit = true;
      else if (type.equals("TEMPLATE"))
            this._insight.raiseTlimit = true;
        else
        this._insight.raiselimit = true;

      // Re-invoke the CI
      final BasicEditorPane editor = _insight.getEditorPane();
      SwingUtilities.invokeLater(new Runnable() {
          public void run()
      {
        editor.invokeAction("completion-insight");
      }
      });

      // don't complete
      return false;
    }

    final BasicDocument document = _insight.getDocument();
    final int caretPosition = _insight.getCaretPosition();

    final BasicEditorPane editorPane = _insight.getEditorPane();

    // Removal and insertions sit between beginEdit and the endEdit in finally, under the shared
    // Undo Completion descriptor, so early returns still close the edit.
    editorPane.beginEdit(getEditDescriptor());

    Set<Integer> itemsSelectedHashSet = null;
    try
    {
      itemsSelectedHashSet  = new HashSet<Integer>(); // fast compares

      // Selected rows are put in the order recorded in selectionOrder, keeping only rows still
      // selected; selectionOrder is then cleared for the next popup.
      for (final int intA : _insight.getInsightView().getSelectedIndices())
      {
        itemsSelectedHashSet.add(intA);
      }

      final List<Integer> itemsSelectedList = new LinkedList<Integer>(); // keep in selected order

      for (final Integer obj : _insight.selectionOrder)
      {
        final int intA = obj.intValue();

        if (itemsSelectedHashSet.contains(intA))
          itemsSelectedList.add(intA);
      }

      _insight.selectionOrder.clear();

      // If the caret has moved left of where completion started, the text is left untouched.
      if (caretPosition < _insight.startCaretPosition)
        return false;

      int len = si.getPrefixLength();
      final int multiSelItemC = itemsSelectedList.size();
      
      // With two or more rows, the joined text replaces the single choice: rows containing = are
      // joined with AND, the others with a comma and followed by their alias, e.g. EMPLOYEES and
      // DEPARTMENTS give EMPLOYEES E, DEPARTMENTS D.
      if (multiSelItemC > 1)
      {
        // join the selected items; conditions with AND, the rest with commas and aliases
        item = "";
        String item2;
        String[] myAliasze = null;
        int cnt = 0;
        
        {
          final String[] array1 = new String[itemsSelectedList.size()];
          
          cnt = 0;
          
          for (final Integer obj : itemsSelectedList)
          {
            final int row = obj.intValue();
            item2 = _matchingDataList[row].toString();
            array1[cnt++] = item2;
          }
          myAliasze = generateAliases(array1);
        }
        
        cnt = 0;
        
        for (final Integer obj : itemsSelectedList)
        {
          final int row = obj.intValue();

          final String itemB = _matchingDataList[row].toString();
          final String itemC = myAliasze[cnt++];

          item2 = itemB.replace("<font color=green>", "");

          if (item2.indexOf('=') >= 0)
            item += (cnt == 1 ? "" : " AND ") + item2;
          else
          	item += (cnt == 1 ? "" : ", ") + item2 + " " + itemC;
        }
      }

      // strip the highlighting markup; placeholders become [ ]
      String item_noBrackets =
      item.replace(SuggestedItem.getPlaceholderPrefix(),
                   "[").replace(SuggestedItem.placeholderSuffix, "]")
               .replace("&lt;", "<").replace("&gt;", ">").replace("<html>", "")
               .replace("</html>", "").replace("<font color=green>", "")
               .replace("</font>", "").replace("<b>", "").replace("</b>", "");

      // A leading PUBLIC. qualifier, in any case, is dropped.
      if (item_noBrackets.toUpperCase().startsWith("PUBLIC."))
        item_noBrackets = item_noBrackets.substring("PUBLIC.".length());

      List<Integer> tabbedRegions = new LinkedList<Integer>();
      StringBuilder tabbedText = new StringBuilder();

      // format items containing a space, except snippets, history, templates and arguments
      if ((item_noBrackets.indexOf(' ') > 0) && (!"SNIPPET".equals(type))
        && (!"HISTORY".equals(type)) && (!"TEMPLATE".equals(type))
        && (!"ARGUMENT".equals(type)))
      {
        try
        {
          item_noBrackets = CustomFormat.getInstance().format(item_noBrackets);
          // drop a /*** ... ***/ comment block
          int commentStart = item_noBrackets.indexOf("\n/***");
          if (0 < commentStart) {
            int commentEnd = item_noBrackets.indexOf("***/") + "***/".length();
            item_noBrackets = item_noBrackets.substring(0, commentStart) + item_noBrackets.substring(commentEnd);
          }
        }
        catch (Exception e) {
          
        }
      }

      // toFindL is the indentation at the caret line, added after each newline so multi-line items
      // line up.
      final String toFindL = ProcedureExtractor.indent(caretPosition, editorPane);
      
      // indent continuation lines like the current line
      String item_noBrackets_Indent = item_noBrackets.replace("\n", "\n" + toFindL);
      
      // An argument completion closes an unbalanced call by appending a line holding );.
      if ("ARGUMENT".equals(type) && !balancedParen(_insight.parser.src)) {
        item_noBrackets_Indent += '\n' + toFindL + ");";
      }

      // If the typed prefix spans a line break, the start moves back to the nearest preceding
      // non-whitespace token.
      int startOffset = caretPosition - len;

      if (len > 0 && document.getText(startOffset, len).contains("\n")) {
        startOffset = tokenStart(_insight.parser.src, startOffset);
      }

      // Dotted items widen the range back over a typed qualifier: typing hr.emp with prefix emp
      // and choosing HR.EMPLOYEES gives -3, so all of hr.emp is replaced. Undotted items instead
      // narrow the range past a qualifier inside it.
      int offset = 0 < item_noBrackets_Indent.indexOf('.')
          ? dotNameOffset(_insight.parser.src, startOffset, item_noBrackets_Indent)
          : dotNameOffset(_insight.parser.src, startOffset, caretPosition);
      if (offset != 0) {
        startOffset += offset;
        len -= offset;
      } else {
        // Handles a qualifier at the range start: for scott.emp with the range starting at scott
        // and item EMP it returns 6, keeping scott. and replacing emp.
        offset = ownerOffset(_insight.parser.src, startOffset, item_noBrackets_Indent);
        if (0 < offset) {
          startOffset += offset;
          len -= offset;
        }
      }

      document.remove(startOffset, len);
      
      // Each [text] becomes a tab range over text in document positions, with added counting
      // brackets already cut. For f([a], [bc]) inserted at 10, the text is f(a, bc) and the ranges
      // are 12–13 and 15–17.
      if (item_noBrackets_Indent.indexOf("]") > 0)
      {
        // the [] regions become tabber ranges; the brackets themselves are cut from the text
        TextTabber tabber = new TextTabber(editorPane);
        int lastSearch = 0;
        int added = 0; // brackets removed so far
        int nextOffsetStart = -1;

        while (true)
        {
          nextOffsetStart  = item_noBrackets_Indent.indexOf("[", lastSearch);

          if (nextOffsetStart < 0)
          {
            tabbedText.append(item_noBrackets_Indent.substring(lastSearch));

            // The bracket-free text is inserted in one call, and only then are the ranges
            // registered and the tabber activated.
            document.insertString(startOffset, tabbedText.toString(), null);

            for (Integer offsetsNoBracks : tabbedRegions)
            {
              tabber.addRange(Service.X(offsetsNoBracks), Service.Y(offsetsNoBracks));
            }

            tabber.setActive(true);
            return false;
          }
          tabbedText.append(item_noBrackets_Indent.substring(lastSearch, nextOffsetStart));

          lastSearch =
              item_noBrackets_Indent.indexOf("]", nextOffsetStart) + "]".length();
          
          tabbedRegions.add(Service.pair(startOffset + nextOffsetStart - added,
                                         startOffset + lastSearch - "]".length() - "[".length() - added));

          tabbedText.append(item_noBrackets_Indent.substring(nextOffsetStart + "[".length(),
                                                             lastSearch -  "]".length())); // cut the []

          added += "[".length() + "]".length();
        }
      }

      document.insertString(startOffset, item_noBrackets_Indent, null);
    }
    catch (BadLocationException e)
    {
      logger.warning("Exception occurred in completion: " + e);
      return false;
    }
    finally
    {
      editorPane.endEdit();
    }

    return false;
  }

  /**
   * True with no token list or when closing parentheses are at least as many as opening ones;
   * their order is not checked.
   */
  private boolean balancedParen(List<LexerToken> src) {
    if (null == src) return true;
    int open = 0, close = 0;
    for (LexerToken t : src) {
      if ("(".equals(t.content)) open++;
      if (")".equals(t.content)) close++;
    }
    return open <= close;
  }
  
  /**
   * Returns the begin of the last non-whitespace token starting at or before startOffset, or
   * startOffset if there is none.
   */
  private static int tokenStart(List<LexerToken> src, int startOffset) {
    int start = startOffset;
    if (null == src) return start;
    for (LexerToken t : src) {
      if (t.begin > startOffset) {
        break;
      }
      if (t.type != Token.WS) {
        start = t.begin;
      }
    }
    return start;
  }

  /**
   * For an item like HR.EMPLOYEES, returns minus the qualifier length plus one when the two tokens
   * just before startOffset are that qualifier, in any case, and a dot; otherwise 0.
   */
  private static int dotNameOffset(List<LexerToken> src, int startOffset, String item) {
    if (null == src) return 0;
    int dotPos = item.indexOf('.');
    if (dotPos < 0) return 0;
    String pfx = item.substring(0, dotPos).toLowerCase();
    String t2 = null;
    String t1 = null;
    for (LexerToken t : src) {
      if (startOffset <= t.begin) break;
      t2 = t1;
      t1 = t.content;
    }
    if (!".".equals(t1)) return 0;
    if (!pfx.equals(t2.toLowerCase())) return 0;
    return -pfx.length()-1;
  }

  /**
   * Scans tokens ending after startOffset and starting no later than caret; on a dot, returns the
   * preceding token's length plus one, e.g. 3 for hr before a dot.
   */
  private static int dotNameOffset(List<LexerToken> src, int startOffset, int caret) {
    if (null == src) return 0;
    String t2 = null;
    boolean dotFound = false;
    for (LexerToken t : src) {
      if (t.end <= startOffset) continue; // skip tokens ending at or before startOffset
      if (caret < t.begin) break;
      if (".".equals(t.content)) {
        dotFound = true;
        break;
      }
      t2 = t.content;
    }
    if (dotFound) return t2.length() + 1;
    return 0;
  }

  /**
   * Checks the first three tokens at or after startOffset. Returns the first token's length plus
   * one only if the second is a dot, the third, if present, matches the item's leading name
   * ignoring case, and the first is not that name; otherwise 0.
   */
  private static int ownerOffset(List<LexerToken> src, int startOffset, String item) {
    if (null == src) return 0;
    String pfx = item;
    int dotPos = pfx.indexOf('.');
    if (0 < dotPos) pfx = pfx.substring(0, dotPos);
    String t2 = null;
    String t1 = null;
    for (LexerToken t : src) {
      if (t.begin < startOffset) continue; // move to first token starting at startOffset
      if (null != t2) {
        // pfx should locate the owner now
        if (!pfx.equalsIgnoreCase(t.content)) return 0;
        break;
      }
      else if (null == t1) {
        t1 = t.content;
      }
      else {
        t2 = t.content;
      }
    }
    if (!".".equals(t2)) return 0;
    if (pfx.equalsIgnoreCase(t1)) return 0;
    return t1.length() + 1;
  }
  
  /**
   * One alias per item, taken from the part after its last dot; with the setting off each alias is
   * an empty string.
   */
  private String[] generateAliases(String itemsSelected[])
{
  final boolean aliasEnabledB =
          DBConfig.getInstance().getBoolean("AUTOGENERATEALIASES");
  
  if (!aliasEnabledB) { // alias generation disabled
  	String[] arg = new String[itemsSelected.length];

    for (int i = 0; i < arg.length; i++) {
      arg[i] = "";
    }

    return arg;
  }

  String[] arg = new String[itemsSelected.length];
  for (int i = 0; i < arg.length; i++)
  {
    if (itemsSelected[i].indexOf(".") > 0)
      arg[i] = itemsSelected[i].substring(itemsSelected[i].lastIndexOf(".") + 1);
    else
      arg[i] = itemsSelected[i];
  }
  // Aliases use the characters right after the prefix shared by all names, e.g. EMPLOYEES and
  // EMP_DETAILS share EMP.
  String common = arg[0];
  for(String str : arg)
    common = commonPrefix(common, str);

  int indx = 1;
  boolean useCommon = true;
  LinkedList<String> colHeadings = new LinkedList<String>();
  for(String str : arg)
  {
    // A name too short for prefix plus indx uses its own first indx characters. An alias starting
    // with _ or parsing as an integer gets the common prefix in front, as does every later alias
    // in that pass; EMPLOYEES and EMP_DETAILS give L and EMP_.
    str = str.length() >= common.length() + indx ? str.substring(common.length(),common.length()+indx) 
                                                 : str.substring(0, Integer.min(str.length(), indx));
    if (str.startsWith("_")) useCommon = false;
    try {
      Integer.parseInt(str);
      useCommon = false; // numeric alias
    } catch (NumberFormatException e) {
      
    }
    if (!useCommon) str = common + str;
    if (!colHeadings.contains(str))
      colHeadings.add(str);
    else
    {
      // A duplicate discards the pass and retries with two characters.
      indx ++; // conflict try next one
      colHeadings = new LinkedList<String>();
      break;
    }
  }
  // go once more with longer aliases after a conflict
  useCommon = true;
  // Second pass with two characters; a duplicate here raises indx to 3.
  if (indx != 1)
  {
    for(String str : arg)
    {
      str = str.length() >= common.length() + indx ? str.substring(common.length(),common.length()+indx) 
                                                   : str.substring(0, Integer.min(str.length(), indx)); 
      if (str.startsWith("_")) useCommon = false;
      try {
        Integer.parseInt(str);
        useCommon = false; // numeric alias
      } catch (NumberFormatException e) {
        
      }
      if (!useCommon) str = common + str;
      if (!colHeadings.contains(str))
        colHeadings.add(str);
      else
      {
          indx ++;
          break;
      }
          
      }
  }
  useCommon = true;

  // The three-character pass keeps going on duplicates and appends a running number, 1, 2 and so
  // on, to each repeat.
  if (indx == 3) { // still conflicting, number the duplicates to keep column headings unique
    colHeadings = new LinkedList<String>();
	  int repeatA = 1;
	  for (String str : arg) {
	    str = str.length() >= common.length() + indx ? str.substring(common.length(), common.length() + indx)
	                                                 : str.substring(0, Integer.min(str.length(), indx));
	    if (str.startsWith("_"))
	      useCommon = false;
	    
      try {
        Integer.parseInt(str);
        useCommon = false; // numeric alias
      } catch (NumberFormatException e) {
        
      }
      
	    if (!useCommon) str = common + str;

	    if (!colHeadings.contains(str)) {
	      colHeadings.add(str);
	    } else {
	      colHeadings.add(str + repeatA++);
	    }
	  }
  }
  
  return colHeadings.toArray(new String[0]);
}

  /**
   * Recursively drops the last character of a until b starts with it, e.g. EMPLOYEES and
   * EMP_DETAILS give EMP; an empty a matches at once.
   */
  private static String commonPrefix(String a, String b)
  {
    if(b.startsWith(a))
        return a;
    if (a.length()==0 || b.length()==0)
        return "";
    return commonPrefix(a.substring(0,a.length()-1),b);
  }

  /**
   * One descriptor is shared by every instance and passed to beginEdit in complete.
   */
  private static final EditDescriptor _editDescriptor =
    new EditDescriptor("Undo Completion");

  static EditDescriptor getEditDescriptor()
  {
    return _editDescriptor;
  }

  public void partialComplete()
  {
  }

  // Additional DBListInsightData methods

  public ListModel getListModel()
  {
    return this.instance;
  }

  /**
   * Stores the given array itself; an auto-invoked list longer than MAXTRIGGERCOMPLETIONLISTSIZE
   * is stored as empty instead, the same cap getMatchingData applies after sorting.
   */
  protected void setData(final SuggestedItem[] dataList)
  {
    // was auto invoked, too many items
    if (this._insight.wasAutoInvoked
        && DBConfig.getInstance().getInt("MAXTRIGGERCOMPLETIONLISTSIZE") < dataList.length)
      _matchingDataList = new SuggestedItem[] {};
    else
      this._matchingDataList = dataList;
  }
}
