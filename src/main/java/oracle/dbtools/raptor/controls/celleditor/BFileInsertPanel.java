/*
 * A Swing panel for picking a database directory and a file name in it, used as the input for a
 * BFILE value. Directories come either from a supplied list or from a query on all_directories.
 * They fill the first combo, which always ends with a SELECT_DIR placeholder. Choosing a directory
 * lists the non-directory entries of its local path into the editable file combo, which always
 * ends with SELECT_FILE. The getters read the current combo selections and return null while a
 * placeholder is selected.
 */
package oracle.dbtools.raptor.controls.celleditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.extendedtype.BFILEDirectory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;

public class BFileInsertPanel extends JPanel {
    /**
     * Placeholder entries, appended last to each combo and selected by default; the listener and
     * getFile compare against them with equals.
     */
    static final String SELECT_DIR  = Messages.getString("BFileInsertPanel.0");
    static final String SELECT_FILE = Messages.getString("BFileInsertPanel.1");

    List<BFILEDirectory> m_dirList = new ArrayList<BFILEDirectory>();

    JLabel dirLabel           = new JLabel();
    JComboBox dirCombo        = new JComboBox();
    JLabel fileLabel          = new JLabel();
    JComboBox fileCombo       = new JComboBox();
    JButton dirButton = new JButton();

    /**
     * Starting directory and file, read only when the combos are filled so they can be
     * preselected.
     */
    BFILEDirectory dir = null;
    String file = null;

    /**
     * The order matters: listeners are added before fillDirCombo, so the initial directory
     * selection fires the item listener and fills the file combo too.
     */
    public BFileInsertPanel(List<BFILEDirectory> dirList, BFILEDirectory currentDirectory, String currentFile) {
        dir = currentDirectory;
        file = currentFile;
        setLayout(new GridBagLayout());
        createGUI();
        HelpSystem.getHelpSystem().registerTopic(this, "f1_extendeddataedit_html");

        addListeners();
        fillDirCombo(dirList);
    }

