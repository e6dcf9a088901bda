package oracle.dbtools.raptor.controls.celleditor;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorHandler;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokes;
import oracle.javatools.icons.OracleIcons;

/**
 * A simple class to allow combinations of editors
 * The single purpose is to append a popup editor option to the regular layout based editor
 *
 */
public class RaptorTableEditorJPanel extends JPanel {
    private boolean firstEdit = true;
    private EditorDelegate editorDelegate;
    private PopupCellEditor _popupEditor;
    private IdeAction _editAction;

    /**
     * Internal interface to match methods without a lot of instanceof checks
     */
    public abstract class EditorDelegate {
        /**
         * The base setEditable does nothing. Only the JTextField and JComboBox delegates pass the
         * flag on.
         */
        JComponent editor;

        public EditorDelegate(JComponent nested) {
            editor = nested;
        }

        public JComponent getEditor() {
            return editor;
        }

        public void requestFocus() {
            editor.requestFocusInWindow();
        }

        public void setEditable(boolean edit) {
        }
    }

    protected RaptorTableEditorJPanel() {
        super(new BorderLayout());
    }

    /**
     * With a plain JComponent, setEditable has no effect.
     */
    public RaptorTableEditorJPanel(PopupCellEditorHandler handler, final JComponent editor, boolean doButton, PopupCellEditor popup) {
        this();
        init(handler, new EditorDelegate(editor) {
        }, doButton, popup);
    }

    public RaptorTableEditorJPanel(PopupCellEditorHandler handler, final JTextField editor, boolean doButton, PopupCellEditor popup) {
        this();
        init(handler, new EditorDelegate(editor) {
            @Override
            public void setEditable(boolean edit) {
                ((JTextField) editor).setEditable(edit);
            }
        }, doButton, popup);
    }

    public RaptorTableEditorJPanel(PopupCellEditorHandler handler, final JComboBox editor, boolean doButton, PopupCellEditor popup) {
        this();
        init(handler, new EditorDelegate(editor) {
            @Override
            public void setEditable(boolean edit) {
                ((JComboBox) editor).setEditable(edit);
            }
        }, doButton, popup);
    }


    /**
     * Looked up once, when the class is loaded, and shared by every panel.
     */
    private static final int POPUP_CMD_ID = Ide.findOrCreateCmdID("raptor.dataeditor.cell.popup");
    public static final String ACCEL_FILE = "oracle/dbtools/raptor/oviewer/base/accelerators2.xml";

    /**
     * Default Key Stroke Context, it is all we have right now
     *
     * @return
     */
    private static KeyStrokeContext getKeyStrokeContext() {
        return Ide.getKeyStrokeContextRegistry().getContext(ACCEL_FILE);
    }


    protected void init(PopupCellEditorHandler handler, EditorDelegate editorDelegate, boolean doButton, PopupCellEditor popup) {
        this.editorDelegate = editorDelegate;
        // The editor is editable exactly when doButton is true.
        this.editorDelegate.setEditable(doButton);
        add(this.editorDelegate.getEditor(), BorderLayout.CENTER);
        _popupEditor = popup;
        // Without a popup editor there is neither a button nor a shortcut.
        if (popup != null) {
            //Create button to trigger popup editor
            final JButton btn = new SquareIconButton();
            btn.setName("EditCell");
            btn.setMargin(new Insets(2, 2, 2, 2));
            AbstractAction action = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    // _popupEditor is read at click time, so a later setPopup also changes what
                    // the button opens.
                    handler.handlePopupEdit(_popupEditor);
                }
            };
            action.putValue("SmallIcon", OracleIcons.getIcon("edit.png"));
            btn.setAction(action);
            add(btn, BorderLayout.EAST);

            //register shortcut which will perform the click unless the component is disabled
            //TODO: this listener is registered with each instance, it might be possible to do this once
            List keyStrokesFor = Ide.getSettings().getKeyStrokeOptions().getLocalKeyMap(getKeyStrokeContext()).getKeyStrokesFor(POPUP_CMD_ID);
            if (keyStrokesFor != null && !keyStrokesFor.isEmpty()) {
                KeyStrokes keyStrokes = (KeyStrokes) keyStrokesFor.get(0);
                if (keyStrokes != null && keyStrokes.getLength() > 0) {
                    AbstractAction popupAction = new AbstractAction() {

                        public void actionPerformed(ActionEvent e) {
                            btn.doClick();
                        }
                    };
                    // The ancestor-of-focused condition lets the shortcut fire while the nested
                    // editor, not the panel, has focus.
                    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStrokes.getKeyStroke(0), "RaptorTableEditorJPanel.popEditor");
                    getActionMap().put("RaptorTableEditorJPanel.popEditor", popupAction);
                }
            }
        }
    }

    /**
     * Focus goes to the nested editor rather than to the panel.
     */
    public void requestFocus() {
        editorDelegate.requestFocus();
    }

    /**
     * Setup a PopupCellEditor to be able to pop into the editor
     *
     * @param popupEditor
     */
    public void setPopup(PopupCellEditor popupEditor) {
        _popupEditor = popupEditor;
    }

    /**
     * Set the editor to be editable.
     *
     * @param edit
     */
    public void setEditable(boolean edit) {
        editorDelegate.setEditable(edit);
    }

    /**
     * Interrogate the editor as to the type of editor that is nested
     *
     * @return
     */
    public EditorDelegate getEditorDelegate() {
        return editorDelegate;
    }
}
