/*
 * Handles the two formatter commands that the IDE sends to this controller. handleEvent compares
 * the command id with the two ids registered in FormatterMenu. It then runs one of two paths on
 * the calling thread while a wait cursor shows. The first path runs a plain SQLFormatCommand. The
 * second first shows a dialog, and its four choices feed an SQLFormatToPropertiesCommand. Both
 * commands go through the IDE's CommandProcessor, and any exception they raise is logged at
 * warning level instead of being thrown on.
 */
package oracle.dbtools.proformatter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.WaitCursor;
import oracle.ide.help.HelpSystem;

/**
 * The controller keeps no fields, so each event builds its dialog components and commands afresh
 * from the supplied Context.
 */
class FormatterController implements Controller {

	@Override
	public boolean handleEvent(IdeAction action, Context context) {

		boolean result = false;
		WaitCursor wc = Ide.getWaitCursor();
		// Only FORMAT_ID and FORMAT_POPUP_ID are acted on; any other id leaves result false, which
		// reports the event as not handled.
		int iActionID = action.getCommandId();

		if (FormatterMenu.FORMAT_ID == iActionID) {

			// Add the wait cursor
			wc.show();

			// Do not start a new thread
			executeCommand(context);

			// The formatting above runs synchronously on this thread, so the cursor is hidden only
			// once the command has finished.
			wc.hide();

			result = true;

		} else if (FormatterMenu.FORMAT_POPUP_ID == iActionID) {

			// Add the wait cursor
			wc.show();

			// Do not start a new thread
			executeCommandPopup(context);

			wc.hide();

			// The boolean from executeCommandPopup is ignored; the event counts as handled
			// whatever happens in the dialog.
			result = true;

		}

		return result;
	}

	@Override
	public boolean update(IdeAction action, Context context) {
		// Always true, so this controller never disables the two format actions; whether they
		// appear at all is decided by FormatterMenu when it builds the context menu.
		return true;
	}

	/**
	 * Execute command
	 */
	private boolean executeCommand(Context context) {

		boolean result = false;

		// Create the operation
		SQLFormatCommand operation = new SQLFormatCommand(context);

		// Perform the operation using the command processor
		CommandProcessor instance = CommandProcessor.getInstance();

		try {

			// Invoke the operation
			instance.invoke(operation);

		} catch (Exception exception) {
			// The log message is the top frame of the exception's stack trace, and the exception
			// itself is passed along so the full trace is logged too.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, exception.getStackTrace()[0].toString(),
			                                           exception);
		}

		// Assigned after the try, so true is returned whether or not invoke threw; handleEvent
		// does not read it.
		result = true;

