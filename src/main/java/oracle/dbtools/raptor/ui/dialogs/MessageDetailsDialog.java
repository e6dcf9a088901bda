/*
 * Builds a message panel with an optional collapsible details area, then wraps it in a resizable
 * one-page dialog that is either shown directly or returned for embedding. The public shortcuts
 * pass a type code (2, 3 or 4, which setTitle titles INFO, ERROR or WARNING) to showDialog,
 * showConfirm or getUI, and every path builds its panel through getUI. getUI stores the title and
 * help id in the _title and _helpId fields, and getDialog and getButtonMask read them back, so
 * getUI has to run before getDialog on the same instance. A help id set by one call stays in
 * _helpId for later calls that pass null.
 */
package oracle.dbtools.raptor.ui.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessagePanel;

/**
 * A dialog utility class to show an information, warning or error dialog. It
 * shows a primary message (the actual message) and a secondary message (the
 * detail message which will be collapsed first). Convenience methods go right
 * to a dialog with just a message (no details). Besides the details display it
 * offers: 1.Ability to put help 2.A UI gadget that can be embedded directly
 * without using the dialog show methods 3.Additional buttons in confirmation.
 */

public class MessageDetailsDialog {

  public MessageDetailsDialog() {
  }

  public JEWTDialog showInfoDialog(String message, String exception) {
    return showDialog(message, exception, 2);
  }

  public JEWTDialog showWarningDialog(String message, String exception) {
    return showDialog(message, exception, 4);
  }

  public JEWTDialog showErrorDialog(String message, String exception) {
    return showDialog(message, exception, 3);
  }

  public boolean confirmWarning(String message, String exception) {
    return showConfirm(message, exception, 4);
  }

  public JEWTDialog showInfoDialog(String message) {
    return showDialog(message, null, 2);
  }

  public JEWTDialog showWarningDialog(String message) {
    return showDialog(message, null, 4);
  }

  public JEWTDialog showErrorDialog(String message) {
    return showDialog(message, null, 3);
  }

  public boolean confirmWarning(String message) {
    return showConfirm(message, null, 4);
  }

  public JPanel getUIInfo(String message) {
    return getUI(message, null, 2);
  }

  public JPanel getUIWarningDialog(String message) {
    return getUI(message, null, 4);
  }

  public JPanel getUIErrorDialog(String message) {
    return getUI(message, null, 3);
  }

  public JPanel getUIInfo(String message, String exception) {
    return getUI(message, exception, 2);
  }

  public JPanel getUIWarningDialog(String message, String exception) {
    return getUI(message, exception, 4);
  }

  public JPanel getUIErrorDialog(String message, String exception) {
    return getUI(message, exception, 3);
  }

  /**
   * Passes _title, just reset to the default for type, and whatever _helpId an earlier call left,
   * which is null on a fresh instance.
   */
  private JEWTDialog showDialog(String message, String exception, int type) {
    setTitle(type);
    return showDialog(message, exception, type, _title, _helpId);
  }

  /**
   * getUI runs first because it sets _title, which getDialog uses as the dialog title; the dialog
   * is returned once WizardLauncher.runDialog returns.
   */
  public JEWTDialog showDialog(String message, String exception, int type, String title, String helpId) {
    JEWTDialog dlg = getDialog(getUI(message, exception, type, title, helpId));
    WizardLauncher.runDialog(dlg);
    return dlg;
  }

  public JPanel getUI(String message, String exception, int type) {
    setTitle(type);
    return getUI(message, exception, type, _title, _helpId);
  }

  private boolean showConfirm(String message, String exception, int type) {
    setTitle(type);
    return showConfirm(message, exception, type, _title, _helpId);
  }

  /**
   * Follows the same path as showDialog, but getDialog gets forConfirm true, so the button mask
   * gains its yesNo bit, and the result of runDialog is returned.
   */
  public boolean showConfirm(String message, String exception, int type, String title, String helpId) {
    JEWTDialog dlg = getDialog(getUI(message, exception, type, title, helpId), true);
    return WizardLauncher.runDialog(dlg);
  }

