package oracle.dbtools.raptor.runner;

import java.applet.Applet;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class HeaderedTableInClipboard {
	
	/**
	 * Set once; stays null while the applet has no toolkit, so each later call retries the lookup.
	 */
	private static Clipboard clipboard;

	private static void initClipboardHook(Applet applet) {
		if (clipboard == null) {
			// Get the clipboard
			Toolkit toolkit = applet.getToolkit();
			if (toolkit == null) {
				// No AWT Window, don't bother hooking clipboard
				return;
			}
			HeaderedTableInClipboard.clipboard = toolkit.getSystemClipboard();
		}
	}

	/**
	 * get clip.
	 * 
	 * @param applet
	 *            the owner.
	 * 
	 * @return @String the text in the clip board, null if not set or empty.
	 */
	public static String getClip(Applet applet) {
		// Returns null for no contents, a non-string flavor, an empty string or a transfer error;
		// never returns an empty string.
		String result = null;
		initClipboardHook(applet);
		if (clipboard == null) {
			// No clipboard hooking
			return result;
		}
		try {
			Transferable t = clipboard.getContents(applet);
			if (t == null) {
				return result;
			}
			if (!t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return result;
			}
			String value = (String) t.getTransferData(DataFlavor.stringFlavor);
			if (value == null) {
				return result;
			}
			if (value.length() == 0) {
				return result;
			}
			result = value;
		} catch (UnsupportedFlavorException e) {
			result = null;
			return result;
		} catch (IOException e) {
			result = null;
			return result;
		}
		return result;
	}

	/**
	 * set clip.
	 * 
	 * @param string
	 *            the text to put in the clipboard, null is stored as empty text.
	 * @param applet
	 *            the owner.
	 */
	public static void setClip(String string, Applet applet) {
		boolean isNull = false;
		initClipboardHook(applet);
		if (clipboard == null) {
			// No clipboard hooking
			return;
		}
		if (string == null) {
			isNull = true;
		}

		// A null argument is stored as an empty string.
		StringSelection contents = new StringSelection(isNull ? "" : string);
		// The applet must implement ClipboardOwner, otherwise this cast throws ClassCastException.
		clipboard.setContents(contents, (ClipboardOwner) applet);

	}

}
