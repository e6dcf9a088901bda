/*
 * Creates a new SQL file from a dialog and opens it in the default editor. invoke picks a start
 * folder from the first selected local file or folder, falling back to the user directory, and
 * proposes a .sql name that is unique there. When the dialog's closed property turns true, a
 * vetoable listener finds or creates the node, empties its buffer, writes an empty file if none
 * exists, records it in file history and opens the editor after the next repaint. Any failure
 * there is shown over the dialog and vetoes the close. Short label, tooltip and icon come from a
 * SqlFileBuilder.
 */
package oracle.dbtools.raptor.dialogs.file;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

import oracle.bali.ewt.dialog.DialogHeader;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.util.Resource;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.cmd.FileOpenHistory;
import oracle.ide.component.NewFilePanel;
import oracle.ide.db.model.SqlNode;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.editor.EditorUtil;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.DefaultNameGenerator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.ide.wizard.Wizard;
import oracle.javatools.buffer.TextBuffer;

public class NewSqlFile extends Wizard{
	
	/**
	 * Used only for its short label, tooltip and icon.
	 */
	private Wizard _base = new SqlFileBuilder();

	@Override
	public String getShortLabel() {
		return _base.getShortLabel();
	}

	/**
	 * Returns whatever WizardLauncher.runDialog reports for the dialog.
	 */
	public boolean invoke(Context context) {
		final NewFilePanel pan = new NewFilePanel();
        pan.setFileExtension("sql");
        pan.setFileType(CreateDialogArb.getString("SQL_FILE_TYPE"));
        pan.setSupportsAutoFill(false);
        pan.setCanOverwriteOpenNodes(true);
        pan.setEnforceFileExtension(false);
        URL OFC = null;
        // The selection may be null or empty; only its first element is considered.
        Element[] ee = context.getSelection();
        if(ee != null && ee.length > 0 ){
            final Element node = ee[0];
            if (node instanceof Locatable) {
                final URL url = ((Locatable)node).getURL();
                if (url != null && "file".equals(url.getProtocol())){
                    // A folder URL is used as is and a file URL gives its parent folder; non-file
                    // protocols leave OFC null.
                    OFC = URLFileSystem.isDirectoryPath(url) ? url : URLFileSystem.getParent(url);
                }
            }
        }
        if (OFC == null){
            OFC = URLFactory.newDirURL(Resource.RAPTOR_USER);
        }
        // Asks for a URL not yet taken in OFC and keeps only its file name, since the folder is
        // set on the panel separately.
        String fileName = URLFileSystem.getFileName(URLFactory.newUniqueURL(OFC, 
                                                                            new DefaultNameGenerator(Messages.getString("NewSqlFile.2"), 
                                                                                                     "sql",
                                                                                                     -1)));
        pan.setFileName(fileName);
        pan.setDirectoryURL(OFC);
        IdeMainWindow mw = Ide.getMainWindow();
        int dialogStyle=7;
        HelpSystem.getHelpSystem().registerTopic(pan, "f1_dbnewsqlfile_html");
        final JEWTDialog dlg = new JEWTDialog(mw, getShortLabel(), dialogStyle);
        dlg.setContent(pan);
        dlg.setTitle(CreateDialogArb.getString("SQL_FILE_TITLE"));
        DialogHeader dh = new DialogHeader();
        dh.setHeaderImage(null);
        dh.setHeaderDescription(CreateDialogArb.getString("SQL_FILE_HEADER"));
        dlg.setDialogHeader(dh);
        dlg.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(final PropertyChangeEvent i_oEvent) throws PropertyVetoException {
                final String property = i_oEvent.getPropertyName();
                final Object value = i_oEvent.getNewValue();
                if (property.equals("closed") && (Boolean.TRUE.equals(value))) {
                    try {
                        final URL fileURL = pan.getFileURL();
                        TextBuffer buffer = null;
                        SqlNode node = null;
                        try {
                            // Wrapped as TraversalException so the outer catch shows it and vetoes
                            // the close.
                            node = NodeFactory.findOrCreate(SqlNode.class, fileURL);
                        } catch (final Exception e) {
                            throw new TraversalException(e.getLocalizedMessage());
                        }
                        try {
                            // An existing node, for example an already open file (overwriting open
                            // nodes is allowed above), is emptied; a length of 0 skips both the
                            // removal and the structure-change event.
                            buffer = node.acquireTextBuffer();
                            int len = buffer.getLength();
                            if (len>0){
                            	buffer.remove(0, len);
                            	UpdateMessage.fireStructureChanged(node);
                            }
                        }
                        finally {
                            // buffer stays null if acquireTextBuffer threw, so the release happens
                            // only after a successful acquire.
                            if (buffer != null) {
                                node.releaseTextBuffer();
                            }
                        }
                        // Opening and closing an output stream creates an empty file on disk, but
                        // only when none exists.
                        if (!URLFileSystem.exists(fileURL)) {
                            try {
                                URLFileSystem.openOutputStream(fileURL).close();
                            }
                            catch (final IOException e2) {
                                throw new TraversalException(e2.getLocalizedMessage());
                            }
                        }
                        // Final copy of node for use inside the Runnable.
                        final SqlNode sn = node;
                        FileOpenHistory.getInstance().updateFileHistory(fileURL);
                        IdeUtil.invokeAfterRepaint(new Runnable() {
                            public void run() {
                                EditorUtil.openDefaultEditorInFrame(sn);
                            }
                        });
                    }
                    catch (final TraversalException te) {
                        // The error is shown over the dialog, then the veto keeps it open so the
                        // user can pick another name or location.
                        te.showMessageDialog(dlg);
                        throw new PropertyVetoException("panel", i_oEvent);
                    }
                }
            }
        });
        return (WizardLauncher.runDialog(dlg));
	}

	public boolean isAvailable(Context arg0) {
		// Always offered, whatever the context.
		return true;
	}
	
	public String getToolTipText() {
        return _base.getToolTipText();
    }

    public String getLongLabel() {
        // Taken from CreateDialogArb rather than from _base.
        return CreateDialogArb.getString("SQL_FILE_ITEM_DESC");
    }

	@Override
	
	public Icon getIcon() {
		return _base.getIcon();
	}

}
