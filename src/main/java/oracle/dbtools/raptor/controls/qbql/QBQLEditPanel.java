/*
 * Registers a document listener on a caller-supplied text component that sets textChanged on every
 * insertion or removal. It also exposes a separately created BasicEditorPane as its GUI. dispose
 * detaches the listener and drops the component.
 */
package oracle.dbtools.raptor.controls.qbql;

import java.awt.Component;
import java.awt.Cursor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import oracle.javatools.editor.BasicEditorPane;

public class QBQLEditPanel
{
    private static final long serialVersionUID = 1L;

    protected final static Logger LOGGER = Logger.getLogger(QBQLEditPanel.class.getName());

    private static boolean JIT_METADATA_LOADING = true;

    private static boolean DEBUG = Boolean.getBoolean("sqldev.debug"); //$NON-NLS-1$

    /**
     * The logged message joins the exception message with its top stack frame, and the throwable
     * itself is attached.
     */
    protected static void log(Throwable e) {
      String message = e.getMessage() + " - " + e.getStackTrace()[0].toString();
      LOGGER.log(Level.WARNING, message, e);
    }

    protected static void info(String message) {
      LOGGER.log(Level.INFO, message);
    }

    private static Cursor BUSY_CURSOR = null;
    private boolean componentShown;
    private boolean textChanged;

    public QBQLEditPanel(javax.swing.text.JTextComponent component) {
      assert component != null;
      this.setTextComponent(component);
    }

    /**
     * Call at most once: a second call would dereference the already cleared _textComponent.
     */
    public void dispose()
    {
        _textComponent.getDocument().removeDocumentListener(_textListener);
        _textComponent = null;
        _textListener = null;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setTextComponent registers it.
     */
    private DocumentListener _textListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          textChanged = true;
        }

        public void removeUpdate(DocumentEvent e) {
          textChanged = true;
        }

        // Attribute-only changes leave textChanged untouched.
        public void changedUpdate(DocumentEvent e) {
        }
    };
    private JTextComponent _textComponent;


    private void setTextComponent(JTextComponent t) {
        _textComponent = t;
        _textComponent.getDocument().addDocumentListener(_textListener);
    }

    private void setText(String older) {
        // After dispose, setText does nothing and getText returns null.
        if (_textComponent != null) {
            _textComponent.setText(older);
        }
    }

    private String getText() {
        return _textComponent != null ? _textComponent.getText() : null;
    }
       
    private BasicEditorPane qbqlPane = new BasicEditorPane();
    
    public Component getGUI() {
        return qbqlPane;
    }
}
