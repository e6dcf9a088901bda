/*
 * Colours editor regions from the latest background parse. renderRegion times render and logs
 * regions that take more than 30 ms. render uses plain style when no parse is ready or edits are
 * pending. Otherwise it walks the lexer tokens and marks those around the parse error position.
 * Tokens under payload nodes are styled by whether the SQL grammar knows them, those in javascript
 * subtrees get keyword or identifier style, and all others are styled by token type. If a fragment
 * is added out of order, rendering stops and the rest of the region is painted plain from the last
 * good offset.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.java.JavaEarley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.plsql.language.PLSQLStyles;
import oracle.javatools.editor.language.AbstractDocumentRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.StyledFragmentsList;

class ArboriDocumentRenderer extends AbstractDocumentRenderer implements ParserEventListener {

	ArboriDocumentRenderer(LanguageSupport arbs, BackgroundParser parser) {
		super(arbs);
		this.parser = parser;
	}

	BackgroundParser parser;
	
    private static Logger logger = Logger.getLogger( ArboriDocumentRenderer.class.getName() );
	
	@Override
	public void renderRegion(StyledFragmentsList s, int start, int end) {

		if (end <= start) 
			return;

		long t0 = System.currentTimeMillis();
		render(s, start, end);
		long dbg = System.currentTimeMillis() - t0;
		if (30 < dbg) {
			logger.log( Level.INFO, "renderRegion [" + start + "," + end + ")");
			logger.log( Level.INFO, "renderRegion time = " + dbg);
		}
	}

	@Override
	public void stateChanged(BackgroundParser thrd) {
	}

	

	//draw the rest as plain text if anything weird happens in this function
	private void render(StyledFragmentsList s, int start, int end) {
		// Pending increments mean the parse no longer matches the text, so the whole region is
		// left plain.
		if (parser == null || parser.src == null 
				|| parser.increments.size() != 0) {
			s.add(PLSQLStyles.plsqlPlainStyle.getName(), start, end);
			return;
		}
		int last = 0;
		int errref = start;
		int errstart = -1;
		int errend = -1;
		if (parser.error != null) {
			// The error mark covers three characters from the error end, clamped into the text.
			// Example: with length 10 and end 9, errstart is 7 and errend is 10; with length 2,
			// errstart goes from -1 to 0 and errend from 3 to 2.
			errstart = parser.error.end;
			if ((parser.text.length() - 3) < errstart) 
				errstart = parser.text.length() - 3;
			if (errstart < 0) 
				errstart = 0;
			errend = errstart + 3; 
			if (parser.text.length() < errend) 
				errend = parser.text.length();
		}
		for (LexerToken tok : parser.allSrc) {			
			// last is the token's end computed from its start and content length; for comments the
			// token's own end is used instead.
			last = tok.begin + tok.content.length();
			if (tok.type == Token.COMMENT)
				last = tok.end;
			// Tokens are visited in order, so the first token that begins at or after the region's
			// end stops the walk.
			if (end <= tok.begin) 
				break;
			// Tokens ending before start are not styled but still move errref forward.
			if (start <= last) {				
				// A token holding either edge of the error mark gets the important style instead
				// of its usual one.
				if ((tok.begin <= errstart && errstart < tok.end) 
						|| (tok.begin <= errend && errend < tok.end)	) {
					addFragment(s, "css-important-style", tok.begin, last);
					errref = last;
					continue;
				}				
				String styleName = null;				
				ParseNode n = null;
				boolean inJs = false;
				if (parser.root != null)				
					n = parser.root.leafAtPos(LexerToken.scanner2parserOffset(parser.src, tok.begin));
				if (n != null) {
					ParseNode anc = n.ancestor(parser.earley.getSymbol("javascript"));
					if (anc != null) {
						inJs = true;
					}
					else if (n.contains("payload")) {
						// -1 means the SQL grammar has no symbol with this text, so the token gets
						// error style; known symbols get medium style.
						if (SqlEarley.getInstance().getSymbol(tok.content) == -1 ) {
							addFragment(s, "css-error-style", tok.begin, last);
							errref = last;
							continue;
						}
						addFragment(s, "css-medium-style", tok.begin, last);
						errref = last;
						continue;
					}
				}
				switch(tok.type) {
				case IDENTIFIER :
					// colour keywords
					if (inJs && (JavaEarley.isKeyword(tok.content) || "var".equals(tok.content))) 
						styleName = PLSQLStyles.plsqlKeywordStyle.getName();
					else
						styleName = PLSQLStyles.plsqlIdentifierStyle.getName();
					break;				
				case DIGITS :
					styleName = PLSQLStyles.plsqlNumberStyle.getName();
					break;
				case QUOTED_STRING : 
					styleName = PLSQLStyles.plsqlStringStyle.getName();
					break;
				case OPERATION:
					styleName = "diff-removal-style";
					break;
				case LINE_COMMENT:
				case COMMENT :
					styleName = PLSQLStyles.plsqlCommentStyle.getName();
					break;	
				default:
					styleName = PLSQLStyles.plsqlPlainStyle.getName();
				}
				try {
					addFragment(s, styleName, tok.begin, last);
				}
				catch (IllegalStateException e) { //trying to go back in time
					// errref is the end of the last token handled, so everything from there to the
					// region's end is painted plain and rendering stops.
					addFragment(s, PLSQLStyles.plsqlPlainStyle.getName(), errref, end);
					return;
				}				
			}
			errref = last;
		}
		// If the walk broke on a token at or past end, last is already at least end and nothing is
		// added here.
		if (last < end && start <= last) { // should be comments
			addFragment(s, PLSQLStyles.plsqlCommentStyle.getName(), last, end);
		}
	}
	private static void addFragment(StyledFragmentsList s, String styleName, int begin, int end) {
		String includeRootStyle = null;
		if (includeRootStyle == null)
			s.add(styleName, begin, end);
		else
			s.add(includeRootStyle, begin, end);
	}
}
