/*
 * Runs the two formatter IDE commands: plain formatting, and an embed/expose conversion of the
 * current code fragment. handleEvent picks the branch by command id and shows the IDE wait cursor
 * around it. Formatting is handed straight to the CommandProcessor. Embed/expose goes through
 * executeEmbedExpose. There a non-SQL fragment is exposed at once. A SQL fragment instead gets a
 * panel that asks for output destination, language and verbosity, saves those choices in
 * SerializedData and then invokes an EmbedCommand built from them.
 */
package oracle.dbtools.format;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.SerializedData;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.WaitCursor;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;

public class FormatterController implements Controller {
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // One wait cursor serves both branches. Exceptions from invoke are caught and logged, so the
    // cursor is hidden after the command in the format branch.
    WaitCursor waitCursor = Ide.getWaitCursor();
    // FormatterMenu now used for both Format and Embed/Expose
    // command id determines which.
    int commandId = action.getCommandId();
    // The ids come from FormatterMenu, which puts both actions on the context menu. Any other id
    // falls through and returns false, so the event is reported as not handled here.
    if (FormatterMenu.FORMAT_ID == commandId) {
      waitCursor.show();
      FormatCommand command = new FormatCommand(context);
      CommandProcessor instance = CommandProcessor.getInstance();
      try {
        instance.invoke(command);
      } catch (Exception e) {
        // The first stack frame is used as the log message, and the full exception is attached.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      waitCursor.hide();
      return true;
    }
    else if (FormatterMenu.FORMAT_POPUP_ID == commandId) {
      waitCursor.show();
      executeEmbedExpose(context);
      waitCursor.hide();
      return true;
    }
    return false;
  }

  @Override
  public boolean update(IdeAction action, Context context) {
    // Returns true for every action and context without looking at either.
    return true;
  }

  /**
   * Returns true only when the invoked command returns 1. Any other return value, or a caught
   * exception, gives false.
   */
  private boolean executeEmbedExpose(final Context internalContext) {
    // CodeFragment decides from the context whether the fragment is SQL. Only SQL fragments get
    // the dialog.
    boolean isSql = new CodeFragment(internalContext).isSql();
    if (!isSql) {
      // if the fragment is not SQL then do an expose immediately, no dialog
      // to confuse matters for people
      ExposeCommand command = new ExposeCommand(internalContext, false);
      CommandProcessor instance = CommandProcessor.getInstance();
      try {
        // A return value of 1 counts as success. Every other value falls through to the false at
        // the end of this branch.
        int retval = instance.invoke(command);
        if (retval == 1)
          return true ;
      } catch (Exception e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        return false;
      }
      return false;
    }
    // A one-element array lets the anonymous listener below store a result that stays visible
    // here. The value returned at the end is whatever the listener stored by the time
    // showPanelAsDialog returns.
    final Boolean[] retVal = { new Boolean(false) };

    // Index order matters: the command treats index 1 as the clipboard and anything else as the
    // editor.
    final JComboBox destinationWidget = new JComboBox(new String[] {
      Messages.getString("EDITOR"), Messages.getString("CLIPBOARD") });
    // Index 0 is Java, 1 is Python and 2 is PL/SQL. The verbose rule and the language mapping in
    // the listener depend on this order.
    final JComboBox typeWidget = new JComboBox(new String[] {
      Messages.getString("EmbedExposePanel.Java"), Messages.getString("EmbedExposePanel.Python"), Messages.getString("EmbedExposePanel.Plsql")});
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // The label shows the resource text without its mnemonic marker, and the mnemonic key is read
    // from the same string.
    JLabel jlable = new JLabel(StringUtils.stripMnemonic(Messages.getString("OUTPUT_DESTINATION")));
    jlable.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode( Messages.getString("OUTPUT_DESTINATION") ) );
    jlable.setLabelFor(destinationWidget);
    // Row 0 holds the destination label in column 0 and its combo in column 1. Row 1 repeats this
    // layout for the type.
    panel.add(jlable, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
    panel.add(destinationWidget, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));

    jlable = new JLabel(StringUtils.stripMnemonic(Messages.getString("OUTPUT_TYPE")));
    jlable.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode( Messages.getString("OUTPUT_TYPE") ) );
    jlable.setLabelFor(typeWidget);
    panel.add(jlable, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
    panel.add(typeWidget, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));

    final JCheckBox verboseWidget = new JCheckBox();
    ResourceUtils.resButton(verboseWidget,
        Messages.getString("EmbedExposePanel.verbose"));

    // The checkbox sits in column 1, row 2, under the two combos, and has no label of its own.
    panel.add(verboseWidget, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));

    verboseWidget.setSelected(SerializedData.getInstance().embedExposeIsVerbose);
    // The saved language index must lie within 0..2; JComboBox.setSelectedIndex throws
    // IllegalArgumentException for an index outside -1..2.
    typeWidget.setSelectedIndex(SerializedData.getInstance().embedExposeLangIndex);
    // Verbose applies only to Java. For example, a saved Python index with a saved verbose of true
    // shows the box disabled and unchecked, so false is what gets saved next time.
    if (typeWidget.getSelectedIndex() != 0) {
      verboseWidget.setEnabled(false);
      verboseWidget.setSelected(false);
    }
    // Applies the same Java-only verbose rule when the user changes the type. Switching back to
    // Java enables the box but leaves it unchecked.
    typeWidget.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (typeWidget.getSelectedIndex() == 0) {
          verboseWidget.setEnabled(true);
        } else {
          verboseWidget.setEnabled(false);
          verboseWidget.setSelected(false);
        }
      }
    });

    // The glue in row 4 takes all extra vertical space and the glue in column 2 takes all extra
    // horizontal space, so the controls stay in the top-left.
    panel.add(Box.createVerticalGlue(),
        new GridBagConstraints(0, 4, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
    panel.add(Box.createHorizontalGlue(),
        new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
    panel.setMinimumSize(new Dimension(400, 800));
    // Binds the panel to an F1 help topic.
    HelpSystem.getHelpSystem().registerTopic(panel, "f1_popupformatdialog_html");


    // The listener runs when the dialog is confirmed. It closes the dialog, saves the choices,
    // then runs the embed command.
    UIUtils.showPanelAsDialog(panel, Messages.getString("EMBED_EXPOSE_SQL"),
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            JEWTDialog dlg = (JEWTDialog) e.getSource();
            dlg.closeDialog(true);
            // The choices are persisted before the command runs, so they are kept even if the
            // command fails.
            SerializedData.getInstance().embedExposeLangIndex = typeWidget.getSelectedIndex();
            SerializedData.getInstance().embedExposeIsVerbose = verboseWidget.isSelected();
            SerializedData.write();
            // Java is the default. Indexes 1 and 2 switch to Python and PL/SQL, mirroring the type
            // combo's order.
            EmbedCommand.Language lang = EmbedCommand.Language.JAVA;
            if (typeWidget.getSelectedIndex() == 1) {
              lang = EmbedCommand.Language.PYTHON;
            } else if (typeWidget.getSelectedIndex() == 2) {
              lang = EmbedCommand.Language.PLSQL;
            }
            // The boolean argument is true only when the clipboard, index 1, is chosen as the
            // destination.
            EmbedCommand command = new EmbedCommand(internalContext, (destinationWidget.getSelectedIndex() == 1), lang);
            CommandProcessor instance = CommandProcessor.getInstance();
            try {
              int result = instance.invoke(command);
              if (result == 1)
                retVal[0] = new Boolean(true);
            } catch (Exception e1) {
              Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
            }
          }
        });
    return retVal[0].booleanValue();
  }
}
