/*
 * Paints PL/SQL text from the background parser's token list, choosing a style from each token's
 * type and letting spans styled by the Arbori-driven CustomSyntaxStyle colorizer override that
 * choice. renderRegion creates the colorizer lazily on the shared language support, runs it when
 * the parse changes, then walks the tokens across the requested region and hands each span to
 * addFragment. Without a settled parse it falls back to the base class's lexer rendering.
 */
package oracle.dbtools.raptor.plsql.language;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;
import oracle.dbtools.util.Service;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.LexerDocumentRenderer;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.plsql.PlsqlTokens;
import oracle.javatools.parser.plsql.syntax.PlsqlLexer;

/**
 * The <code>DocumentRenderer</code> for <code>PLSQLEditDocument</code>s. This
 * class has no public entry points and <code>PLSQLPlainEditDocument</code>s
 * should get their renderers from <code>PLSQLLanguageSupport</code>.
 *
 */
final class PLSQLDocumentRenderer extends LexerDocumentRenderer implements
		PlsqlTokens {
	PLSQLLanguageSupport support;
	/**
	 * @param support
	 *            the renderers support. This support should be the parent
	 *            support for this renderer.
	 */
	PLSQLDocumentRenderer(LanguageSupport support) {
		super(support);
		this.support = (PLSQLLanguageSupport) support;
	}

	/**
	 * The PLSQL dialect's block renderer is to use if block renderer matching
	 * is used.
	 */
	protected BlockRenderer createBlockRenderer() {
		TextBuffer textBuffer = getTextBuffer();
		return new PLSQLBlockRenderer(textBuffer);
	}

	@Override
	public boolean isMultiLineToken(int type) {
		// lexer token types of strings and comments
		switch (type) {
		case 16:
		case 17:
		case 33:
		case 48:
		case 49:
			return true;
		default:
			return false;
		}
	}

	private static Logger logger = Logger.getLogger(PLSQLDocumentRenderer.class
			.getName());

	@Override
	public void renderRegion(StyledFragmentsList out, final int startPos,
			final int endPos) {
		if (endPos<=startPos) {
		    return;
		}
		// The parse-driven path needs tokens and no pending increments; otherwise the superclass
		// renders with the lexer from createLexer.
		if  ((support!=null)&&support.parser!=null && support.parser.src!=null
				&& support.parser.increments.size()==0
			 ) {
		} else{
			// no custom parser
			super.renderRegion(out, startPos, endPos);
			return;
		}
		long time1 = System.currentTimeMillis();
		if (support.colorizer==null) {
			//custom
			support.colorizer = new CustomSyntaxStyle(support);
		}
		// The colorizer reruns only when the parse root object changes;
		// CustomSyntaxStyle.resetProgramInstances clears oldRoot to force a rerun, and a null root
		// just drops the old styles.
		if (support.oldRoot!=support.parser.root) {
			if (support.parser.root!=null) {
				support.colorizer.doIt(new Parsed(support.parser.text,support.parser.src,support.parser.root));
			} else{
				support.colorizer.resetStyles();
			}
			support.oldRoot=support.parser.root;
		}
		int token_end = 0;
		int last_end=startPos;
		for( LexerToken t: support.parser.allSrc) {
			// The painted end is begin plus content length, which can differ from t.end; COMMENT
			// tokens take t.end instead.
			token_end = t.begin+t.content.length();
			if (t.type==Token.COMMENT) {
				//This is to make line comments behave better.
				token_end= t.end;
			}
			if (token_end == 665) {
				token_end = 665; //trap
			}
			// The first token starting at or after endPos ends the walk; tokens ending before
			// startPos are skipped but still advance last_end.
			if (endPos<= t.begin) {
				break;
			}
			if (!(startPos<=token_end)  ) {
				last_end=token_end;
			    continue;
			}
			String style = null;

			switch (t.type) {
			case IDENTIFIER:

				// Identifiers split three ways: keyword list hits, names starting with '$' as
				// macros, and everything else as plain identifiers.
				if (PLSQLStyles.isKeyword(t.content)) {
					style = PLSQLStyles.plsqlKeywordStyle.getName();
				}
				else if(( t.content.charAt(0)=='$' )){
					style = PLSQLStyles.plSqlMacrosStyle.getName();
				} else {
					style = PLSQLStyles.plsqlIdentifierStyle.getName();
				}
				break;

			case DIGITS:
				style = PLSQLStyles.plsqlNumberStyle.getName();
				break;

			case QUOTED_STRING:
				style = PLSQLStyles.plsqlStringStyle.getName();
				break;

			case OPERATION:

				if ("(".equals(t.content)||")".equals(t.content)) {
					style = PLSQLStyles.plsqlBraceStyle.getName();
					break;
				}
				style = PLSQLStyles.plsqlOperatorStyle.getName();
				break;

			case LINE_COMMENT:
			case COMMENT:
				style = PLSQLStyles.plsqlCommentStyle.getName();
				break;

			default:
				style = PLSQLStyles.plsqlPlainStyle.getName();
				break;
			}
			// If the fragment list rejects a span with IllegalStateException, everything from the
			// last painted token end to endPos is painted plain and rendering stops.
			try{
  			    addFragment(out, style, t.begin, token_end);
			} catch(IllegalStateException e) {

				StyledFragmentsList outErr  = out;
				// Plain Style Exception Handling
				try {
				    addFragment(outErr, PLSQLStyles.plsqlPlainStyle.getName() , last_end, endPos);
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
				return;
			}
			last_end=token_end;
		}
		//Process comment to end
		if (token_end<endPos && (startPos<=token_end) ) {
			// Fills the stretch from the last painted token end to endPos with comment style,
			// provided that token did not end before startPos.
			addFragment(out, PLSQLStyles.plsqlCommentStyle.getName(), token_end, endPos);
		}
		long time2=System.currentTimeMillis();
		long td = time2-time1;
		// Renders slower than 30 ms log the region, the elapsed time and the number of cached
		// custom styles.
		if (30L<td ) {
			String msg = "renderRegion ["+startPos+","+endPos+")";
			logger.log(Level.INFO, msg);
			msg = "renderRegion time = "+td;
			logger.log(Level.INFO, msg);
			if (support.colorizer !=null) {
				logger.log(Level.INFO,"CustomSyntaxStyle.styles.size()="+ support.colorizer.styles.size());
			}
		}
	}

	private void addFragment(StyledFragmentsList out, String style,int begin,int end) {
		// Custom styles are keyed by the exact (begin, end) pair, so a preset wins only when the
		// colorizer stored the very same span.
		String presetStyle = support.colorizer.styles.get(Service.lPair(begin,end));
		if (presetStyle==null) {
			out.add(style,begin,end);
		} else  {
			out.add(presetStyle,begin,end);
		}
	}

	protected Lexer createLexer() {
		PlsqlLexer l = new PlsqlLexer();
		// Comments are kept so the lexer fallback still paints them.
		l.setSkipComments(false);
		return l;
	}

}
