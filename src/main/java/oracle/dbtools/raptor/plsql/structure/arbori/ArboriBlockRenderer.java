/*
 * Block renderer over a text buffer: renderBlock copies the whole buffer text and logs the block
 * and clip offsets at severe level, adding no fragments.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import oracle.dbtools.util.Logger;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.StyledFragmentsList;

public class ArboriBlockRenderer implements BlockRenderer{

	TextBuffer buffer;

	public ArboriBlockRenderer(TextBuffer buffer) {
		this.buffer = buffer;
	}
	
	@Override
	public void renderBlock(StyledFragmentsList blockFragmentsList,
			int blockStartOffset, int blockEndOffset, int clipStartOffset,
			int clipEndOffset) {
		String doc = new String(buffer.getChars(0, buffer.getLength()));
		Logger.severe(ArboriBlockRenderer.class, "/*blockS*/startOffset=" + blockStartOffset + ",/*blockE*/endOffset=" +blockEndOffset+ ",clipStartOffset=" +clipStartOffset+ ",clipEndOffset=" + clipEndOffset);
	}
	
}
