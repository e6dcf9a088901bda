/*
 * Holds the state shared by the PL/SQL editor features: the renderer and brace provider created
 * here read its parser, colorizer and oldRoot fields. Property lookup answers only the line
 * comment marker, and the offset description provider names the kind of object the buffer defines.
 */
package oracle.dbtools.raptor.plsql.language;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.BraceProvider;
import oracle.javatools.editor.language.DocumentRenderer;
import oracle.javatools.editor.language.OffsetDescriptionProvider;

/**
 * Language support for the plugin. This is the hub point for the plugin.
 *
 */
public final class PLSQLLanguageSupport extends AbstractLanguageSupport {

	/**
	 * Renderer and brace provider treat a null parser, missing tokens or pending increments as no
	 * usable parse.
	 */
	public BackgroundParser parser = null;
	/**
	 * Created lazily by the document renderer on its first parse-driven render.
	 */
	public CustomSyntaxStyle colorizer = null;
	/**
	 * Parse root the colorizer last ran on; the renderer compares it by identity to decide whether
	 * to recolor.
	 */
	public ParseNode oldRoot = null;

	@Override
	protected Object getPropertyImpl(@SuppressWarnings("hiding") String name) {

		if (name.equals("line-comment-start")) {
			return "--"; //$NON-NLS-1$
		}

		return null;
	}
	@Override
	protected final DocumentRenderer createDocumentRenderer() {
		return new PLSQLDocumentRenderer(this);
	}

	@Override
	protected final BraceProvider createBraceProvider() {
		return new PLSQLBraceProvider(this);
	}

	protected final OffsetDescriptionProvider createOffsetDescriptionProvider() {
		return new OffsetDescriptionProvider() {

			@SuppressWarnings("deprecation")

			public String getDescription(TextBuffer buffer, int fromOffset) {
				String name = null;

				String fullName = null;

				{
					// only the head of the buffer is scanned for the object kind
					List<LexerToken> tokens;
					// Only the first 10000 characters are lexed, and only the first ten tokens of
					// them are examined.
					if (buffer.getLength() > 10000) {
						tokens = LexerToken.parse(buffer.getString(0, 10000));
					} else {
						tokens = LexerToken.parse(buffer.getString(0,
								buffer.getLength()));
					}
					LexerToken token = null;
					String type = null;
					for (int i = 0; i < tokens.size() && i < 10; i++) {
						token = tokens.get(i);
						// The first of these words ends the scan. For "CREATE PACKAGE BODY pkg
						// AS", CREATE is skipped, PACKAGE sets the type, BODY is appended, PKG
						// becomes the name and AS stops it, giving "PACKAGE BODY".
						if ("(".equalsIgnoreCase(token.content) || //$NON-NLS-1$
								"RETURN".equalsIgnoreCase(token.content) || //$NON-NLS-1$
								"IS".equalsIgnoreCase(token.content) || //$NON-NLS-1$
								"AS".equalsIgnoreCase(token.content) || //$NON-NLS-1$
								"BEFORE".equalsIgnoreCase(token.content) || //$NON-NLS-1$
								"AFTER".equalsIgnoreCase(token.content)) //$NON-NLS-1$
							break;
						else if (type == null
								&& "PACKAGE".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = token.content.toUpperCase();
						} else if (type == null
								&& "PROCEDURE".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = token.content.toUpperCase();
						} else if (type == null
								&& "FUNCTION".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = token.content.toUpperCase();
						} else if (type == null
								&& "TRIGGER".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = token.content.toUpperCase();
						} else if (type == null
								&& "TYPE".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = token.content.toUpperCase();
						} else if (type == null
								&& "OPERATOR".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = token.content.toUpperCase();
						} else if (type != null
								&& "BODY".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
							type = type + " " + token.content.toUpperCase(); //$NON-NLS-1$
						} else if (type != null
								&& !"BODY".equalsIgnoreCase(token.content) && name == null) { //$NON-NLS-1$
							name = token.content.toUpperCase();
						} else if (".".equalsIgnoreCase(token.content)) { //$NON-NLS-1$
								name = null;
						}
					}
					// Only the kind is returned; with no kind keyword before a stop word, as in a
					// plain SELECT, the description is null.
					if (fullName == null) {
						fullName = type;
					}

				}

				return fullName;
			}
		};
	}
}