  public JPanel getUI(String message, String exception, int type, String title, String helpId) {
    // Resetting to the default first means a null title gives the type's default, not a title left
    // by an earlier call.
    setTitle(type);
    // if title was passed then it takes priority over default titles.
    // to force default pass null.
    if (title != null) {
      _title = title;
    }
    // A null or empty exception gives a panel with only the message and the spacer, and no details
    // button.
    boolean hasException = exception != null && !exception.isEmpty();
    final JPanel msgUI  = new JPanel();
    final JPanel dummyPanel = new JPanel();
    msgUI.setLayout(new java.awt.GridBagLayout());
    msgUI.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    if (helpId != null) {
      this._helpId = helpId;
      HelpSystem.getHelpSystem().registerTopic(msgUI, _helpId);
    }
    final MessagePanel messagePanel = new MessagePanel();
    messagePanel.setMessageText(message);
    messagePanel.setMessageType(type);
    msgUI.add(messagePanel, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    if (hasException) {
      final JScrollPane detailsScroll = new JScrollPane();
      final JButton detailsButton = new JButton();
      detailsButton.setText(StringUtils.stripMnemonic(UiResources.getString("DETAILS_BTN1")));
      detailsButton.setMnemonic(StringUtils.getMnemonicKeyCode(UiResources.getString("DETAILS_BTN1")));
      detailsButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The details start hidden in each panel, so the first click shows the details and switches
          // the button to the DETAILS_BTN2 label.
          _detailsVisible = detailsScroll.getParent() != msgUI;
          if (!_detailsVisible) {
            msgUI.remove(detailsScroll);
            // The spacer panel and the details scroll take turns in the same grid cell, which stretches in
            // both directions. This keeps the message and button pinned to the top while the
            // details are hidden.
            msgUI.add(dummyPanel, LayoutControl.GBC.gbc(1, 2, 2, 10, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
            detailsButton.setText(StringUtils.stripMnemonic(UiResources.getString("DETAILS_BTN1")));
            detailsButton.setMnemonic(StringUtils.getMnemonicKeyCode(UiResources.getString("DETAILS_BTN1")));
          } else {
            msgUI.remove(dummyPanel);
            msgUI.add(detailsScroll, LayoutControl.GBC.gbc(1, 2, 2, 10, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
            detailsButton.setText(StringUtils.stripMnemonic(UiResources.getString("DETAILS_BTN2")));
            detailsButton.setMnemonic(StringUtils.getMnemonicKeyCode(UiResources.getString("DETAILS_BTN2")));
          }
          // Removing and adding children does not lay the panel out again by itself; validate
          // recomputes the grid and repaint redraws the swapped area.
          msgUI.validate();
          msgUI.repaint();
        }
      });
      // Each call that has details replaces _detailsCmp and _detailsScroll, so these fields refer
      // to the most recently built panel, while the toggle listener uses its own local
      // detailsScroll.
      _detailsCmp = new JTextArea();
      _detailsCmp.setText(exception);

      _detailsScroll = detailsScroll;
      _detailsScroll.setViewportView(_detailsCmp);
      msgUI.add(detailsButton, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.NONE));
    }
    // Adding the spacer rather than the scroll is what keeps the details collapsed until the first
    // click; panels without details keep the spacer as well.
    msgUI.add(dummyPanel, LayoutControl.GBC.gbc(1, 2, 2, 10, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
    return msgUI;
  }

  /**
   * Maps 2 to the INFO resource and 4 to WARNING, and maps 3, 1 and any other value to ERROR,
   * storing the result in _title.
   */
  private void setTitle(int type) {
    switch (type) {
    case 2:
      _title = UiResources.getString("INFO");
      break;
    case 4:
      _title = UiResources.getString("WARNING");
      break;
    case 3:
      _title = UiResources.getString("ERROR");
      break;
    case 1:
      _title = UiResources.getString("ERROR");
      break;
    default:
      _title = UiResources.getString("ERROR");
    }
  }

  public JEWTDialog getDialog(Component comp) {
    return getDialog(comp, false);
  }

  public JEWTDialog getDialog(Component comp, boolean forConfirm) {
    // The dialog title is whatever _title holds at this moment, so getUI should have run first.
    JEWTDialog dog = OnePageWizardDialogFactory.createJEWTDialog(comp, null, _title, getButtonMask(forConfirm));
    Dimension dim = dog.getPreferredSize();
    // Grows the preferred size by 50 pixels in width and 150 in height; for example, a 400 by 200
    // panel gives a 450 by 350 dialog, leaving extra space for the expanded details.
    dog.setPreferredSize(new Dimension((int) dim.getWidth() + 50, (int) dim.getHeight() + 150));
    dog.setResizable(true);
    dog.setOKButtonEnabled(true);
    return dog;
  }

  /**
   * Adds up fixed flags: 1 always, plus 2 for a confirmation and 4 when a help id is set, so a
   * confirmation with help gives 7 and a plain message without help gives 1.
   */
  private int getButtonMask(boolean forConfirm) {
    int yesNo = (forConfirm) ? 2 : 0;
    int help = (_helpId != null) ? 4 : 0;
    return 1 + yesNo + help;
  }

  private JTextArea _detailsCmp;
  private JScrollPane _detailsScroll;
  /**
   * Written by the toggle listener of whichever panel was clicked last; it is true just after that
   * panel's details were shown.
   */
  private boolean _detailsVisible = false;
  JPanel _dummyPanel = new JPanel();
  /**
   * Set by getUI and read by getDialog as the dialog title.
   */
  String _title;
  /**
   * Set only when getUI receives a non-null helpId and never cleared, so it also sets the help bit
   * of later dialogs.
   */
  String _helpId;
}
