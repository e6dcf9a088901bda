package oracle.dbtools.raptor.controls.celleditor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

public class RaptorTableEditorTextField extends JTextField {
	private JTable table;

	/**
	 * Custom handling to support drill downs from a table while in edit mode
	 * Will cascade drill down action from the editor to the table
	 */
	private final class DrillDownListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent event) {
			// Only double clicks are forwarded. The event is passed unchanged, so its source and
			// point still belong to the text field, not the table.
			if (event.getClickCount() == 2){
				MouseListener[] mouseListeners = table.getMouseListeners();
				//find the table listeners
				RaptorTableEditorTextField.this.table.getMouseListeners();
				for (MouseListener mouseListener : mouseListeners) {
					event.getPoint();
					//forward the click to the table listener
					mouseListener.mouseClicked(event);
				}
			}
		}
	}
	
	public RaptorTableEditorTextField(JTable parent){
		this.table = parent;
		addMouseListener(new DrillDownListener());
		Document doc = getDocument();
		if (doc!=null){
			// Without this, JTextField strips newlines from text it is given, so multi-line cell
			// values would be altered.
			doc.putProperty("filterNewlines", Boolean.FALSE); // ok to have new lines for this
		}
		if (isEditable())
            setCaret(new DefaultCaret());
	}
	
    @Override
    public boolean processKeyBinding( KeyStroke ks, KeyEvent e, int condition, boolean pressed ) {
    	return super.processKeyBinding( ks, e, condition, pressed );
    }
    
	public void setText(String s){
		// null is shown as an empty string.
		s = s!=null?s.toString():"";
		super.setText(s);
		// Moves the caret to the start so the beginning of a long value is visible.
		setCaretPosition(0);
	}

}
