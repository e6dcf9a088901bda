/*
 * Editor plugin that registers one tooltip provider with the CodeEditor behind a pane on install
 * and removes it on deinstall. For an offset, the provider asks each added TooltipMessage in
 * insertion order and returns the first non-null text.
 */
package oracle.dbtools.raptor.phighlight;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.ceditor.CEToolTipProvider;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.ToolTipProvider;
import oracle.javatools.editor.plugins.EditorPlugin;

public class TooltipPlugin implements EditorPlugin {
	
	/**
	 * The order of addition sets which message wins when several cover an offset.
	 */
	private List<TooltipMessage> messages = new ArrayList<>();
	
	public void addTooltip(TooltipMessage msg) {
		messages.add(msg);
	}
	
	/**
	 * The cast to CEToolTipProvider succeeds because the inner class implements both interfaces.
	 */
	public ToolTipProvider provider = new EditorTooltipProvider();
	
	
	private final class EditorTooltipProvider implements CEToolTipProvider, ToolTipProvider {

		@Override
		public String getToolTipText(CodeEditor pane, MouseEvent e, int offset) {
			return getTooltipText(offset);
		}

		/**
		 * Returns null when no message has text for the offset.
		 */
		public String getTooltipText(int offset) {
			for(TooltipMessage message : messages) {
				String tip = message.getToolTipText(offset);
				if(tip!=null)
					return tip;
			}
			return null;
		}

		@Override
		public String getToolTipText(BasicEditorPane c, MouseEvent e, int offset) {
			return getTooltipText(offset);
		}
	}

	@Override
	public void deinstall(BasicEditorPane pane) {
		CodeEditor codeEditor = CodeEditor.getCodeEditor(pane);
		codeEditor.removeCEToolTipProvider((CEToolTipProvider) provider);
	}

	@Override
	public void install(BasicEditorPane pane) {
		CodeEditor codeEditor = CodeEditor.getCodeEditor(pane);
		codeEditor.addCEToolTipProvider((CEToolTipProvider) provider);
		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {}

}
