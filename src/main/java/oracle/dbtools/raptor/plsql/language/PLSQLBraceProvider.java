/*
 * Matches parentheses in the PL/SQL editor from the background parser's parse tree, not the lexer,
 * so the lexer hooks of the base class are never reached. Both entry points give up while
 * support.parser has pending increments or lacks output or tokens, so answers come only from a
 * settled parse. isPartOfBrace turns a character offset into a token index with
 * scanner2parserOffset before finding the innermost node, while findMatchingBrace passes its
 * position straight to leafAtPos and compares it with the node's token bounds.
 */
package oracle.dbtools.raptor.plsql.language;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.plsql.breadcrumbs.PlSqlBreadcrumbsModel;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.AbstractBraceProvider;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.generic.BraceHelper;

public final class PLSQLBraceProvider extends AbstractBraceProvider {
	PLSQLLanguageSupport support;
	public PLSQLBraceProvider(LanguageSupport languageSupport) {
		support =(PLSQLLanguageSupport) languageSupport;
	}
	/**
	 * Return first matching brace of the one starting at pos, in ranges start and end
	 * (1 when found, 3 on error)
	 */
	public synchronized int findMatchingBrace(final int pos, NumberRange start,
			NumberRange end) {
		if (support==null||support.parser==null
			 ||support.parser.output==null||support.parser.src==null
			 ||support.parser.increments.size()>0) {
			return 3;
		}
		LazyNode parserNode = PlSqlBreadcrumbsModel.leafAtPos(
				support.parser.output,
				pos);
		if (parserNode==null) {
			return 3;
		}
		if (parserNode.startToken!=null
				&& parserNode.startToken.startsWith("pseudo")
				) {
			return 3;
		}
		LexerToken firstTok = support.parser.src.get(parserNode.from);
		LexerToken lastTok = support.parser.src.get(parserNode.to-1);

		// A node ending in ")" that does not start with "(", such as a call f(x), has no brace at
		// both ends, and one ending in "(" is cut short, so neither is paired.
		if (")".equals(lastTok.content) && "(".equals(firstTok.content)==false) {
			return 3;
		}
		if ("(".equals(lastTok.content)) {
			return 3;
		}
		if (!parserNode.isWellFormed) {
			return 3;
		}

		// At the node's first token the start range is the opening token and the end range the
		// closing one; at its last token the two swap, so start marks the brace under the caret.
		if (pos==parserNode.from) {
			start.start=firstTok.begin;
			start.end=firstTok.end;
			end.start=lastTok.begin;
			end.end=lastTok.end;
			return 1;
		} else {
			if (pos==parserNode.to-1) {
				start.start=lastTok.begin;
				start.end=lastTok.end;
				end.start=firstTok.begin;
				end.end=firstTok.end;
				return 1;
			}
		}
		return 3;
	}

	public synchronized int isPartOfBrace(int pos, NumberRange range) {
		if (support==null||support.parser==null
			 ||support.parser.output==null||support.parser.src==null) {
			return -1;
		}

		if (support.parser.increments.size()>0) {
			return -1;
		}
		int tokenIndex = scanner2parserOffset(support.parser.src,pos);
		if (tokenIndex<0) {
			return -1;
		}
		// A raw "(" or ")" under the offset is reported as a one-character range without
		// consulting the tree; an offset at or past the text end reads as char 0 and falls
		// through.
		char ch = pos<support.parser.text.length() ? support.parser.text.charAt(pos) : 0;
		if (ch=='('||ch==')') {
			range.start=pos;
			range.end=pos+1;
			return tokenIndex;
		}

		LazyNode parserNode = PlSqlBreadcrumbsModel.leafAtPos(
				support.parser.output,
				tokenIndex);
		if (parserNode==null) {
			return -1;
		}

		if (parserNode==support.parser.output) {
			//not found
			return -1;
		}

		if (parserNode.isDML()&&parserNode==support.parser.output.childAt(parserNode.from, parserNode.to)) {
			return -1;
		}

		if (tokenIndex==parserNode.from) {
			range.start=support.parser.src.get(parserNode.from).begin;
			range.end=support.parser.src.get(parserNode.from).end;
			return tokenIndex;
		} else {
			if (tokenIndex==parserNode.to-1) {
				// The opening token is reported whatever the node's state, but the closing token
				// only when the node is well formed.
				if (!parserNode.isWellFormed) {
					return -1;
				}
				range.start=support.parser.src.get(parserNode.to-1).begin;
				range.end=support.parser.src.get(parserNode.to-1).end;
				return tokenIndex;
			}
		}
		return -1;
	}
	/**
	 * Returns the index of the token holding offset, -1 when offset falls in a gap before the next
	 * token, and the last index (or -1 for an empty list) when offset is past every token. With
	 * tokens at [0,6) and [7,8), offset 3 gives 0, offset 6 gives -1, offset 20 gives 1.
	 */
	public static int scanner2parserOffset(List<LexerToken> src,int offset){
		int i = -1;
		for (LexerToken t:src) {
			i++;
			if (offset < t.end) {
				if (t.begin <= offset) {
					return i;
				} else {
					return -1;
				}
			}
		}
		return i;
	}

	// brace matching works on the parse tree, the lexer based helpers are not used
	protected TextBuffer getTextBuffer() {
		throw new AssertionError("redundant method");
	}

	protected BraceHelper getBraceHelper() {
		throw new AssertionError("redundant method");
	}

	protected Lexer getLexer() {
		throw new AssertionError("redundant method");
	}

	protected boolean isBraceToken(int tokenIndex) {
		throw new AssertionError("redundant method");
	}

	protected String getBraceCharacters() {
		throw new AssertionError("redundant method");
	}
}
