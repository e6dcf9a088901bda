/*
 * Edits an XML-type cell value in a panel that shows the current XML read-only in a text area,
 * with buttons to load, save, set NULL and open an editor. Loading records a chosen file's URL on
 * the XMLExtendeType held in extendedType and redisplays it. setXML hands the text to an IDE
 * editor node and closes the dialog. setValue wraps whatever value arrives in an XMLExtendeType,
 * then reload enables or disables the save and extEditorButton buttons before the text is
 * redisplayed.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.extendedtype.XMLExtendeType;
import oracle.dbtools.raptor.navigator.net.editor.XMLTypeBreakoutEditorAction;
import oracle.dbtools.raptor.navigator.net.editor.XMLTypeNodeFactory;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.editor.EditorUtil;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.controls.HyperlinkButton;
import oracle.sql.OPAQUE;

public class XMLTypeEditPanel extends ExtendedTypeEditPanel {

	public XMLTypeEditPanel() {
		super(new XMLExtendeType(null));
		// Both fields now refer to the one read-only text area, so the text shown is also the text
		// saved and opened.
		this.localDataTextArea = savedDataTextArea;
	}

	protected void createGUI() {

		// The text cannot be typed into here; changes come in through load or the breakout editor.
		savedDataTextArea.setEditable(false);

		setLayout(new BorderLayout());

		// text area
		JScrollPane areaScrollPane = new JScrollPane(savedDataTextArea);
		areaScrollPane.setPreferredSize(new Dimension(400, 300));
		areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		areaScrollPane.setViewportBorder(null);

		// The scroll pane takes the CENTER area, so it grows with the dialog while the buttons
		// keep their height.
		add(areaScrollPane, BorderLayout.CENTER);

		// load, save, set null and editor buttons
		JPanel buttonPanel = getButtonPanel();
		// The buttons sit right-aligned in the order getButtonPanel added them.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		add(buttonPanel, BorderLayout.SOUTH);
		// set the text area data
		showAsText(this.extendedType, true);

	}

	/**
	 * Adds four buttons to row 1: load, save, set NULL, editor. gridx 0 puts load first, and -1
	 * (GridBagConstraints.RELATIVE) places each later button after the previous one.
	 */
	protected JPanel getButtonPanel() {
		buttonPanel.add(
				getLoadButton(),
				new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.5d,
						GridBagConstraints.CENTER, 0, new Insets(10, 0, 10, 5),
						0, 0));

		buttonPanel.add(
				getSaveButton(),
				new GridBagConstraints(-1, 1, 1, 1, 0.0d, 0.5d,
						GridBagConstraints.CENTER, 0, new Insets(10, 5, 10, 5),
						0, 0));

		buttonPanel.add(
				getSetNullButton(),
				new GridBagConstraints(-1, 1, 1, 1, 0.0d, 0.5d,
						GridBagConstraints.CENTER, 0, new Insets(10, 5, 10, 5),
						0, 0));
		buttonPanel.add(
				getEditorButton(),
				new GridBagConstraints(-1, 1, 1, 1, 0.0d, 0.5d,
						GridBagConstraints.CENTER, 0, new Insets(10, 5, 10, 5),
						0, 0));

		return buttonPanel;
	}

	/**
	 * XML values have no tabular form, so no table data is offered.
	 */
	protected String[][] getTableData() {
		return null;
	}

	/**
	 * The click listener routes to setXML; getButtonPanel calls this once while building the
	 * panel.
	 */
	protected HyperlinkButton getEditorButton() {
		ResourceUtils.resButton(editorButton, Messages.getString("ExtendedTypeEditPanel.33"));
		editorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				setXML();
			}
		});
		return editorButton;
	}

	/**
	 * Picks the node's URL in this order: the file set by load, then the URL of a node already
	 * cached for this value, then null. findOrCreate returns the node and setXML caches it. The
	 * editor opens after the dialog closes. On IOException, IllegalAccessException or
	 * InstantiationException only a warning is logged, and the dialog stays open.
	 */
	protected void setXML() {
		String text = savedDataTextArea.getText();

		if (text != null) {
			try {
				XMLExtendeType xmlExtendedType = (XMLExtendeType) extendedType;
				final XMLTypeBreakoutEditorAction action;
				action = new XMLTypeBreakoutEditorAction(xmlExtendedType, getBreakoutEditorListener());
				URL url = null;
				if (xmlExtendedType.getLoadFromURL() != null) {
					url = xmlExtendedType.getLoadFromURL();
				} else {
					Node lookupNode = XMLTypeNodeFactory.lookupNode(xmlExtendedType);
					if (lookupNode != null) {
						url = lookupNode.getURL();
					}
				}
				final Node node = XMLTypeNodeFactory.findOrCreate(url, action);
				if (node != null) {
					// Only a node with no file behind it needs the panel's text copied in; a
					// URL-backed node has its own content.
					if (url == null && node instanceof TextNode) {
						TextBuffer textBuffer = null;
						try {
							textBuffer   = ((TextNode) node).acquireTextBuffer();
							textBuffer.beginEdit();
							// Clearing from offset 0 to the end, then appending, replaces the
							// whole buffer with the panel text.
							textBuffer.removeToEnd(0);
							textBuffer.append(text.toCharArray()) ;
						 } finally {
							// Only an acquired buffer is ended and released. markDirty(false)
							// keeps the freshly filled buffer from counting as an unsaved change.
							if (textBuffer != null) {
									textBuffer.endEdit();
									((TextNode) node).releaseTextBuffer();
									((TextNode) node).markDirty(false);
							}
						}
									
					}
					XMLTypeNodeFactory.cacheNode(xmlExtendedType, node);
					// Queued on the event thread, so closeDialog below runs before the editor
					// opens.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							action.setEditor(EditorUtil.openDefaultEditorInFrame(node));
						}
					});

					setEditorBrokeout(true);
					_dialog.closeDialog(true);
				}
			} catch (IOException e) {
				// The message is the top stack frame; the exception itself is passed along for the
				// full trace.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e
						.getStackTrace()[0].toString(), e);
			} catch (IllegalAccessException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e
						.getStackTrace()[0].toString(), e);
			} catch (InstantiationException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e
						.getStackTrace()[0].toString(), e);
			}
		}
	}

	/**
	 * If the chooser is cancelled the value stays as it was; otherwise the chosen path becomes a
	 * file URL that showAsText then displays.
	 */
	protected void load() {
		String filePath = getFilePath();
		if (filePath != null) {
			URL url = URLFactory.newFileURL(filePath);

			((XMLExtendeType) extendedType).setLoadFromURL(url);
			// this is loaded as text.
			showAsText(extendedType, false);
		}
	}

	/**
	 * Writes the text with the platform default charset. The stream is closed even if the write
	 * fails. Returns false if an I/O error occurs, which is logged.
	 */
	protected boolean saveToDisk(URL url, RaptorTaskDescriptor desc) {

		// A null URL writes nothing and still returns true.
		if (url != null) {
			try {
				OutputStream os = URLFileSystem.openOutputStream(url);
				try {
					os.write(savedDataTextArea.getText().getBytes());
				} finally {
					os.close();
				}
			} catch (FileNotFoundException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e
						.getStackTrace()[0].toString(), e);
				return false;
			} catch (IOException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e
						.getStackTrace()[0].toString(), e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows an open dialog for single files filtered to the xml and XML extensions. Returns the
	 * selected URL's path, or null when the user does not approve.
	 */
	private String getFilePath() {
		URLFileChooser saveBlob = new URLFileChooser();
		saveBlob.clearChooseableURLFilters();
		saveBlob.setSelectionScope(0);
		saveBlob.setSelectionMode(JFileChooser.FILES_ONLY);
		saveBlob.setURLFilter(new DefaultURLFilter(Messages.getString("XMLTypeEditPanel.0"),
				new String[] { "xml", "XML" }));

		int rc = saveBlob.showOpenDialog(Ide.getMainWindow(),
				Messages.getString("XMLTypeEditPanel.3"));
		if (rc == JFileChooser.APPROVE_OPTION) {

			return saveBlob.getSelectedURL().getPath();
		}
		return null;
	}

	@Override
	public boolean processExtendedType() {
		return true;
	}
	
	@Override
	public JComponent getDefaultComponent() {
		return this;
	}

	@Override
	public String getHelpTopicId() {
		return null;
	}

	@Override
	public Object getValue() {
		// A value marked NULL is reported as null, not as the wrapper object.
		if (extendedType != null && !extendedType.isSetNULL()) {
			return extendedType;
		}
		return null;
	}

	@Override
	public void setValue(Object value) {
		// An OPAQUE is wrapped as a database value, a non-empty String is taken as a file path,
		// and an XMLExtendeType is used as is. Anything else, including null or an empty string,
		// gives an empty XMLExtendeType.
		if (value instanceof OPAQUE) {
			extendedType =   new XMLExtendeType(null);
			((XMLExtendeType) extendedType).setValue((OPAQUE)value);
		} else if (value instanceof String && ((String)value).length() > 0){  
			extendedType = new XMLExtendeType(null);
			((XMLExtendeType) extendedType).setLoadFromURL(URLFactory.newFileURL((String)value));
		} else { 
			if (value instanceof XMLExtendeType) { 
				extendedType = (ExtendedType) value;
			} else {
				extendedType = new XMLExtendeType(null);
			}
		}
		reload();
		showAsText(extendedType, true);
	}
	
	protected void reload() {
		// Save and external editing are allowed only when the wrapper holds an object value.
		if (((XMLExtendeType) extendedType).getObjectValue() == null) {
			saveButton.setEnabled(false);
			extEditorButton.setEnabled(false);
		}   else { 
			saveButton.setEnabled(true);
			extEditorButton.setEnabled(true);
		}
	}	
}
