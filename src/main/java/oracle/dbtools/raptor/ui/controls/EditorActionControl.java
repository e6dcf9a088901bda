/*
 * Wraps an IDE editor pane, fitted with gutter and highlight plugins, in a scroll pane and exposes
 * its text as the control's value. After construction the text is the default value, because the
 * constructor ends its setup with reset. Every key release inside the editor notifies
 * property-change listeners under the control's name. set, reset and setEditable act on the pane
 * directly.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

public class EditorActionControl extends ActionControl {
	
	private BasicEditorPane _editor;
	private String _defaultValue;
	private JScrollPane _editorWithScrollBars;
	
	public EditorActionControl(String name, String defaultValue) {
		this(name, null, defaultValue, null);
	}
	
	public EditorActionControl(String name, String defaultValue, String value) {
		this(name, null, defaultValue, value);
	}
	
	public EditorActionControl(final String name, String title, String defaultValue, String value) {
		super(name, title);
		_defaultValue = defaultValue;
		_editor = createEditorPane(value);
		_editor.setName(name);
		// pad the preferred size by the size of the scroll bars
		_editorWithScrollBars = new JScrollPane(_editor) {

			private static final long serialVersionUID = 1L;
			int hpad;
			int vpad;
			{
				// Measured once from throwaway bars: the vertical bar's width and the horizontal
				// bar's height. If both measure 15, a 300x200 preferred size is reported as
				// 315x215.
				hpad = this.createVerticalScrollBar().getPreferredSize().width;
				vpad = this.createHorizontalScrollBar().getPreferredSize().height;
			}
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				return new Dimension(size.width+hpad, size.height+vpad);
			}
		};
		// Replaces the black line border that createEditorPane set, so the pane has no border of
		// its own inside the scroll pane.
		_editor.setBorder(BorderFactory.createEmptyBorder());
		setFillVertical(true);
		setSpringVertical(true);
		// Overwrites the text loaded from value with _defaultValue.
		reset();
		_editor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Fires on every released key, including keys that change no text.
				firePropertyChangeListeners(name);
			}
		});
	}
	@Override
	public Value getValue() {
		Value val = new Value();
		val.set(_editor.getText());
		return val;
	}

	@Override
	public Component getUI() {
		return _editorWithScrollBars;
	}

	public void reset() {
		_editor.setText(_defaultValue);
	}
	
	public void set(String value) {
		_editor.setText(value);
	}


	public void setEditable(boolean editable) {
		_editor.setEditable(editable);
	}
	
	private BasicEditorPane createEditorPane(String value){
		BasicEditorPane pane = EditorFactory.createIdeEditorPane();
        // A null value gets an empty document instead of being passed to the BasicDocument
        // constructor.
        pane.setDocument(value==null?new BasicDocument():new BasicDocument(value));
		LineGutterPlugin line = new LineGutterPlugin();
		HighlightEditorPlugin hilite = new HighlightEditorPlugin();
		pane.installPlugin(line);
		pane.installPlugin(hilite);
		pane.setBorder(new LineBorder(Color.BLACK));
		// Clears any fixed preferred size, so the pane's size is computed from its content again.
		pane.setPreferredSize(null);
		return pane;
	}
}
