/*
 * Advisory issue for one suspicious character at a given offset; curly double quotes get a plain
 * double quote as replacement, curly single quotes a plain apostrophe.
 */
package oracle.dbtools.raptor.phighlight;

import oracle.dbtools.raptor.plsql.Messages;

public class AsciiAdvice extends Issue {
	private static final String ASCII = Messages.getString("SuspiciousAscii");
	private static final String SUBSTITUTE = Messages.getString("Substitute with");

	char c;
	AsciiAdvice(int pos, char c) {
		super(pos, pos + 1, ASCII, Type.ADVISORY);

		this.c = c;

		if (c == '\u201c' || c == '\u201d')
			replacement = "\"";
		if (c == '\u2018' || c == '\u2019')
			replacement = "'";
	}
}