		return result;
	}

	/**
	 * execute command popup
	 */
	private boolean executeCommandPopup(Context context) {

		final Context internalContext = context;
		// A one-element array lets the anonymous listener below store a result that this method
		// reads at the end, since captured locals must be final.
		final Boolean[] retVal = { new Boolean(false) };

		//===
		// Create components
		//===
		final JComboBox m_destination = new JComboBox(new String[] { Messages.getString("EDITOR"),
		                                                             Messages.getString("CLIPBOARD") });
		// Fifteen output types. The listener passes only the selected position (0 to 14), not the
		// text, so this order must stay aligned with how SQLFormatToPropertiesCommand reads that
		// index.
		final JComboBox m_type = new JComboBox(new String[] { Messages.getString("ConfigPanelData.3"),
		                                                      Messages.getString("ConfigPanelData.4"),
		                                                      Messages.getString("ConfigPanelData.5"),
		                                                      Messages.getString("ConfigPanelData.6"),
		                                                      Messages.getString("ConfigPanelData.7"),
		                                                      Messages.getString("ConfigPanelData.8"),
		                                                      Messages.getString("ConfigPanelData.9"),
		                                                      Messages.getString("ConfigPanelData.10"),
		                                                      Messages.getString("ConfigPanelData.11"),
		                                                      Messages.getString("ConfigPanelData.12"),
		                                                      Messages.getString("ConfigPanelData.13"),
		                                                      Messages.getString("ConfigPanelData.14"),
		                                                      Messages.getString("ConfigPanelData.15"),
		                                                      Messages.getString("ConfigPanelData.16"),
		                                                      Messages.getString("ConfigPanelData.17") });
		// Index 0 means no enclosing character, 1 a double quote and 2 a single quote; only the
		// index is passed on.
		final JComboBox m_enclosed = new JComboBox(new String[] { Messages.getString("NOT_ENCLOSED"), "\"", "'" });
		// Index 0 is a backslash, 1 a double quote and 2 a single quote, again passed on as an
		// index only.
		final JComboBox m_escape = new JComboBox(new String[] { "\\", "\"", "'" });

		//===
		// Create panel
		//===
		JPanel panel = new JPanel();
		// Rows 0 to 3 hold label and combo pairs in columns 0 and 1. Glue in row 4 and in column 2
		// has weight 1, so it takes the spare height and width and keeps the controls packed at
		// the top left.
		panel.setLayout(new GridBagLayout());

		// Destination
		JLabel destinationLabel =
			new JLabel(StringUtils.stripMnemonic(Messages.getString("OUTPUT_DESTINATION")));
		// The mnemonic marker is stripped from the shown text, and its key code becomes the
		// label's shortcut; setLabelFor sends focus to the matching combo when that key is
		// pressed.
		destinationLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("OUTPUT_DESTINATION")));
		destinationLabel.setLabelFor(m_destination);
		panel.add(destinationLabel,
		          new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                                 new Insets(10, 5, 0, 0), 0, 0));
		panel.add(m_destination,
		          new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		                                 new Insets(10, 5, 0, 0), 0, 0));

		// Type
		JLabel typeLabel = new JLabel(StringUtils.stripMnemonic(Messages.getString("OUTPUT_TYPE")));
		typeLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("OUTPUT_TYPE")));
		typeLabel.setLabelFor(m_type);
		panel.add(typeLabel,
		          new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                                 new Insets(10, 5, 0, 0), 0, 0));
		panel.add(m_type,
		          new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		                                 new Insets(10, 5, 0, 0), 0, 0));

		// Enclosed
		JLabel enclosedLabel = new JLabel(StringUtils.stripMnemonic(Messages.getString("ENCLOSED_IN")));
		enclosedLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("ENCLOSED_IN")));
		enclosedLabel.setLabelFor(m_enclosed);
		panel.add(enclosedLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
		                                                GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		panel.add(m_enclosed,
		          new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		                                 new Insets(10, 5, 0, 0), 0, 0));

		// Escape
		JLabel escapedLabel = new JLabel(StringUtils.stripMnemonic(Messages.getString("ESCAPED_BY")));
		escapedLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("ESCAPED_BY")));
		escapedLabel.setLabelFor(m_escape);
		panel.add(escapedLabel,
		          new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                                 new Insets(10, 5, 0, 0), 0, 0));
		panel.add(m_escape,
		          new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		                                 new Insets(10, 5, 0, 0), 0, 0));

		// Add glue
		panel.add(Box.createVerticalGlue(),
		          new GridBagConstraints(0, 4, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		                                 new Insets(10, 5, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(),
		          new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		                                 new Insets(10, 5, 0, 0), 0, 0));

		//===
		// Set minimum size
		//===
		panel.setMinimumSize(new Dimension(400, 800));

		//===
		// Register the panel with the help topics defined at the CSH file
		//===
		HelpSystem.getHelpSystem().registerTopic(panel, "f1_popupformatdialog_html");

		//===
		// Show the dialog
		//===
		UIUtils.showPanelAsDialog(panel, Messages.getString("FORMAT_PROPERTIES"), new ActionListener() {

			// Runs when the dialog is confirmed. It closes the dialog, then reads the four
			// selected indices and invokes the properties command. Destination index 0 (editor) is
			// passed as true and index 1 (clipboard) as false.
			@Override
			public void actionPerformed(ActionEvent e) {

				//===
				// Close the panel
				//===
				((JEWTDialog) e.getSource()).closeDialog(true);

				//===
				// Create the operation
				//===
				SQLFormatToPropertiesCommand operation =
					new SQLFormatToPropertiesCommand(internalContext, m_destination.getSelectedIndex() == 0,
					                                 m_type.getSelectedIndex(), m_enclosed.getSelectedIndex(),
					                                 m_escape.getSelectedIndex());

				//===
				// Perform the operation using the command processor
				//===
				CommandProcessor instance = CommandProcessor.getInstance();

				try {

					//===
					// Invoke the operation
					//===
					int opInvoke = instance.invoke(operation);

					//===
					// Check the return code
					//===
					if (opInvoke == 1) {
						// Only a return code of 1 from invoke marks success; other codes and
						// exceptions leave retVal at false.
						retVal[0] = new Boolean(true);
					}

				} catch (Exception exception) {
					// getClass() here is the anonymous listener class, so this logger's name
					// differs from the one used in executeCommand.
					Logger.getLogger(getClass().getName()).log(Level.WARNING, exception.getStackTrace()[0].toString(),
					                                           exception);
				}

			}
		});

		// Returns whatever the listener has stored by the time showPanelAsDialog returns; if the
		// listener has not run, this is the initial false.
		return retVal[0].booleanValue();
	}

}
