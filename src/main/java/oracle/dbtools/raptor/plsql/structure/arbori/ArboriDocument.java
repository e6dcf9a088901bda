/*
 * Editor document that only passes its text, and optionally a buffer, on to BasicDocument.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;

public class ArboriDocument extends BasicDocument {
	
	public ArboriDocument(String string) {
		super(string);
	}

	public ArboriDocument(String string, TextBuffer buffer) {
		super(string, buffer);
	}

		
}