    /**
     * Convenience constructor that loads the directory list from the connection first; on a SQL
     * error the panel still opens with the rows read so far.
     */
    public BFileInsertPanel(Connection cn, BFILEDirectory currentDirectory, String currentFile) {
        this(getDirectoryList(cn),currentDirectory,currentFile);
    }
    /**
     * Reads the directories listed in ALL_DIRECTORIES for the given connection.
     */
    public static List<BFILEDirectory> getDirectoryList(Connection cn) {
        List<BFILEDirectory> dirList = new ArrayList<BFILEDirectory> ();
        // Try-with-resources closes both the result set and the statement, and the first three
        // columns are passed positionally to BFILEDirectory.
        try (PreparedStatement ps = cn.prepareStatement("select  * from all_directories");
             ResultSet rs = ps.executeQuery()) {
            if (rs != null) {
                while(rs.next()) {
                    BFILEDirectory dir = new BFILEDirectory(rs.getString(1), rs.getString(2), rs.getString(3));
                    dirList.add(dir);
                }
            }
        } catch (SQLException ex) {
            // The message is the first stack frame, and the rows added before the failure are
            // still returned.
            Logger.getLogger(BFileInsertPanel.class.getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }

        return dirList;
    }

    /**
     * After the placeholder is selected, a directory whose name matches the starting one replaces
     * it; with entries A, B and a placeholder, a starting directory named B ends at index 1, and
     * if names repeat, the last match wins.
     */
    private void fillDirCombo(List<BFILEDirectory> dirList) {
        m_dirList = dirList;
        dirCombo.removeAllItems();
        if (dirList != null) {
            for(Object dir:dirList) {
                dirCombo.addItem(dir);
            }
        }
        dirCombo.addItem(SELECT_DIR);
        dirCombo.setSelectedIndex(dirCombo.getItemCount()-1);
        if (dir != null) {
            for (BFILEDirectory item : dirList) {
                if (item.getName().equals(dir.getName())) {
                    dirCombo.setSelectedItem(item);
                }
            }
        }
    }

    /**
     * Receives full paths, so isDirectory tests the real entry, while only the bare name is shown;
     * a null array leaves just the placeholder.
     */
    private  void fillFileCombo(String[] fileList) {
        fileCombo.removeAllItems();
        if (fileList != null) {
            for (String name : fileList) {
                File namedFile = new File(name);
                if (!namedFile.isDirectory()) {
                    fileCombo.addItem(namedFile.getName());
                }
            }
        }
        fileCombo.addItem(SELECT_FILE);
        fileCombo.setSelectedIndex(fileCombo.getItemCount()-1);
        // Because fileCombo is editable, the starting file is selected even when it is not among
        // the listed names.
        if (file != null) {
            fileCombo.setSelectedItem(file);
        }
    }
    private void addListeners() {
        dirCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object obj = e.getItem();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Stays empty when the placeholder is chosen, the path is null or the
                    // directory does not exist. Then the file combo offers only SELECT_FILE.
                    // dir.listFiles() may return null, which fillFileCombo accepts.
                    String[] list = new String[0];
                    // A null item or the placeholder keeps the list empty.
                    if (obj != null && !obj.equals(SELECT_DIR)) {
                        BFILEDirectory namedDir = (BFILEDirectory)obj;
                        File dir = null;
                        // A null path leaves the directory null, so the file combo keeps only its
                        // placeholder.
                        if (namedDir.getPath() != null) {
                            dir = new File(namedDir.getPath());
                        }
                        if (dir != null && dir.exists()) {
                                // the paths, so that fillFileCombo tests each entry in the directory
                                File[] files = dir.listFiles();
                                list = files == null ? null : Arrays.stream(files).map(File::getPath).toArray(String[]::new);
                        }
                    }
                    fillFileCombo(list);
                }
            }
        });


        fileCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            }
        });

        dirButton.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    /**
     * Row 0 holds the directory label and a combo spanning two columns; row 1 holds the file label
     * and a combo that takes all the horizontal weight.
     */
    private void createGUI() {
        // The custom renderer sets tooltips for highlighted rows in the popup.
        dirCombo.setRenderer(new MyComboBoxRenderer());
        ResourceUtils.resLabel(dirLabel, dirCombo, Messages.getString("BFileInsertPanel.2"));
        add(dirLabel,       new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,5,5),0,0));
        add(dirCombo,       new GridBagConstraints(1,0,2,1,0.5,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,5,5,0),0,0));
        ResourceUtils.resButton(dirButton, Messages.getString("BFileInsertPanel.3"));

        ResourceUtils.resLabel(fileLabel, fileCombo, Messages.getString("BFileInsertPanel.4"));
        add(fileLabel,      new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,0,0,5),0,0));
        // Editable so a file name that is not in the listing can be typed.
        fileCombo.setEditable(true);
        add(fileCombo,      new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,0));
   }

    /**
     * Standalone preview with an empty directory list, so both combos hold only their
     * placeholders.
     */
    public static void main(String[] args) {
        List<BFILEDirectory> dirList = Collections.emptyList();
        
        BFileInsertPanel panel = new BFileInsertPanel(dirList, null, null);
        final JFrame frame = new JFrame(Messages.getString("BFileInsertPanel.5"));
        frame.setLayout(new GridBagLayout());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new GridLayout(1,1));
        frame.getContentPane().add(panel);
        frame.setSize(panel.getPreferredSize());
        frame.setVisible(true);
        
    }

    /**
     * The placeholder is a String, not a BFILEDirectory, so it yields null.
     */
    public String getDir() {
        Object item = dirCombo.getSelectedItem();
        if (item != null && item instanceof BFILEDirectory) {
            return ((BFILEDirectory)item).getName();
        }
        return null;
    }

    public BFILEDirectory getBFILEDirectory() {
        Object item = dirCombo.getSelectedItem();
        if (item != null && item instanceof BFILEDirectory) {
            return ((BFILEDirectory)dirCombo.getSelectedItem());
        }
        return null;
    }

    /**
     * Returns the chosen or typed text, or null while the placeholder is selected.
     */
    public String getFile() {
        Object item = fileCombo.getSelectedItem();
        if (item != null && !item.equals(SELECT_FILE)) {
            return item.toString();
        }
        return null;
    }

    /**
     * The list's tooltip changes only for highlighted rows with an index of 0 or more, so the
     * closed combo's own display at index -1 does not change it.
     */
    class MyComboBoxRenderer extends javax.swing.plaf.basic.BasicComboBoxRenderer {
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (-1 < index) {
                    if (value instanceof  BFILEDirectory) {
                        BFILEDirectory dir = (BFILEDirectory)value;
                        // A directory with both owner and path shows both in the tooltip;
                        // otherwise only its name is shown.
                        if (dir.getOwner() != null && dir.getPath() != null) {
                            list.setToolTipText(Messages.getString("BFileInsertPanel.6")+dir.getOwner()+Messages.getString("BFileInsertPanel.7")+dir.getPath());
                        } else {
                            list.setToolTipText(dir.getName());
                        }

                    } else {
                        list.setToolTipText(value.toString());
                    }
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // A null value is rendered as empty text.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }
}
