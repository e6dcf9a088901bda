/*
 * Keeps a parse of a PL/SQL editor's text current in the background and hands each result to
 * registered listeners. Installing it as an editor plugin merges any extra grammar rules from
 * configuration, subscribes to the editor's text buffer, parses once on the calling thread and
 * then starts a worker thread that polls every 100 ms. Buffer edits are queued as offset ranges.
 * The worker waits until edits have paused for 250 ms, records whether they were insertions or one
 * character, copies the text under a read lock and reparses. Listeners read the public token
 * lists, lazy tree, parse matrix and root once notified; deinstalling stops the worker, which then
 * clears the listeners.
 */
package oracle.dbtools.raptor.plsql;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.Item;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.plsql.structure.OutlinePanel;
import oracle.dbtools.raptor.utils.NamedSwingWorker;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferListener;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.plugins.EditorPlugin;

public class BackgroundParser implements TextBufferListener, EditorPlugin {
	private static Logger logger = Logger.getLogger(BackgroundParser.class.getName());
	
	@Override
	public void attributeUpdate(TextBuffer tb, int offset) {
	} 
 
	/**
	 * Result of StackParser over src; it is set only when an editor is installed and is null
	 * otherwise.
	 */
	public  LazyNode output = null;
	/**
	 * Tokens of the last parsed text. While this is null the worker parses at once, without
	 * waiting for edits.
	 */
	public  java.util.List<LexerToken> src   = null;
	public  java.util.List<LexerToken> allSrc   = null;
	public  String text = null;

	/**
	 * Edits not yet reflected in a parse, guarded by this object's lock. An insertion is stored
	 * with start < end and a removal with start > end, and parse() replaces the list with an empty
	 * one.
	 */
	public  ArrayList<NumberRange> increments = new ArrayList<NumberRange>();
	private  TextBuffer buffer = null;


	public  Matrix matrix = null;
	public  ParseNode root = null;


	/**
	 * One partial recognizer reused by every parse, each of which builds a fresh Matrix over it.
	 */
	SqlEarley earley = SqlEarley.partialRecognizer();

	/**
	 * Time of the latest edit in milliseconds; the worker holds off reparsing until 250 ms have
	 * passed since it.
	 */
	long lastUpdate = -1;
	
/** insertion point **/	
	@Override
	public void insertUpdate(TextBuffer tb, int offset, int length, char[] value) {
		buffer = tb;
		synchronized (this) { increments.add(new NumberRange(offset, offset+length)); }
		lastUpdate = System.currentTimeMillis();
	}

	@Override
	public void removeUpdate(TextBuffer tb, int offset, int length,
			char[] value) {
		buffer = tb;
		// Stored reversed so removals can be told apart from insertions: removing 4 characters at
		// 20 gives start 20, end 16.
		synchronized (this) { increments.add(new NumberRange(offset,offset-length)); }
		lastUpdate = System.currentTimeMillis();
	}

	
	/**
	 * Copies the whole buffer into text and reports whether that worked. Returns false without
	 * waiting if the read lock is busy or the read throws. Also returns false when the buffer
	 * holds more than 5,000,000 characters, and in that case sets quit so the worker loop ends.
	 * Once the lock is taken, it is released in finally on every path.
	 */
	private boolean extractText() {
		if ( !buffer.tryReadLock() ) {
			return false;
		}

		try {
			if (buffer.getLength() > 5000000) {
				quit = true;
				Logger.getLogger(getClass().getName()).warning("Mem exceeded");
				return false;
			}
			text = buffer.getString(0, buffer.getLength());
			if ( text == null ) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				buffer.readUnlock();
			} catch (Throwable t) {
			}
		}

