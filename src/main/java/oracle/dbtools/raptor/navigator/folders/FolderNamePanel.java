/*
 * Asks the user for a folder name in a modal dialog and returns the trimmed name, or null if the
 * user cancels. getFolderName puts the starting name and the names already in use into a
 * Namespace. onEntry reads them to fill the text field and the set of names to reject. onExit
 * checks the text and writes the accepted name back under FOLDER_NAME_KEY, which getFolderName
 * reads once showDialog returns true. While the user types, a document listener turns OK off for
 * blank text or text equal to the starting name.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ExtrasMessages;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;
import oracle.ide.Ide;
import oracle.ide.panels.DialogCallbacks;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

public class FolderNamePanel extends DialogTraversable {
    
    // Keys in TraversableContext
    static final String FOLDER_NAME_KEY = "FolderName";
    /**
     * Holds a String[] of names already used at the same level; when no value is stored, onEntry
     * rejects no names.
     */
    static final String OTHER_NAMES_KEY = "OtherFolderNames";
    
    static String getFolderName (String[] otherNames, String folderName) {
        FolderNamePanel panel = new FolderNamePanel ();
        Namespace context = new Namespace ();
        context.put (FOLDER_NAME_KEY, folderName);
        context.put (OTHER_NAMES_KEY, otherNames);
        TDialogLauncher launcher = new TDialogLauncher (
                                                Ide.getMainWindow(),
                DatabaseNavigatorResources.getString ("MENU_NEW_FOLDER"),
                                                        panel, context);
        launcher.setPackDialog (true);
        launcher.initDialog();
        // The value found here is the one onExit stored, already trimmed and checked; on cancel
        // the context is not read and null is returned.
        return launcher.showDialog () ? (String) context.find (FOLDER_NAME_KEY) : null;
    }
    
    @Override
    protected Component createComponent() {
        // Panel
        JPanel panel = new JPanel (new GridBagLayout());

        //Name
        int row = 0;
        JLabel label = new JLabel();
        // Sets the label text from the resource string and associates the label with mFldName.
        ResourceUtils.resLabel (label, mFldName,
                DatabaseNavigatorResources.getString ("LABEL_FOLDER_NAME"));
        panel.add (label, GBC.gbc (0, row, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.NONE));
        panel.add (mFldName, GBC.gbc (1, row, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        return panel;
    }
    
    @Override
    public void onEntry (TraversableContext context) {
        super.onEntry (context);
        final DialogCallbacks dialogCallbacks = context.getDialogCallbacks();
        mFldName.getDocument().addDocumentListener (new DocumentListener() {
            private void validateName () {
                String text = mFldName.getText ();
                // The text is not trimmed here, unlike in onExit, so " Reports" with original
                // "Reports" enables OK but is still rejected on exit; "   " disables OK.
                if ((m_origName != null && m_origName.equals (text)) ||
                        text == null ||
                        text.trim ().length() == 0)
                    dialogCallbacks.enableOKButton (false);
                else
                    dialogCallbacks.enableOKButton (true);
                
            }
            public void changedUpdate(DocumentEvent event) {
                validateName();
            }

            public void insertUpdate(DocumentEvent event) {
                validateName();
            }

            public void removeUpdate(DocumentEvent event) {
                validateName();
            }
        });
        // Populate panel
        String sval;
        sval = (String) context.find (FOLDER_NAME_KEY);
        if (sval != null) {
            // m_origName stays null when no starting name is given, as when FolderSelectionPanel
            // creates a new folder, so that check never matches.
            m_origName = sval;
            mFldName.setText (sval);
        }
        Object oval = context.find (OTHER_NAMES_KEY);
        // Copying into a HashSet gives fast contains checks in onExit; the empty set stands in for
        // a missing array so onExit needs no null test.
        if (oval != null)
            m_names = new HashSet<> (Arrays.asList ((String[]) oval));
        else
            m_names = Collections.emptySet ();
    }
    
    @Override
    public void onExit (TraversableContext context) throws TraversalException {
        super.onExit (context);
        // Surrounding blanks are dropped before any check, so "  Dev " is checked and stored as
        // "Dev".
        String name = mFldName.getText ().trim();
        // Checks run in order (empty, unchanged, duplicate) and the first failure throws before
        // context.put, so the context keeps its previous name.
        if (!ModelUtil.hasLength (name))
            throw new TraversalException (ExtrasMessages.getString ("FolderNamePanel.3"));
        if (ModelUtil.areEqual (name, m_origName))
            throw new TraversalException (ExtrasMessages.getString ("FolderNamePanel.4"));
        // The match is exact and case-sensitive: "dev" is accepted when "Dev" is in the set.
        if (m_names.contains (name))
            throw new TraversalException (ExtrasMessages.getString ("FolderNamePanel.5"));
        context.put (FOLDER_NAME_KEY, name);
    }

    @Override
    public String getHelpID () {
        return "f1_newconnfolder_html";
    }

    @Override
    public Component getInitialFocusComponent () {
        return mFldName;
    }
       
    /**
     * Created with the panel so createComponent, onEntry and onExit all work on the same field.
     */
    private JTextField mFldName = new JTextField ();

    private Set<String>   m_names;
    private String      m_origName;
}
