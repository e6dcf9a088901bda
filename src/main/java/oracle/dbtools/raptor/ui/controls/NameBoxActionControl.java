/*
 * Provides a single-line text field, optionally bound to a Format, whose text is the control's
 * value. Every key release fires the control's property change listeners, passing the control's
 * name when passName is set. On focus loss the text is checked as an Oracle database name. An
 * empty field is accepted; otherwise the trimmed text must either be wrapped in exactly one pair
 * of double quotes or pass the Oracle 12cR2 identifier check.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.Ide;
import oracle.javatools.db.DatabaseFactory;
import oracle.javatools.db.ora.Oracle12cR2;
import oracle.javatools.db.ora.OracleDatabaseDescriptor;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

public class NameBoxActionControl
  extends ActionControl
{
  private JFormattedTextField _field;
  private String _defaultValue;

  /**
   * No grouping separators, so 12345 is shown as 12345 rather than with a thousands separator.
   */
  public static Format getIntegerFormat() {
    NumberFormat format = NumberFormat.getIntegerInstance();
    format.setGroupingUsed(false);
    return format;
  }
  
  public static Format getDateFormat() {
    return DateFormat.getDateInstance();
  }

  public NameBoxActionControl(String name, String prompt, String defaultValue)
  {
    this(name, prompt, defaultValue, null);
  }
  
  public NameBoxActionControl(String name, String prompt, String defaultValue, Format format)
  {
    this(name, prompt, defaultValue, format, false);
  }
  
  public NameBoxActionControl(final String name, String prompt, String defaultValue, final Format format, boolean passName)
  {
    super(name,prompt);
    _defaultValue = defaultValue;
    
    if (format != null) {
      _field = new JFormattedTextField(format);
    }
    else {
      _field = new JFormattedTextField();
    }
    
    _field.setName(name);
    reset();
    if (passName) {
      _field.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent ke) {
          firePropertyChangeListeners(name);
        }
      }
      );
    }
    else
      _field.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent ke) {
          firePropertyChangeListeners();
        }
      }
      );

    // Swing runs the verifier when the field is about to lose focus; returning false keeps focus
    // in the field after the error dialog.
    _field.setInputVerifier(new DBNameVerifier());
  }

  private static class DBNameVerifier extends InputVerifier {
    public boolean verify(JComponent input)
    {
      boolean isValid = true;
      String toVerify = ((JTextComponent)input).getText();
      if (toVerify != null && toVerify.equals("") == false) {
        toVerify = toVerify.trim();
        if (toVerify.startsWith("\"")) {
          // The second quote must be the last character. For "ab" including its quotes (length 4),
          // the next quote sits at index 2 of the text after the first one, which equals 4 - 2. A
          // lone quote gives -1 and an inner quote an earlier index, so both are rejected.
          int firstQuoteLoc = toVerify.substring(1).indexOf("\"");
          if (firstQuoteLoc >= 0 && firstQuoteLoc == toVerify.length() - 2) {
            // correctly quoted identifier
          } else {
            // incorrectly quoted identifier
            MessageDialog.error(Ide.getMainWindow(), MessageFormat.format(Messages.getString("INVALID_NAME"), toVerify), UiResources.getString("ERROR_TITLE"), null);
            isValid = false;
          }
        } else {
          // Unquoted names are checked against the Oracle 12cR2 descriptor's identifier rules.
          OracleDatabaseDescriptor rdd = (OracleDatabaseDescriptor) DatabaseFactory.getDatabaseDescriptor(Oracle12cR2.class);
          if (rdd.isValidOracleIdentifier(toVerify, false) == false) {
            MessageDialog.error(Ide.getMainWindow(), MessageFormat.format(Messages.getString("INVALID_NAME"), toVerify), UiResources.getString("ERROR_TITLE"), null);
            isValid = false;
          }
        }
      }
      return isValid;
    }
  }

  public Value getValue()
  {
    Value v = new Value();
    String value = _field.getText();
    v.set(value);
    // Records the text last handed out as a value.
    lastValue = value;
    return v;
  }

  public Component getUI()
  {
    return _field;
  }
  
  public void set(String value) {
    // Writes only when the text differs, so setting the current text again leaves the field
    // untouched.
    if (ModelUtil.areDifferent(_field.getText(), value)) {
      _field.setText(value);
    }
  }

  public void reset()
  {
    set(_defaultValue);
  }

  public void setEditable(boolean isEditable)
  {
    // A read-only field still lets its text be selected, whereas enableUI disables the field
    // altogether.
    _field.setEditable(isEditable);
  }
  
  public void enableUI(boolean enable){
    super.enableUI(enable);
    _field.setEnabled(enable);
}

  private String lastValue;
}