		return true;
	}
	public BasicEditorPane editor;

	@Override
	public void deinstall(BasicEditorPane editor) {
		if ("true".equals(HiddenParameters.parameters.get("logBackgroundParser"))) {
			String msg = "#"+instance+" BackgroundParser.deinstall()";
			System.out.println(msg);
			logger.fine(msg);
		}
		// Ending the worker's loop makes it run cleanup(), which drops all listeners.
		quit = true;
		if ( buffer != null ) {
			buffer.removeTextBufferListener(this);
		}
		editor.deinstallPlugin(this);
	}	
	

	private void cleanup()
	{
		listeners.clear();
		if ("true".equals(HiddenParameters.parameters.get("logBackgroundParser"))) {
			String msg = "#"+instance+" BackgroundParser.cleanup()";
			System.out.println(msg);
			logger.fine(msg);
		}
	}
	
    /**
     * Lexes the given grammar text, parses it as a grammar file, collects its rules in sorted
     * order and passes them to SqlEarley.extendGrammar; empty input does nothing.
     */
    public static void amendParserInstances(String extra)
    {	       
    	java.util.List toks = Lexer.parse(extra);
    	if (toks.size() == 0)
    		return;

        ParseNode root = Grammar.parseGrammarFile(toks, extra);
        TreeSet rules = new TreeSet();
        Grammar.grammar(root, toks, rules);
    	
        SqlEarley.extendGrammar(rules);
    }
	
	
	@Override
	public void install(BasicEditorPane editor) {
		
		String additionalRules = DBConfig.getInstance().getString("ADDITIONAL_RULES");
		if (additionalRules != null) {
			try {
				amendParserInstances(additionalRules);
			} catch (AssertionError ex) {
				logger.severe(ex.getMessage());
			}
		}
		
		this.editor = editor;
		buffer = ((BasicDocument) editor.getDocument()).getTextBuffer();
		  
		  
		  buffer.addTextBufferListener(this);
		  if ( text == null ) {
			  extractText();
		  }
		  
		  init();
	}


	volatile boolean quit = false;
	public boolean isInsertion = false;
	public boolean isSingleChar = false;
	
	static int cnt = 0;
	int instance;
	/**
	 * Runs one parse synchronously so results exist before the worker starts, then starts the
	 * polling worker under a numbered thread name.
	 */
	private void init() {
		src = null;
		 if ( extractText() ) {
			 try {
				 	parse();
				} catch (Throwable t) {
					t.printStackTrace();
				}
		  }
		 
		 try {
			 instance = cnt++;
			 quit = false;
			 new NamedSwingWorker("Background Parser#"+instance) {
				@Override
				public Object construct() {
					
					while (!quit) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
						}

						// Once a first parse exists, wait until 250 ms after the last edit, and
						// skip entirely when no edits are pending.
						if (src != null && System.currentTimeMillis() - lastUpdate < 250)
							continue;
						if (src != null && increments.size() == 0)
							continue;
						

						// The edit flags are computed under the lock and before parse() empties
						// increments, so listeners can see what kind of edits triggered this
						// parse.
						synchronized (BackgroundParser.this) {
							isInsertion = isInsertion(); // cache before copy
							isSingleChar = isSingleChar();
						}
						 if ( extractText() ) {
							 try {
								 	parse();
								} catch (Throwable t) {
									t.printStackTrace();
								}
						  }						
					}
					cleanup();
					return null;
				}
			}.start();
		 } catch (IllegalThreadStateException itse) {
		 }
	}


	public  boolean isParsing = false;
    public void parse() {
        // Pending edits are cleared first, so any edit arriving during the parse leaves increments
        // non-empty and causes another parse.
        synchronized (this) { increments = new ArrayList<NumberRange>(); }
        isParsing = true;

        long l1 = System.currentTimeMillis();

        if(text == null)
        {
            isParsing = false;
            return;
        }

    	if (editor != null) {

			allSrc = LexerToken.parse(text, true, 63);

    		java.util.List<LexerToken> tmp = LexerToken.parse(text);

    	    LazyNode out = StackParser.getInstance().parse(tmp);

    	    int threshold = parseThreshold();


    	    // The full Earley parse runs only below the token threshold; larger texts keep only
    	    // the stack parse, with root and matrix null. With the default threshold of 15000, a
    	    // 20000-token script gets no root.
    	    if(tmp.size() < threshold) {
    	    	Matrix mat = new Matrix(earley);
    	    	earley.parse(tmp, mat);

    	    	ParseNode rootx = earley.forest(tmp, mat);

    	    	root =  rootx;
    	    	matrix = mat;
    	    }
    	    else
    	    {
    	    	/** best effort **/
    	    	root = null;
    	    	matrix = null;
    	    }

    	    output = out;
    	    src = tmp;




    	} else {

    		// Without an editor the full Earley parse always runs, whatever the size.
    		src = LexerToken.parse(text);

    	    output = null;
    	    matrix = new Matrix(earley);
    	    earley.parse(src, matrix);
    	    root = earley.forest(src, matrix);

    	}

        isParsing = false;

        long l2 = System.currentTimeMillis();

        // Listeners are copied under their lock and notified outside it, so a listener may add or
        // remove listeners without disturbing the iteration.
        java.util.List<ParserEventListener> list = new LinkedList<ParserEventListener>();
    	
    	synchronized(listeners) {
	    	for(ParserEventListener l : listeners)
	    	{
	    		list.add(l);
	    	}
    	}
    	
    	for(ParserEventListener l : list)
        {
            try {
            	// New edits arrived during the parse, so the result is already stale; the
            	// remaining listeners wait for the next parse.
            	if (0 < increments.size()) {
            		break;
            		}
                l.stateChanged(this);
            } catch (Throwable t) {
                t.fillInStackTrace();
            }
        }
    }
    
    /**
     * Token limit for the full parse: 15000 by default, replaced by the hidden parameter
     * parseThreshold when it is an integer, then by PARSER_THRESHOLD when configuration can supply
     * it, so configuration wins. Any failure keeps the previous value: a hidden value of "8000"
     * with an unreadable configuration gives 8000.
     */
    public static int parseThreshold()
    {
        int threashold = 15000;
        
        try
        {
        	threashold = Integer.parseInt(((String)HiddenParameters.parameters.get("parseThreshold")));
        }
        catch(Throwable t)
        {}
        
        try
        {
        	DBConfig dbc = DBConfig.getInstance();
        	threashold = dbc.getInt("PARSER_THRESHOLD");
        }
        catch(Throwable t)
        {}
        
        return threashold; 
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}    
	
	
    private java.util.List<ParserEventListener> listeners = new ArrayList<ParserEventListener>();

	private static final String KEYWORD_FUNCTION  = "FUNCTION";
    private static final String KEYWORD_PROCEDURE = "PROCEDURE";
    private static final String KEYWORD_PACKAGE   = "PACKAGE";
    private static final String KEYWORD_BODY      = "BODY";
    private static final String KEYWORD_TYPE      = "TYPE";
    private static final String KEYWORD_TRIGGER   = "TRIGGER";
    private static final String KEYWORD_OPERATOR  = "OPERATOR";    
    
    
    
    
    public void addParserEventListener(ParserEventListener l)
    {
    	synchronized(listeners) {
    		listeners.add(l);    		
    	}
    }
    
    public void removeParserEventListener(ParserEventListener l)
    {
    	synchronized(listeners) {
    		listeners.remove(l);    		
    	}
    }
    
	/**
	 * Drops every OutlinePanel listener, whichever editor it serves, and registers the given one,
	 * so only one outline panel is notified.
	 */
	public void replaceOutlineListener(OutlinePanel l) {

    	java.util.List<ParserEventListener> newList = new LinkedList<ParserEventListener>();

    	synchronized(listeners) {
    	for(ParserEventListener e : listeners)
    	{
    		if(e instanceof OutlinePanel)
    		{
    			newList.add(e);    			
    		}
    	}

    		listeners.removeAll(newList);
    		listeners.add(l);    		
    	}
		
	}
    
    
	/**
	 * Unlike the outline case, only highlighters bound to the same editor pane as hl are replaced;
	 * highlighters of other panes stay registered.
	 */
	public void replaceHighlighter(HighlightEditorPlugin hl) {
    	java.util.List<ParserEventListener> newList = new LinkedList<ParserEventListener>();

    	synchronized(listeners)
    	{
    	for(ParserEventListener e : listeners)
    	{
    		if(e instanceof HighlightEditorPlugin
    		   &&
    		   hl.getEditorPane() == ((HighlightEditorPlugin)e).getEditorPane()
    		   )
    		{
    			newList.add(e);    			
    		}
    	}
    	
    		listeners.removeAll(newList);
    		listeners.add(hl);    		
    	}
	}    
    
	

	/**
	 * Returns the start of a pending insertion that ends exactly at offset, or offset itself when
	 * none does.
	 */
	private synchronized int recalcPos(int offset) {
		for (NumberRange nr : this.increments) {
			if ( nr.start < nr.end && nr.end == offset ) {
				return nr.start;
			}			
		}
		return offset;
	}	

    
	/**
	 * Follows insertions back to where the inserted run began: with pending insertions [7,10] and
	 * [10,13], offset 13 maps to 10 and then to 7. Only ranges with start < end match, so each
	 * step moves strictly lower and the loop ends.
	 */
	public int recalculatePosition(int offset) {
		int r = recalcPos(offset);
		while ( r != offset ) {
			offset = r;
			r = recalcPos(r);
		}
		
		return r;
	}	
	
	/**
	 * True only when at least one pending edit is an insertion and none is a removal. A removal
	 * anywhere returns false at once, and zero-length ranges are ignored.
	 */
	private synchronized boolean isInsertion() {
		boolean r = false;
		for (NumberRange nr : this.increments) {
			if ( nr.start < nr.end ) {
				r = true;
			} else {
				if ( nr.start > nr.end ) {
					return false;
				}
			}
		}
		return r;
  	}

	/**
	 * True only for exactly one pending edit that inserted one character, such as range [42,43].
	 */
	private synchronized boolean isSingleChar() {
		if ( increments.size() != 1 ) {
			return false;
		}
    	for (NumberRange nr : this.increments) {
    		if ( nr.start + 1 != nr.end ) {
    			return false;
    		} 
    	}
    	return true;
	}

	/**
	 * Reads the object type, name and owner from the leading tokens of the source.
	 */
	public Item parseNameTypeOwner(PlSqlNode node) {
		String name = null;
		String type = null;
		String owner = null;
		// When no parse has run yet, lexes the text and caches the tokens in src and allSrc; the
		// node's source is used if no text is held.
		if (src==null) {
			if (text==null) {
				text = node.getSource();
			}
			allSrc = LexerToken.parse(text, true, 63);
    		src = LexerToken.parse(text);
		}
		String lastItem=null;
		// Only the first ten tokens are scanned, stopping early at a token that ends the header,
		// such as "(", IS or AS.
		for (int i=0; i<src.size(); i++) {
			LexerToken token = src.get(i);
			if (i>=10) {
				break;
			}
			if ("(".equalsIgnoreCase(token.content)) {
				break;
			} else if ("RETURN".equalsIgnoreCase(token.content)){
				break;
			} else if ("IS".equalsIgnoreCase(token.content)){
				break;
			} else if ("AS".equalsIgnoreCase(token.content)){
				break;
			} else if ("BEFORE".equalsIgnoreCase(token.content)){
				break;
			} else if ("AFTER".equalsIgnoreCase(token.content)){
				break;
			} 
			// type
			if (lastItem==null && "PACKAGE".equalsIgnoreCase(token.content)) {
				lastItem = token.content.toUpperCase();
			} else if (lastItem==null && "PROCEDURE".equalsIgnoreCase(token.content)) {
				lastItem = token.content.toUpperCase();
			} else if (lastItem==null && "FUNCTION".equalsIgnoreCase(token.content)) {
				lastItem = token.content.toUpperCase();
			} else if (lastItem==null && "TRIGGER".equalsIgnoreCase(token.content)) {
				lastItem = token.content.toUpperCase();
			} else if (lastItem==null && "TYPE".equalsIgnoreCase(token.content)) {
				lastItem = token.content.toUpperCase();
			} else if (lastItem==null && "OPERATOR".equalsIgnoreCase(token.content)) {
				lastItem = token.content.toUpperCase();
			} else if (lastItem!=null && "BODY".equalsIgnoreCase(token.content)) {
				lastItem = lastItem + " " + token.content.toUpperCase();
			} else if (lastItem!=null && !"BODY".equalsIgnoreCase(token.content) && name==null) {
				name = token.content;
				if (name!=null) {
					// remove quotes if present
					if (name.startsWith("\"")&&name.endsWith("\"")) {
						name = name.substring(1, name.length()-1);
					} else {
						name = name.toUpperCase();
					}
				}
			} else if (".".equalsIgnoreCase(token.content)) {
				// A dot turns the name read so far into the owner and lets the next token become
				// the name. For example, CREATE OR REPLACE PACKAGE BODY scott.emp_pkg IS gives
				// type PACKAGE BODY, owner SCOTT and name EMP_PKG.
				owner = name;
				name = null;
			}
		}
		if (type==null) {
			type = lastItem;
		}
		// Only name, type and owner are filled in; the other fields are null or -1.
		return new Item(null, name, null, type, owner, null, -1, -1);
	}
	
	
}
