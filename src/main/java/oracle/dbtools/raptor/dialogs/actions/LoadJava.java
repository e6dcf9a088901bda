/*
 * Shows a dialog for loading Java into the database, either as source typed into a text area or as
 * source, class or resource read from a server-side BFILE, and then runs one CREATE OR REPLACE AND
 * RESOLVE JAVA statement wrapped in an anonymous PL/SQL block. launch builds the panel through
 * initUI, whose helpers wire a type combo whose listener switches which inputs are usable. The OK
 * listener validates the input, assembles the SQL from the combo index, the name field, the schema
 * of the selected folder and the path field, and reports the outcome. The static path string
 * outlives each dialog, so the next dialog opens with the last server file. isEnabled offers the
 * action only when a dbms_java query succeeds on the connection.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.celleditor.BFileInsertPanel;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

public class LoadJava extends AbstractMenuAction {

    private JTextField _txfName;
    private JTextArea _txaCode;

    /**
     * Static, so the last server path typed or chosen is shared by every instance and prefilled by
     * createDBDirBrowser in the next dialog; the server browse listener stores it as directory,
     * slash, filename.
     */
    private static String s_selectedURL;
    private JTextField m_txfFilePath;
    private JButton m_btnBrowse;
    /**
     * Index order matters to launch: 0 is typed source, 1 is source from a BFILE, 2 is a class
     * from a BFILE and 3 is a resource from a BFILE.
     */
    private JComboBox m_cmbJavaType;
    /**
     * Set by the local browse button to the chosen file, whose contents are copied into the code
     * area; the URL itself is not sent to the database.
     */
    protected URL s_selectedLocalFileURL;
    private JButton m_btnBrowseLocal;

    @Override
    public void launch() {

            // The panel must exist before the listener below, which reads its fields when the
            // dialog closes.
            JPanel pUI = initUI();
            final String strActionCmd =
                ((ActionEvent)getContext().getEvent()).getActionCommand();

            // Runs for both OK and Cancel: a cancelled dialog skips all work and just closes,
            // while a failed validation returns without closing so the user can correct the input.
            ActionListener l = new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    boolean bCancel = ((JEWTDialog)e.getSource()).isCancelled();
                    if (!bCancel && !validateInput()) {

                        return;
                    }
                    if (!bCancel) {

                        String strObjectName = _txfName.getText().trim();
                        String strObjectSchemaName =

                            ((ObjectFolder)getContext().getNode()).getSchemaName();
                        // Qualifies the name with the schema of the selected navigator folder,
                        // e.g. folder schema HR and name Hello give HR.Hello.
                        strObjectName = strObjectSchemaName + "." + strObjectName;
                        // Used only for the CLASS case, where the statement names just the target
                        // schema and the class name comes from the class file.
                        String strSchemaName = "SCHEMA " + strObjectSchemaName;

                        // Everything appended below lands inside this single-quoted execute
                        // immediate literal, which is why every embedded single quote must be
                        // doubled.
                        String strSQL =
                            "BEGIN execute immediate 'CREATE OR REPLACE AND RESOLVE JAVA ";
                        String path = null, filename = null;
                        // Stores the path field in the static so the next dialog opens with it.
                        s_selectedURL = m_txfFilePath.getText();

                        // Only the BFILE types (index above 0) split the path. Example:
                        // JAVA_DIR/Hello.class gives path JAVA_DIR and filename Hello.class; text
                        // without a slash makes lastIndexOf return -1, substring(0, -1) throws,
                        // and the user gets an error dialog while the dialog stays open.
                        if (s_selectedURL != null && m_cmbJavaType.getSelectedIndex() > 0) {

                            try {

                                path =
                                        s_selectedURL.substring(0, s_selectedURL.lastIndexOf("/"));
                                filename =
                                        s_selectedURL.substring(s_selectedURL.lastIndexOf("/") + 1);
                            } catch (IndexOutOfBoundsException ioob) {

                                MessageDialog.error(m_txfFilePath,

                                                    "Invalid source file path specified.",

                                                    strActionCmd,

                                                    "f1_load_java");

                                return;


                            }
                        }

                        switch (m_cmbJavaType.getSelectedIndex()) {

                        // SOURCE typed into the editor
                        case 0:
                            // For name HR.Hello, index 0 yields BEGIN execute immediate 'CREATE OR
                            // REPLACE AND RESOLVE JAVA SOURCE NAMED HR.Hello AS, then the code,
                            // then '; end;, with each quote in the code doubled so the literal
                            // stays open until the end.
                            strSQL +=
"SOURCE NAMED ";


                            strSQL +=
escapeQuotes(strObjectName) + " AS \n";
                            strSQL +=
_txaCode.getText().replaceAll("'", "''");

                                strSQL += " '; end;";

                             break;
                        // SOURCE using bfile
                        case 1:

                                strSQL +=
"SOURCE NAMED " + escapeQuotes(strObjectName) + " USING BFILE (";
                                // The directory is put in double quotes, with embedded double
                                // quotes doubled for the identifier and single quotes doubled for
                                // the outer literal.
                                strSQL += "\"" + escapeQuotes(path.replace("\"", "\"\"")) + "\", ";
                                // The filename is a string literal inside the inner statement, so
                                // it is escaped twice: O'Neil.java becomes O''''Neil.java here,
                                // which the outer literal reads back as O''Neil.java, the inner
                                // literal's form of O'Neil.java; the surrounding '' likewise
                                // becomes a single quote.
                                strSQL += "''" + escapeQuotes(escapeQuotes(filename)) + "'') '; end;";
                             break;
                        // CLASS using bfile
                        case 2:

                                // The name field is ignored here; validateInput lets it stay blank
                                // for this type.
                                strSQL +=
"CLASS " + escapeQuotes(strSchemaName) + " USING BFILE (";
                                strSQL += "\"" + escapeQuotes(path.replace("\"", "\"\"")) + "\", ";
                                strSQL += "''" + escapeQuotes(escapeQuotes(filename)) + "'') '; end;";
                             break;
                        // RESOURCE using bfile
                        case 3:
                                strSQL +=
"RESOURCE NAMED " + escapeQuotes(strObjectName) + " USING BFILE (";
                                strSQL += "\"" + escapeQuotes(path.replace("\"", "\"\"")) + "\", ";
                                strSQL += "''" + escapeQuotes(escapeQuotes(filename)) + "'') '; end;";
                             break;
                        default:
                             break;

                        }

                        // Runs on the connection of the selected object; the finally below closes
                        // the statement even when execution fails.
                        Connection con =
                            getDBObject().getConnection();

                        try {

                            Statement stmt =

                            con.createStatement();
                            try {
                                stmt.executeUpdate(strSQL);
                            } finally {
                                stmt.close();
                            }
                        } catch (SQLException sqle) {

                            // Error code 22288 is reported as a missing file, and 24344 as success
                            // with compilation errors, shown as information rather than an error;
                            // every SQL error still returns before the success message, so the
                            // dialog stays open.
                            if (sqle.getErrorCode() == 22288) {

                                MessageDialog.error(Ide.getMainWindow(),

                                                    "File doesn't exist",

                                                    Messages.getString("LoadJava.ErrorInDialog"),

                                                    null);
                            } else if (sqle.getErrorCode() == 24344) {

                                MessageDialog.information(Ide.getMainWindow(),

                                                          "Success with compilation error",

                                                          Messages.getString("LoadJava.ErrorInDialog"),

                                                          null);
                            } else {

                                MessageDialog.error(Ide.getMainWindow(),

                                                    sqle.getMessage(),

                                                    Messages.getString("LoadJava.ErrorInDialog"),

                                                    null);
                            }
                            return;

                        } catch (Exception else_e) {

                            // Any non-SQL failure is shown in an exception dialog and also returns
                            // without closing.
                            ExceptionDialog.showExceptionDialog(Ide.getMainWindow(),

                                                                else_e,

                                                                Messages.getString("LoadJava.ErrorInDialog"),

                                                                Messages.getString("LoadJava.ErrorInDialog"),

                                                                null);
                            return;

                        }

                        // Reached only after the statement ran; the message uses the name as
                        // typed, without the schema, and the combo's display text.
                        String msg =
                            MessageFormat.format(Messages.getString("LoadJava.15"),

                                                 _txfName.getText(),

                                                 m_cmbJavaType.getSelectedItem());

                        MessageDialog.information(Ide.getMainWindow(), msg,

                                                  strActionCmd, "f1_load_java");

                    }
                    ((JEWTDialog)e.getSource()).closeDialog(true);

                }


                // The two checks run in order and only one message is shown; when both the path
                // and the name are missing, the name message replaces the path message. The name
                // may be blank only for index 2, where the class file supplies it.
                private boolean validateInput() {

                    String strErrormessage = null;
                    // Source not specified
                    if (m_cmbJavaType.getSelectedIndex() > 0 &&

                        m_txfFilePath.getText().trim().length() <= 0) {

                        strErrormessage =

                                Messages.getString("LoadJava.SOURCE_NOT_SPECIFIED");
                    }
                    // Source Name is not specified
                    // Name may be blank when loading a class from a BFILE.
                    if (_txfName.getText().trim().length() == 0 &&
                        (m_cmbJavaType.getSelectedIndex() != 2))
                         strErrormessage =

                                 Messages.getString("LoadJava.NAME_NOT_SPECIFIED");
                    if (strErrormessage != null) {

                        String strActionCmd =

                            ((ActionEvent)getContext().getEvent()).getActionCommand();
                        MessageDialog.error(m_cmbJavaType,

                                            strErrormessage,

                                            strActionCmd,

                                            "f1_load_java");

                        return false;
                    }
                    return true;
                }

            };

        pUI.setPreferredSize(new Dimension(200, 400));

        HelpSystem.getHelpSystem().registerTopic(pUI, "f1_load_java");

        // The listener above decides when the dialog closes, since it calls closeDialog itself
        // after the work succeeds or on cancel.
        UIUtils.showPanelAsDialog(pUI, strActionCmd, l,

                                  true);


    }

    /**
     * Doubles each single quote so the text can sit inside a SQL string literal, e.g. it's becomes
     * it''s; a null argument throws NullPointerException.
     */
    private static String escapeQuotes(String s) {
        return s.replace("'", "''");
    }

    /**
     * Lays out the name row (row 0), the type combo (row 1) and the server path row (row 2) in a
     * grid at the top, with the code area and the local browse button below. The combo listener
     * touches components created later in this method, so no item event may fire before they all
     * exist.
     */
    private JPanel initUI() {

            JPanel pParent = new JPanel(new BorderLayout(5, 5));
            JPanel pTop = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.insets = new Insets(5, 5, 0, 0);
            pTop.add(new JLabel(Messages.getString("LoadJava.32")), gbc);
            // NAME FIELD
            _txfName = new JTextField();
            _txfName.setToolTipText(Messages.getString("LoadJava.PrimaryNameTooltip"));
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 3;
            pTop.add(_txfName, gbc);
            // JAVA OBJECT TYPE COMBO
            m_cmbJavaType = new JComboBox(new String[]{ Messages.getString("LoadJava.31"),
                                       Messages.getString("LoadJava.21"),
                                       Messages.getString("LoadJava.22"),
                                       Messages.getString("LoadJava.23")});

            m_cmbJavaType.setToolTipText(Messages.getString("LoadJava.TypeTooltip"));

            //Item listener on combo
            ItemListener il = new ItemListener() {

                // Type index 0 enables the code area and local browse and disables the server path
                // and its browse button; every other type does the reverse. The name field is
                // disabled only for the class type, matching validateInput, which does not require
                // it there. Items are matched by display text, so those strings must differ from
                // one another.
                public void itemStateChanged(ItemEvent e) {

                    if (Messages.getString("LoadJava.31").equals(m_cmbJavaType.getSelectedItem())) {
                        _txaCode.setEditable(true);
                        _txaCode.setEnabled(true);
                        _txaCode.setBackground(UIManager.getColor("TextArea.background"));
                        // enable browse local button when local source type
                        m_btnBrowseLocal.setEnabled(true);
                        m_txfFilePath.setEditable(false);
                        m_txfFilePath.setEnabled(false);
                        m_btnBrowse.setEnabled(false);
                    } else {
                        _txaCode.setEditable(false);
                        _txaCode.setEnabled(false);
                        _txaCode.setBackground(UIManager.getColor("TextArea.disabledBackground"));

                        // disable browse local button when server source type
                        m_btnBrowseLocal.setEnabled(false);
                        m_txfFilePath.setEditable(true);
                        m_txfFilePath.setEnabled(true);
                        m_btnBrowse.setEnabled(true);
                    }
                    //  logic for name field
                    if (Messages.getString("LoadJava.22").equals(m_cmbJavaType.getSelectedItem())) {
                        _txfName.setEnabled(false);
                        _txfName.setEditable(false);
                    } else {
                        _txfName.setEnabled(true);
                        _txfName.setEditable(true);
                    }
                }
            };
            m_cmbJavaType.addItemListener(il);
            //GBC
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.anchor = GridBagConstraints.WEST;
            pTop.add(new JLabel(Messages.getString("LoadJava.24")), gbc);
            gbc.gridx = 1;
            gbc.gridwidth = 3;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.weighty = 1;
            pTop.add(m_cmbJavaType, gbc);
            // DB DIR DESCRIPTOR
            createDBDirBrowser(pTop, gbc);
            pParent.add(pTop, BorderLayout.NORTH);
            // SECOND ROW CODE
            JPanel pCenter = new JPanel(new BorderLayout());
            pCenter.add(new JLabel(Messages.getString("LoadJava.25")),
                        BorderLayout.NORTH);

            _txaCode = new JTextArea();
            _txaCode.setDisabledTextColor(UIManager.getColor("TextArea.disabledBackground"));
            _txaCode.setToolTipText(Messages.getString("LoadJava.SourceCodeTooltip"));
            JScrollPane scroll = new JScrollPane(_txaCode);
            pCenter.add(scroll, BorderLayout.CENTER);
            // Must run before the selection calls below, because the listener enables and disables
            // the local browse button created here.
            createFileBrowser(pCenter);
            pParent.add(pCenter, BorderLayout.CENTER);

            // A new JComboBox already selects its first item, so setting 0 alone would fire no
            // item event; clearing the selection first forces the listener to run and set the
            // initial states for typed source.
            m_cmbJavaType.setSelectedIndex(-1);
            m_cmbJavaType.setSelectedIndex(0); //default to Java Source



        return pParent;
    }

    /**
     * Adds a local file button under the code area. Choosing a file replaces the code area text
     * with the file's contents, so that source is still sent as typed source.
     */
    private void createFileBrowser(JPanel pCenter) {

        m_btnBrowseLocal = new JButton(Messages.getString("LoadJava.BrowseLocal"));
        m_btnBrowseLocal.setToolTipText(Messages.getString("LoadJava.BrowseLocalTooltip"));

        JPanel pParent_file = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pParent_file.add(m_btnBrowseLocal);

        pCenter.add(pParent_file, BorderLayout.SOUTH);

        m_btnBrowseLocal.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    URLFileChooser chFile = new URLFileChooser();
                    chFile.clearChooseableURLFilters();

                    chFile.setSelectionScope(0);
                    chFile.setSelectionMode(0);

                    chFile.addChooseableURLFilter(new DefaultURLFilter(Messages.getString("LoadJava.JavaFiles"),

                                                                 new String[]{

                                                                             "java", ".JAVA"
                                                                             }));
                    // Preselects the file named in the path field when it has text; a path that
                    // cannot become a URL just opens the chooser without a selection.
                    if (m_txfFilePath.getText().trim().length() > 0) {
                        try{
                        chFile.setSelectedURL(new File(m_txfFilePath.getText()).toURI().toURL());
                        }
                        catch(MalformedURLException mue){
                            // the chooser simply opens without a preselected file
                        }
                    }
                    int nSelect =
                        chFile.showOpenDialog(Ide.getMainWindow(), Messages.getString("LoadJava.JavaFiles"));
                    // A result of 0 is taken as the user accepting a file; any other value leaves
                    // the code area untouched.
                    if (nSelect == 0) {

                        s_selectedLocalFileURL = chFile.getSelectedURL();


                        BufferedReader scan = null;
                        try {

                            FileInputStream fStream =

                                    new FileInputStream(s_selectedLocalFileURL.getFile());
                            // Set up an input stream reader and buffered reader
                            String enc = IdeUtil.getIdeEncoding();
                            // Falls back to UTF-8 when the IDE reports no encoding.
                            enc = enc == null ? "UTF-8" : enc;
                            java.io.InputStreamReader in =

                            new java.io.InputStreamReader(fStream, enc);
                            scan = new java.io.BufferedReader(in);

                            // Read the contents of the file, replacing the current text
                            _txaCode.setText("");

                            // Reads in 1000-character chunks; read returns -1 at end of file,
                            // which ends the loop, and each append uses only the nread characters
                            // actually filled.
                            char[] cbuf = new char[1000];
                            int nread = -1;
                            while ((nread = scan.read(cbuf)) >= 0)
                                _txaCode.append(String.valueOf(cbuf, 0,

                                                               nread));

                        } catch (Exception ex) {

                            // Any failure opening or reading the file is shown as an error; text
                            // already appended stays in the code area.
                            String strActionCmd =

                                ((ActionEvent)getContext().getEvent()).getActionCommand();
                            MessageDialog.error(m_txfFilePath,

                                                ex.getMessage(),

                                                strActionCmd,

                                                "f1_load_java");
                        } finally {
                            // Closes the reader whether or not reading failed, which also closes
                            // the wrapped stream; a failure on close is ignored.
                            if (scan != null) {
                                try {
                                    scan.close();
                                } catch (IOException ioe) {}
                            }
                        }
                    }
                }
            });
    }

    /**
     * Builds row 2 of the grid: a label, the path field spanning two columns and the server browse
     * button in column 3, with the field prefilled from the static path of the last dialog.
     */
    private void createDBDirBrowser(JPanel pParent,

                                    GridBagConstraints gbc) {

        m_txfFilePath = new JTextField();

        if (s_selectedURL != null &&

            s_selectedURL.toString().length() > 0) {
            m_txfFilePath.setText(s_selectedURL);
        }
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        pParent.add(new JLabel(Messages.getString("LoadJava.SelectedFile")), gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pParent.add(m_txfFilePath, gbc);
        m_txfFilePath.setToolTipText(Messages.getString("LoadJava.DirectoryNameTooltip"));


        m_btnBrowse = new JButton(Messages.getString("LoadJava.Browse"));
        m_btnBrowse.setToolTipText(Messages.getString("LoadJava.BrowseServerTooltip"));
        // add browse button action handler here

        m_btnBrowse.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    // The BFILE browser works over the selected object's connection; on OK the
                    // directory and file are joined with a slash, the form that launch splits at
                    // the last slash.
                    Connection con = getDBObject().getConnection();
                    // No node and an empty filter


                    BFileInsertPanel bfi =

                    new BFileInsertPanel(con, null, "");
                    // add help topic
                    HelpSystem.getHelpSystem().registerTopic(bfi, "f1_load_java");
                    JEWTDialog dialog =

                        OnePageWizardDialogFactory.createJEWTDialog(bfi, bfi,

                                                                    ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE"));
                    dialog.setResizable(true);
                    dialog.setOKButtonEnabled(true);

                    if (WizardLauncher.runDialog(dialog)) {

                        String dir = bfi.getDir();
                        String filename = bfi.getFile();
                        // If either part is missing the static is cleared, but the field keeps its
                        // old text because only a non-empty path is written back.
                        if (dir == null || filename == null) {
                            s_selectedURL = "";
                        } else {
                            s_selectedURL = dir + "/" + filename;
                        }


                        if (s_selectedURL != null &&

                            s_selectedURL.toString().length() > 0) {
                            m_txfFilePath.setText(s_selectedURL);
                        }
                    }
                }
            });

        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;

        pParent.add(m_btnBrowse, gbc);

    }

    /**
     * Enabled only when the connection can be locked and a query calling dbms_java.longname
     * returns a row; any SQLException from the query disables the action.
     */
    @Override
    public boolean isEnabled(Context context) {

            Connection con = getDBObject().getConnection();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                if (!Connections.getInstance().lock(con, false)) {
                    return false;
                }
                ps =
con.prepareStatement("select dbms_java.longname('foo') from dual");
                rs = ps.executeQuery();
                if (rs.next())
                    return true;
                else
                    return false;
            } catch (SQLException e) {
                return false;
            } finally {
                // The result set and statement are closed before the connection is unlocked; a
                // failure closing either is rethrown as a RuntimeException with an empty message.
                try {
                    if (rs != null)
                        rs.close();
                    if (ps != null)
                        ps.close();
                } catch (SQLException e) {
                    throw new RuntimeException("");
                }

                Connections.getInstance().unlock(con);

            }
    }


}
