package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.grid.ColumnAutoSizer;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.extendedtype.GenericBlobType;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.controls.HyperlinkButton;
import oracle.javatools.ui.Header;
import oracle.javatools.ui.HeaderPanel;

/**
 * Abstract base class to provide the common UI components and functionality. Subclasses only
 * provide implementation specific UI and functionality
 */
public abstract class ExtendedTypeEditPanel extends AbstractPopupCellEditor {

    /**
     * One instance backs both the saved and the local views. The isSaved flag passed to the tasks
     * selects which data it supplies.
     */
    protected ExtendedType extendedType;
    // most recent file chosen during a save
    protected URL saveToURL = null;
    // for storing last used location in URL file chooser
    protected static URL _lastSaveUrl;

    // top panel in tabbed pane
    protected HeaderPanel<JPanel> savedInfoHeaderPanel;
    protected HeaderPanel<JPanel> localInfoHeaderPanel;
    protected JTable savedDataTable; // column name/ column value
    protected JTable localDataTable; // column name/ column value
    /**
     * Two columns, name and value. Every row from getTableData and getLocalDataTableData must have
     * two entries.
     */
    protected String[] columnNames = {
        Messages.getString("ExtendedTypeEditPanel.0"),
        Messages.getString("ExtendedTypeEditPanel.1")};

    protected HyperlinkButton loadButton = new HyperlinkButton();
    protected HyperlinkButton saveButton = new HyperlinkButton();
    protected HyperlinkButton setNullButton = new HyperlinkButton();
    protected HyperlinkButton extEditorButton = new HyperlinkButton();
    protected HyperlinkButton editorButton = new HyperlinkButton();
    protected JPanel buttonPanel = new JPanel(new GridBagLayout());

    protected JLabel savedDataImageLabel = new JLabel();
    protected JTextArea savedDataTextArea = new JTextArea();
    protected JLabel localDataImageLabel = new JLabel();
    protected JTextArea localDataTextArea = new JTextArea();
    protected JCheckBox savedViewAsImageBtn = new JCheckBox();
    protected JCheckBox savedViewAsTextBtn = new JCheckBox();
    protected JCheckBox localViewAsImageBtn = new JCheckBox();
    protected JCheckBox localViewAsTextBtn = new JCheckBox();
    protected JScrollPane savedImageScrollPane = new JScrollPane(savedDataImageLabel);
    protected JScrollPane savedTextScrollPane = new JScrollPane(savedDataTextArea);
    protected JScrollPane localImageScrollPane = new JScrollPane(localDataImageLabel);
    protected JScrollPane localTextScrollPane = new JScrollPane(localDataTextArea);

    protected JTabbedPane tabbedPane;
    protected JPanel infoPanel; // contains the saved and local info panels

    protected boolean savedShowImage = false;
    protected boolean savedShowText = false;
    protected boolean localShowImage = false;
    protected boolean localShowText = false;

    /**
     * Weak references, so the panel never keeps a task alive. A null referent means no task is
     * tracked for that view.
     */
    protected WeakReference<RaptorTask> savedShowImageTask = new WeakReference<RaptorTask>(null);
    protected WeakReference<RaptorTask> savedShowTextTask = new WeakReference<RaptorTask>(null);
    protected WeakReference<RaptorTask> localShowImageTask = new WeakReference<RaptorTask>(null);
    protected WeakReference<RaptorTask> localShowTextTask = new WeakReference<RaptorTask>(null);
    protected WeakReference<RaptorTask> saveToDiskTask = new WeakReference<RaptorTask>(null);

    protected Connection conn = null;
    protected boolean editable = false;
    protected JEWTDialog _dialog = null;

    /**
     * Constructor for this Abstract class. Subclasses only need to pass the extended type being
     * viewed.
     *
     * @param exType
     */
    public ExtendedTypeEditPanel(ExtendedType exType) {
        // createGUI runs inside this constructor, after this class's field initializers but before
        // any subclass field initializers or constructor body. An override must not rely on
        // subclass fields being set.
        extendedType = exType;
        createGUI();
    }

    /**
     * Abstract method. Subclasses must implement. The subclass must define and add its components
     * to the canonical default comonent from {@link #getDefaultComponent()}. Typically the subclass
     * will be implemented by delegating to the default implementation {@link #createDefaultGUI()}
     * and adding its own initialisation to that.
     */
    protected abstract void createGUI();

    /**
     * Default implementation for the GUI construction. This sets up the Saved and Local panels and
     * must be called by all subclasses (usually via a super call. The default implementation
     * creates a tabbed pane and places the saved and local panels in its first tab. The tabs for
     * binary and text data are handled as hideable tabs.
     * <p>
     * Subclasses should typically extend the behavior of this method.
     */
    protected void createDefaultGUI() {
        // tab 1 contains file/blob info
        setLayout(new GridBagLayout());
        tabbedPane = new JTabbedPane(SwingConstants.TOP);
        tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        infoPanel = new JPanel(new GridBagLayout());
        // Preferred size 400x300, matching the image and text scroll panes.
        infoPanel.setPreferredSize(new Dimension(400, 300));
        infoPanel.add(getSavedInfoPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                0));
        infoPanel.add(getLocalInfoPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                0));

        tabbedPane.addTab(Messages.getString("ExtendedTypeEditPanel.4"), infoPanel);

        setupImageLabel(savedDataImageLabel, savedImageScrollPane);
        setupImageLabel(localDataImageLabel, localImageScrollPane);
        setupTextArea(localDataTextArea, localTextScrollPane);
        setupTextArea(savedDataTextArea, savedTextScrollPane);

        // The tabbed pane spans three grid columns and takes all extra space.
        this.add(tabbedPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                0));
    }

    /**
     * Initialise a label that will hold an image.
     *
     * @param imageLabel
     * @param scrollPane
     */
    protected void setupImageLabel(JLabel imageLabel, JScrollPane scrollPane) {
        imageLabel.setVerticalAlignment(SwingConstants.TOP);
        scrollPane.setPreferredSize(new Dimension(400, 300));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportBorder(null);
        scrollPane.getViewport().setBackground(Color.white);
    }

    /**
     * Setup up a text area by making non-editable etc
     *
     * @param textArea
     * @param scrollPane
     */
    protected void setupTextArea(JTextArea textArea, JScrollPane scrollPane) {
        textArea.setEditable(false);
        scrollPane.setPreferredSize(new Dimension(400, 300));
        // Text views always show both scroll bars, while image views show them only when needed.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setViewportBorder(null);
        scrollPane.getViewport().setBackground(Color.white);
    }

    /**
     * Construct the saved info component (hyperlinkbutton for saving the saved data and
     * checkboxes).
     *
     * @return
     */
    protected JPanel getSavedInfoPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        savedInfoHeaderPanel = new HeaderPanel<JPanel>(panel);
        savedViewAsImageBtn = new JCheckBox();
        savedViewAsTextBtn = new JCheckBox();
        ResourceUtils.resButton(savedViewAsImageBtn, Messages.getString("ExtendedTypeEditPanel.2"));
        ResourceUtils.resButton(savedViewAsTextBtn, Messages.getString("ExtendedTypeEditPanel.3"));

        savedViewAsImageBtn.setSelected(localShowImage);
        savedViewAsImageBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Checking adds the tab, starts loading and selects the tab. Unchecking
                    // removes the tab and cancels the load. Any exception cancels the load for
                    // this side.
                    if (savedViewAsImageBtn.isSelected()) {
                        tabbedPane.addTab(Messages.getString("ExtendedTypeEditPanel.7"),
                                savedImageScrollPane);
                        showAsImage(extendedType, true);
                        savedShowImage = true;
                        tabbedPane.setSelectedComponent(savedImageScrollPane);
                    } else {
                        tabbedPane.remove(savedImageScrollPane);
                        showAsImage(null, true);
                        savedShowImage = false;
                    }
                } catch (Exception ex) {
                    showAsImage(null, true);
                }
            }
        });

        savedViewAsTextBtn.setSelected(savedShowText);
        savedViewAsTextBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    if (savedViewAsTextBtn.isSelected()) {
                        tabbedPane.addTab(Messages.getString("ExtendedTypeEditPanel.9"),
                                savedTextScrollPane);
                        showAsText(extendedType, true);
                        savedShowText = true;
                        tabbedPane.setSelectedComponent(savedTextScrollPane);
                    } else {
                        tabbedPane.remove(savedTextScrollPane);
                        showAsText(null, true);
                        savedShowText = false;
                    }
                } catch (Exception ex) {
                    showAsText(null, true);
                }
            }
        });
        Header header = savedInfoHeaderPanel.getHeader();
        header.setText(Messages.getString("ExtendedTypeEditPanel.25"));
        header.setLevel(Header.Level.SUB);
        header.setExpanded(true);

        addSavedInfoHeaderComps();
        panel.add(createTable(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return savedInfoHeaderPanel;
    }

    /**
     * Supports the identification of changes in management of the "edited" status of this editor.
     * The underlying file may be edited by an external application. Callers must call the setter
     * when the state of the file changes and the getter will retrieve it.
     *
     * @return Returns <code>true</code> if the state of the file has been edited.
     */
    protected boolean isFileEdited() {
        return _isEdited;
    }

    /**
     * Supports the identification of changes in management of the "edited" status of this editor.
     * The underlying file may be edited by an external application. Callers must call this method
     * when the state of the file changes. The caller may also request the state with the getter
     * method.
     * <p>
     * This default implementation does nothing apart from storing the state. It is up to
     * implementing subclasses to define and handle appropriate behaviours of the various state
     * changes.
     *
     * @param isEdited
     */
    protected void setFileEdited(boolean isEdited) {
        _isEdited = isEdited;
    }

    /**
     * A helper method to add components to the savedInfoHeaderPanel header. The implementation of
     * this default method adds SaveTo..., Label, "View As:" and the checkboxes for toggle of the
     * view type. Subclasses may override this method for further customisation of the panel layout.
     *
     */
    protected void addSavedInfoHeaderComps() {
        Header header = savedInfoHeaderPanel.getHeader();
        header.addActionControl(getSaveButton());
        header.addActionControl(new JLabel(Messages.getString("ExtendedTypeEditPanel.8")));
        header.addActionControl(savedViewAsImageBtn);
        header.addActionControl(savedViewAsTextBtn);
    }

    /**
     * Create the info panel for the local data.
     *
     * @return
     */
    protected JPanel getLocalInfoPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        localInfoHeaderPanel = new HeaderPanel<JPanel>(panel, true);
        localDataTable = new JTable(getLocalDataTableData(), columnNames) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        ColumnAutoSizer.autoResizeTable(localDataTable, ColumnAutoSizer.AUTO_FIT_ON_DATA);
        localDataTable.setCellSelectionEnabled(true);
        // do this so the background of the write-disabled table matches the
        // background of the rest of the panel
        localDataTable.setBackground(getBackground());

        localDataTable.setTableHeader(new JTableHeader());

        localViewAsImageBtn = new JCheckBox();
        localViewAsTextBtn = new JCheckBox();
        ResourceUtils.resButton(localViewAsImageBtn, Messages.getString("ExtendedTypeEditPanel.2"));
        ResourceUtils.resButton(localViewAsTextBtn, Messages.getString("ExtendedTypeEditPanel.3"));

        localViewAsImageBtn.setSelected(localShowImage);
        localViewAsImageBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Same toggle as the saved side, but it drives the local image tab and task.
                    if (localViewAsImageBtn.isSelected()) {
                        tabbedPane.addTab(Messages.getString("ExtendedTypeEditPanel.28"),
                                localImageScrollPane);
                        showAsImage(extendedType, false);
                        localShowImage = true;
                        tabbedPane.setSelectedComponent(localImageScrollPane);
                    } else {
                        tabbedPane.remove(localImageScrollPane);
                        showAsImage(null, false);
                        localShowImage = false;
                    }
                } catch (Exception ex) {
                    showAsImage(null, false);
                }
            }
        });

        localViewAsTextBtn.setSelected(localShowText);
        localViewAsTextBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    if (localViewAsTextBtn.isSelected()) {
                        tabbedPane.addTab(Messages.getString("ExtendedTypeEditPanel.29"),
                                localTextScrollPane);
                        showAsText(extendedType, false);
                        localShowText = true;
                        tabbedPane.setSelectedComponent(localTextScrollPane);
                    } else {
                        tabbedPane.remove(localTextScrollPane);
                        showAsText(null, false);
                        localShowText = false;
                    }
                } catch (Exception ex) {
                    showAsText(null, false);
                }
            }
        });
        Header header = localInfoHeaderPanel.getHeader();
        header.setText(Messages.getString("ExtendedTypeEditPanel.30"));
        header.setLevel(Header.Level.SUB);
        header.setExpanded(true);
        addLocalInfoHeaderComps();

        panel.add(localDataTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return localInfoHeaderPanel;
    }

    /**
     * A helper method to add components to the localInfoHeaderPanel header. The implementation of
     * this default method adds Load..., Set NULL, "View As:" and the checkboxes for toggle of the
     * view type. Subclasses may override this method for further customisation of the panel layout.
     *
     */
    protected void addLocalInfoHeaderComps() {
        Header header = localInfoHeaderPanel.getHeader();
        header.addActionControl(getLoadButton());
        header.addActionControl(getSetNullButton());
        header.addActionControl(new JLabel(Messages.getString("ExtendedTypeEditPanel.8")));
        header.addActionControl(localViewAsImageBtn);
        header.addActionControl(localViewAsTextBtn);

    }

    protected String[][] getLocalDataTableData() {
        String name = "";
        String size = "";
        // With no load URL, both values stay "". The size is File.length in bytes, which is 0 for
        // a missing file.
        if (extendedType != null && extendedType.getLoadFromURL() != null) {
            name = extendedType.getLoadFromURL().getPath();
            size = "" + new File(name).length();
        }
        String[][] data =
            {{Messages.getString("ExtendedTypeEditPanel.31"), name},
                {Messages.getString("ExtendedTypeEditPanel.32"), size}};
        return data;
    }

    /** create table with info held in File or Blob ExtendedTpye */
    protected JTable createTable() {
        // table cell contents are not editable at present time
        String[][] data = getTableData();
        savedDataTable = new JTable(data, columnNames) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        // The background matches the panel so the read-only table blends in.
        savedDataTable.setBackground(getBackground());
        savedDataTable.setRowHeight(20);
        savedDataTable.setCellSelectionEnabled(true);

        savedDataTable.setTableHeader(new JTableHeader());
        return savedDataTable;
    }

    /**
     * sets the table holding the saved data info.
     *
     * @param table
     */
    public void setJTable(JTable table) {
        savedDataTable = table;
    }

    public JTable getJTable() {
        return savedDataTable;
    }

    /**
     * Implemented by subclasses to return content for the table string[][]
     *
     * @return
     */
    protected abstract String[][] getTableData();

    /**
     * Processes the content of an Extended Type and extracts the binary or text data from the
     * passed in {@code ExtendedType}
     *
     * @return
     */
    public abstract boolean processExtendedType();

    /**
     * Load the data and reload the model.
     */
    protected abstract void load();

    /**
     * Setup the Load... button to delegate to the load() method.
     * @return
     */
    protected HyperlinkButton getLoadButton() {
        // Each call adds one more listener to the same button, so call this once per panel.
        ResourceUtils.resButton(loadButton, Messages.getString("ExtendedTypeEditPanel.10"));
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });

        return loadButton;
    }

    /**
     * Restores the idle label and cursor without adding a listener, so it can be called any number
     * of times.
     */
    protected HyperlinkButton resetSaveButton() {
        ResourceUtils.resButton(saveButton, Messages.getString("ExtendedTypeEditPanel.11"));
        saveButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return saveButton;
    }

    protected HyperlinkButton getSaveButton() {
        ResourceUtils.resButton(saveButton, Messages.getString("ExtendedTypeEditPanel.11"));
        // Each call adds one more listener, so call this once per panel. Use resetSaveButton to
        // restore the label.
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        return saveButton;
    }

    protected HyperlinkButton getSetNullButton() {
        ResourceUtils.resButton(setNullButton, Messages.getString("ExtendedTypeEditPanel.24"));
        // Each call adds one more listener, so call this once per panel.
        setNullButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // setNull runs before the dialog closes. _dialog must have been set through
                // setPopupDialog before this button is clicked.
                setNull();
                _dialog.closeDialog(false);
            }
        });

        return setNullButton;

    }

    /**
     * Save to the user chosen file.
     *
     */
    protected void save() {
        // While a save task is still referenced, this action cancels it. Otherwise the user picks
        // a target and a new save starts.
        if (saveToDiskTask.get() == null) {
            URLFileChooser chooser = new URLFileChooser();
            chooser.setDefaultTitle(Messages.getString("ExtendedTypeEditPanel.12"));
            chooser.setSelectionMode(0);
            chooser.setSelectionScope(JFileChooser.FILES_ONLY);
            chooser.clearChooseableURLFilters();

            // The last location is static, so every panel shares it. The first save starts in the
            // user's home directory.
            if (_lastSaveUrl == null) {
                String defaultDir = System.getProperty("user.home");
                chooser.setSelectedURL(URLFactory.newFileURL(new File(defaultDir)));
            } else {
                chooser.setSelectedURL(_lastSaveUrl);
            }

            int result = chooser.showSaveDialog(this);

            if (JFileChooser.APPROVE_OPTION == result) {
                saveToURL = chooser.getSelectedURL();
                _lastSaveUrl = chooser.getSelectedURL();
                // return selection
                saveToDiskRequest(getSaveToURL()); // delegate to task.
            }
        } else {
            // cancel.
            saveToDiskRequest(null);
        }
    }

    /**
     * Locates from the JTable the user selected file name
     *
     * @return the file name
     */
    public String getFileName() {
        String columnName = "";
        String fileName = "";
        for (int i = 0; i < getJTable().getColumnCount(); i++) {
            columnName = getJTable().getColumnName(i);
            // Matches a column named "file_name" or "file name" in any case. If several match, the
            // last one wins. If none matches, "" is returned.
            if (columnName.equalsIgnoreCase("file_name") || columnName.equalsIgnoreCase("file name")) {
                fileName =
                        getJTable().getValueAt(getJTable().getSelectedRow(), i).toString();
            }
        }
        return fileName;
    }

    /**
     * return the user selected file name
     *
     * @return the file
     */
    public URL getSaveToURL() {
        return saveToURL;
    }

    /**
     * Show the data as an image
     * @param exType
     * @param isSaved - if the data is to be treated as 'saved' data (e.g. from the database), or if it is to be treated as 'local' data
     */
    protected void showAsImage(ExtendedType exType, boolean isSaved) {
        (isSaved ? savedDataImageLabel : localDataImageLabel).setIcon(null);
        (isSaved ? savedDataImageLabel : localDataImageLabel).setText(null);
        // A null type means cancel: any running image task for that side is cancelled and no new
        // one starts.
        if (exType == null) {
            if (isSaved) {
                cancelReferencedTask(savedShowImageTask);
            } else {
                cancelReferencedTask(localShowImageTask);
            }
            return; // done, null is cancel.
        }
        try {
            ShowImageTask task = new ShowImageTask(Messages.getString("ExtendedTypeEditPanel.22"),
                                                   true, IRaptorTaskRunMode.TASKVIEWER, exType, isSaved);
            task.getDescriptor().addListener(new ShowImageTaskListener(task));

            RaptorTaskManager.getInstance().addTask(task);
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                       ex.getStackTrace()[0].toString(), ex);
        }
    }

    /**
     * cancel the a weak reference to a task if it is available and remove the reference
     * 
     * @param taskWeakRef
     * @return if the canelation worked
     */
    protected boolean cancelReferencedTask(WeakReference<RaptorTask> taskWeakRef) {
        // This overload also clears the reference, so a later get() returns null.
        return cancelReferencedTask(taskWeakRef, true);
    }

    /**
     * cancel the a weak reference to a task if it is available and remove the reference
     * 
     * @param taskWeakRef
     * @param clear - if the weak reference should be cleared
     * @return if the canelation worked
     */
    protected boolean cancelReferencedTask(WeakReference<RaptorTask> taskWeakRef, boolean clear) {
        // Returns true when there is nothing to cancel, and also when cancelling throws, because
        // the exception is swallowed before ok changes.
        boolean ok = true;
        if (taskWeakRef != null) {
            try {
                RaptorTask task = taskWeakRef.get();
                if (task != null) {
                    // The reference is cleared before the cancel call, so it is already empty when
                    // the task manager reacts.
                    if (clear) {
                        taskWeakRef.clear();
                    }
                    ok = RaptorTaskManager.getInstance().cancelTask(task);
                }
            } catch (Exception xe) {
                // ok.
            }
        }
        return ok;
    }

    /**
     * Search for an image within magic word (BM) within an InputStream's data. Search is bounded
     * by the first 512 bytes of the stream.
     *
     * @param in
     * @return
     */
    private boolean skipOLEHeader(InputStream in) {

        // name of the embedded object in the OLE header
        final String BITMAP_IMAGE = "Bitmap Image"; //$NON-NLS-1$
        // sometimes images can get encapsulated in words headers etc.
        final String MIC_MAC_PAINT = "Paint.Picture"; //$NON-NLS-1$

        // Find the first occurrence of the magic word (BM) and set the input
        // stream to that offset

        // read up to 512 bytes
        byte[] buffer = new byte[512];
        try {
            // One read may return fewer than 512 bytes even when more data follows. Only what this
            // call returns is examined.
            int read = in.read(buffer);
            if (read == -1) {
                return false;
            }

            // The data must hold at least 46 bytes before any check is made: 20 leading bytes, the
            // 12 characters of "Bitmap Image", one separator byte and the 13 characters of
            // "Paint.Picture".
            if (read < 20 + BITMAP_IMAGE.length() + 1 + MIC_MAC_PAINT.length()) {
                return false;
            }

            // check for Bitmap Image
            StringBuffer bmpCheck = new StringBuffer();
            // Each byte is cast straight to char, so the name is matched byte by byte as
            // single-byte characters at the fixed offsets 20 to 31.
            for (int i = 20; i < 20 + BITMAP_IMAGE.length(); i++) {
                bmpCheck.append((char)buffer[i]);
            }
            if (!bmpCheck.toString().equals(BITMAP_IMAGE)) {
                return false;
            }

            StringBuffer macMicCheck = new StringBuffer();
            // The second name starts one byte after the first, at offset 33, and ends before
            // offset 46.
            for (int i = 20 + BITMAP_IMAGE.length() + 1; i < 20 + BITMAP_IMAGE.length() + 1 +
                MIC_MAC_PAINT.length(); i++) {
                macMicCheck.append((char)buffer[i]);
            }
            if (!macMicCheck.toString().equals(MIC_MAC_PAINT)) {
                return false;
            }

            int i = 20 + BITMAP_IMAGE.length() + 1 + MIC_MAC_PAINT.length();

            boolean found = false;
            // The scan starts right after the second name and stops at read - 1, so buffer[i + 1]
            // stays within the bytes actually read. A "BM" pair outside this first chunk is never
            // found.
            for (; i + 1 < read; i++) {
                // The pair is the ASCII "BM" that the doc comment calls the magic word.
                if (buffer[i] == 0x42 && buffer[i + 1] == 0x4D) {
                    // found it!
                    found = true;
                    break;
                }
            }

            // On a match the stream returns to the mark set by readImage and skips i bytes, so the
            // next read starts at the "BM" byte. This works only if the caller marked the start of
            // the data.
            if (found) {
                // reset the input stream to the 0 mark
                in.reset();
                // skip to the offset we found the magic word
                in.skip(i);
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       e.getStackTrace()[0].toString(), e);
            return false;
        }
        return true;
    }

    /**
     * Show the data as text
     * @param exType
     * @param isSaved - if the data is to be treated as 'saved' data (e.g. from the database), or if it is to be treated as 'local' data
     */
    protected void showAsText(ExtendedType exType, boolean isSaved) {
        if (exType == null) {
            if (isSaved) {
                cancelReferencedTask(savedShowTextTask);
            } else {
                cancelReferencedTask(localShowTextTask);
            }
            return; // done, null is cancel.
        }
        try {
            if (isSaved) {
                // The old text is cleared before the task starts, so stale content is not shown
                // while the task runs.
                savedDataTextArea.setText("");
            } else {
                localDataTextArea.setText("");
            }

            ShowTextTask task = new ShowTextTask(Messages.getString("ExtendedTypeEditPanel.23"),
                                                 true, IRaptorTaskRunMode.TASKVIEWER, exType, isSaved);
            task.getDescriptor().addListener(new ShowTextTaskListener(task));
            RaptorTaskManager.getInstance().addTask(task);
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       ex.getStackTrace()[0].toString(), ex);
        }
    }

    protected void setNull() {
        extendedType.setNULL(true);
    }

    /**
     * Process a save in the background
     * 
     * @param saveToURL - the target, or null to cancel a running save
     */
    private void saveToDiskRequest(URL saveToURL) {
        // On cancel the reference is kept, so save() keeps treating the button as cancel until
        // SaveToDiskListener.cleanup clears it when the task ends.
        if (saveToURL == null) {
            // cancel request. don't clear ref.
            cancelReferencedTask(saveToDiskTask, false);
        } else {
            SaveToDiskTask task =
                new SaveToDiskTask(
                                   MessageFormat.format(Messages.getString("ExtendedTypeEditPanel.35"),
                                                        saveToURL.toExternalForm()), IRaptorTaskRunMode.TASKVIEWER,
                                   extendedType, saveToURL);
            task.getDescriptor().addListener(new SaveToDiskListener());
            // The reference is stored before the task is queued, so a click on the save button
            // right after this finds the running task.
            saveToDiskTask = new WeakReference<RaptorTask>(task);

            RaptorTaskManager.getInstance().addTask(task);
            // update the save button while the task runs
            ResourceUtils.resButton(saveButton, Messages.getString("ExtendedTypeEditPanel.34"));
            // resetSaveButton restores the label and cursor once the task ends.
            saveButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    protected boolean saveToDisk(URL url, RaptorTaskDescriptor taskDescriptor) {
        // Stays false when the URL is null or an exception was handled.
        boolean result = false;
        FileOutputStream out = null;
        if (url != null) {
            try {
                // The path part of the URL is opened as a local file, which is created or
                // truncated here.
                out = new FileOutputStream(url.getFile()); // local

                // pass the stream back to the ExType
                extendedType.setToDiskStream(out);
                extendedType.setToDiskTaskDescriptor(taskDescriptor);
                // ask the Extype to save the data to the stream
                result = extendedType.saveToDisk(null, null, null, null, false);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            } finally {
                // The stream given to the extended type is closed here in every case. The extended
                // type must not write to it after saveToDisk returns.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception xe) {
                        // ok.
                    }
                }
                // The descriptor is detached in every outcome, so the extended type keeps no
                // reference to a finished task.
                extendedType.setToDiskTaskDescriptor(null);
            }
        }
        return result;
    }

    protected void reload() {
        // reload the table model
        savedDataTable.setModel(new DefaultTableModel(getTableData(), columnNames));
        localDataTable.setModel(new DefaultTableModel(getLocalDataTableData(), columnNames));
        ColumnAutoSizer.autoResizeTable(savedDataTable, ColumnAutoSizer.AUTO_FIT_ON_DATA);
        ColumnAutoSizer.autoResizeTable(localDataTable, ColumnAutoSizer.AUTO_FIT_ON_DATA);

        // hide the image and text tabs

        tabbedPane.remove(localTextScrollPane);
        tabbedPane.remove(localImageScrollPane);
        tabbedPane.remove(savedTextScrollPane);
        tabbedPane.remove(savedImageScrollPane);
        // setSelected fires no ActionEvent, so the checkbox listeners do not run here.
        savedViewAsImageBtn.setSelected(false);
        savedViewAsTextBtn.setSelected(false);
        localViewAsImageBtn.setSelected(false);
        localViewAsTextBtn.setSelected(false);

        repaint();
    }

    @Override
    public void dismissPopupEditor() {

        // Running tasks are cancelled and their references cleared, then the displayed data is
        // dropped and the save button restored, all before the superclass dismisses the editor.
        cancelReferencedTask(saveToDiskTask);
        cancelReferencedTask(savedShowImageTask);
        cancelReferencedTask(localShowImageTask);
        cancelReferencedTask(savedShowTextTask);
        cancelReferencedTask(localShowTextTask);
        savedDataTextArea.setText("");
        savedDataImageLabel.setIcon(null);
        localDataTextArea.setText("");
        localDataImageLabel.setIcon(null);
        resetSaveButton();
        super.dismissPopupEditor();
    }

    @Override
    public void setEditable(boolean editable) {
        // Only the load and set-NULL buttons follow the editable flag. Save and the view toggles
        // only read data and stay enabled.
        this.editable = editable;
        loadButton.setEnabled(editable);
        setNullButton.setEnabled(editable);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public JComponent getDefaultComponent() {
        return this;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isNULL() {
        // This panel never reports NULL itself. The set-NULL button calls extendedType.setNULL
        // instead.
        return false;
    }

    @Override
    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    @Override
    public String validateValue() {
        return null; // always OK
    }

    /**
     * Read and written only through isFileEdited and setFileEdited.
     */
    private boolean _isEdited;
    /**
     * Runs saveToDisk in the background for one target URL. The result is true only when the
     * extended type reports a successful save.
     */
    protected class SaveToDiskTask extends RaptorTask<Boolean> {
        final ExtendedType extendedType;
        final URL url;

        protected SaveToDiskTask(final String title, final IRaptorTaskRunMode mode,
                                 final ExtendedType exType, final URL toURL) {
            // Whether the task is deterministic is decided by the extended type being saved.
            super(title, exType.isToDiskInDeterministic(), mode);
            extendedType = exType;
            url = toURL;
        }

        @Override
        protected Boolean doWork() throws TaskException {
            return saveToDisk(url, getDescriptor());
        }

        @Override
        public boolean cancel() {
            // detach the output stream from a blob save
            if (extendedType instanceof GenericBlobType) {
                extendedType.setToDiskStream(null);
            }
            return super.cancel();
        }
    }

    /**
     * Every end state (finished, failed or cancelled) clears the task reference and restores the
     * save button.
     */
    private class SaveToDiskListener extends RaptorTaskAdapter {
        @Override
        public void taskCancelled(final RaptorTaskEvent event) {
            cleanup();
            super.taskCancelled(event);
        }

        @Override
        public void taskFailed(final RaptorTaskEvent event) {
            cleanup();
            super.taskFailed(event);
        }

        @Override
        public void taskFinished(final RaptorTaskEvent event) {
            cleanup();
            super.taskFinished(event);
        }

        @Override
        public void taskRunning(final RaptorTaskEvent event) {
            super.taskRunning(event);
        }

        @Override
        public void taskScheduled(final RaptorTaskEvent event) {
            super.taskScheduled(event);
        }

        /** Release all variables and hyperlink. */
        protected void cleanup() {
            // The reference is cleared first, so any click after this starts a new save instead of
            // cancelling. The button is reset on the event thread.
            saveToDiskTask.clear();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    resetSaveButton();
                }
            });
        }
    }

    /**
     * A common type lets openResource and closeResource receive either an image task or a text
     * task.
     */
    protected interface ShowTask <V> {
        public boolean isSavedData();
        public ExtendedType getExtendedType();
        public String getFailureReason();
    }

    /**
     * Generic task to handle showing the result of a task
     * 
     * @param <V>
     */
    private abstract class ShowTaskImpl <V> extends RaptorTask<V> implements ShowTask<V> {
        /**
         * Fixed at construction: the type to read and whether the saved or the local side is
         * shown.
         */
        protected final ExtendedType _exType;
        protected final boolean _savedData;
        protected String _failureReason;

        public ShowTaskImpl(final String title, final boolean deterministic,
                            final IRaptorTaskRunMode mode, final ExtendedType exType,
                            final boolean isSaved) throws Exception {
            super(title, deterministic, mode);
            _savedData = isSaved;
            _exType = exType;
            _failureReason = null;
        }

        /**
         * true if the _savedData, false is local data
         * 
         * @return
         */
        @Override
        public boolean isSavedData() {
            return _savedData;
        }

        @Override
        public ExtendedType getExtendedType() {
            return _exType;
        }

        @Override
        public String getFailureReason() {
            return _failureReason;
        }
    }

    /**
     * Show an image. the RaptorTask will compute the ImageIcon in the background
     */
    private class ShowImageTask extends ShowTaskImpl<ImageIcon> {
        protected InputStream _in;

        public ShowImageTask(final String title, final boolean deterministic,
                             final IRaptorTaskRunMode mode, final ExtendedType exType,
                             final boolean isSaved) throws Exception {
            super(title, deterministic, mode, exType, isSaved);
            // The stream is obtained when the task is built, on the calling thread, not in doWork.
            // cancel closes it.
            _in = _exType.getBinaryStream(_savedData);
        }

        public InputStream getInputStream() {
            return _in;
        }

        @Override
        protected ImageIcon doWork() throws TaskException {
            ImageIcon result = null;
            try {
                openResource(this);
                result = readImage(this);
            } catch (Exception e) {
                // doWork may only throw TaskException, so other exceptions are wrapped. An
                // existing TaskException passes through unchanged.
                if (e instanceof TaskException) {
                    throw (TaskException)e;
                } else {
                    throw new TaskException(e);
                }
            } finally {
                try {
                    // The close hook runs after both success and failure. Its exceptions are
                    // swallowed so they cannot replace the result or the original error.
                    closeResource(this);
                } catch (Exception xe) {
                    //ok
                }
            }
            return result;
        }

        @Override
        public boolean cancel() {
            // The stream is closed first, then the resource hook runs. Failures in either are
            // ignored, so super.cancel() always runs.
            try {
                if (_in != null) {
                    _in.close();
                }
            } catch (Exception xe) {
                // ok.
            }
            try {
                closeResource(this);
            } catch (Exception xe) {
                //ok
            }
            return super.cancel();
        }
    }

    /**
     * Reads the image data of the task's input stream, skipping an OLE header that wraps the
     * image if needed, and closes the stream.
     * @param task
     * @return
     * @throws Exception
     */
    protected ImageIcon readImage(ShowImageTask task) throws Exception {
        InputStream in = task.getInputStream();
        ImageIcon imageIcon = null;
        if(in != null) {
            // The mark spans the whole stream, so reset can return to the first byte after
            // ImageIO.read has consumed data. On a stream without mark support this call does
            // nothing and the retry below is skipped.
            in.mark(Integer.MAX_VALUE);
            try {
                // ImageIO.read returns null, instead of throwing, when no installed reader
                // recognizes the data. That null triggers the retry.
                BufferedImage bufferedImage = ImageIO.read(in);
                if(bufferedImage != null) {
                    // we were able to read the image, so we are done
                    return new ImageIcon(bufferedImage);
                } 

                // image couldn't be read, see if we need to skip an auto-generated OLE header
                if (!in.markSupported()) {
                    return null;
                }
                // skipOLEHeader reads from the start of the data and repositions the stream
                // itself, so the reset must come first.
                in.reset();
                boolean found = skipOLEHeader(in);
                if (found) {
                    bufferedImage = ImageIO.read(in);
                }
                
                if(bufferedImage != null) {
                    return new ImageIcon(bufferedImage);
                }
            } catch (IOException ex) {
                throw ex;
            }finally {
                try {
                    // close the stream explicitly so its underlying resource is released
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                               ex.getStackTrace()[0].toString(), ex);
                }
            }
        }
        // Any path that has not returned an icon ends here, so an unreadable image reaches the
        // listener as an exception with a message. Only a stream without mark support yields null.
        if (imageIcon == null) {
            throw new Exception(Messages.getString("ExtendedTypeEditPanel.20"));
        }
        return imageIcon;
    }

    /**
     * Show a {@link String}.
     */
    private class ShowTextTask extends ShowTaskImpl<String> {

        protected Reader _reader;

        public ShowTextTask(final String title, final boolean deterministic,
                            final IRaptorTaskRunMode mode, final ExtendedType exType,
                            final boolean isSaved) throws Exception {
            super(title, deterministic, mode, exType, isSaved);
            // The reader is obtained when the task is built, using the IDE encoding. cancel closes
            // it.
            _reader = _exType.getReader(_savedData, IdeUtil.getIdeEncoding());
        }

        /**
         * this is the reader
         * 
         * @return
         */
        public Reader getReader() {
            return _reader;
        }

        @Override
        protected String doWork() throws TaskException {
            String text = null;
            try {
                openResource(this);
                text = readText(this);
            } catch (Exception e) {
                if (e instanceof TaskException) {
                    throw (TaskException)e;
                } else {
                    throw new TaskException(e);
                }
            } finally {
                try {
                    closeResource(this);
                } catch (Exception xe) {
                    //ok
                }
            }
            return text;
        }

        @Override
        public boolean cancel() {
            try {
                if (_reader != null) {
                    _reader.close();
                }
            } catch (Exception xe) {
                // ok.
            }
            try {
                closeResource(this);
            } catch (Exception xe) {
                //ok
            }
            return super.cancel();
        }
    }

    /**
     * If the task requires a resource to be setup, this is the place to add that
     * @param task
     * @return
     * @throws Exception
     */
    protected boolean openResource(ShowTask task) throws Exception {
        // nullop
        return false;
    }

    /**
     * Closes any open resources
     * @param task
     * @throws Exception
     */
    protected void closeResource(ShowTask task) throws Exception {
        // nullop 

    }
    
    
    /**
     * Collects the data in text and then closes the text reader before returning the appropriate text
     * 
     * @param task
     * @return
     * @throws Exception
     */
    protected String readText(ShowTextTask task) throws Exception {
        String str = null;
        Reader reader = task.getReader();
        if (reader != null) {
            StringBuilder text = new StringBuilder();
            BufferedReader bufferedReader =
                reader instanceof BufferedReader ? (BufferedReader)reader : new BufferedReader(reader);
            try {
                // Each line gets "\n" appended, so the result always ends with a newline, "\r\n"
                // endings lose the carriage return, and an empty reader gives "". A null reader
                // gives null.
                String line = null;
                if (bufferedReader != null) {
                    while ((line = bufferedReader.readLine()) != null) {
                        text.append(line + "\n");
                    }
                }
                str = text.toString();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                               ex.getStackTrace()[0].toString(), ex);
                }
            }
        }
        return str;
    }

    /**
     * Shows the result or error of one ShowImageTask in the saved or local image label, depending
     * on the task.
     */
    private class ShowImageTaskListener extends RaptorTaskAdapter {
        private ShowImageTask _task;

        ShowImageTaskListener(final ShowImageTask task) {
            _task = task;
        }

        @Override
        public void taskFinished(final RaptorTaskEvent event) {
            try {
                // getResult throws InterruptedException or ExecutionException when no icon was
                // produced. Both are shown as error text in the label.
                final ImageIcon icon = _task.getResult();
                // set the icon.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (_task.isSavedData()) {
                            savedDataImageLabel.setIcon(icon);
                            savedDataImageLabel.setText(null);
                        } else {
                            localDataImageLabel.setIcon(icon);
                            localDataImageLabel.setText(null);
                        }
                    } // run()
                });
            } catch (InterruptedException ie) {
                showError(ie);
            } catch (ExecutionException ee) {
                showError(ee);
            } finally {
                // Runs after both success and error: the task reference is dropped and the wait
                // cursor from taskScheduled is restored.
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (_task.isSavedData()) {
                            savedDataImageLabel.setCursor(Cursor.getDefaultCursor());
                        } else {
                            localDataImageLabel.setCursor(Cursor.getDefaultCursor());
                        }
                    }
                });
            }
        }

        @Override
        public void taskFailed(final RaptorTaskEvent event) {
            // On failure or cancel, the icon is removed and the error message is shown in its
            // place.
            showError(event);
        }

        @Override
        public void taskCancelled(final RaptorTaskEvent event) {
            showError(event);
        }

        private void showError(final RaptorTaskEvent event) {
            showError(event.getThrowable());
        }

        private void showError(final Throwable throwable) {
            final String errMsg = RaptorTaskUtils.getErrorMessage(throwable);
            showError(errMsg);
        }

        private void showError(final String errMsg) {
            cleanup();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (_task.isSavedData()) {
                        savedDataImageLabel.setIcon(null);
                        savedDataImageLabel.setText(errMsg);
                        savedDataImageLabel.setCursor(Cursor.getDefaultCursor());
                    } else {
                        localDataImageLabel.setIcon(null);
                        localDataImageLabel.setText(errMsg);
                        localDataImageLabel.setCursor(Cursor.getDefaultCursor());
                    }
                } // run()
            });
        }

        @Override
        public void taskScheduled(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (_task.isSavedData()) {
                        // The weak reference is stored only after the task is scheduled and this
                        // runnable has run on the event thread. A cancel issued before that finds
                        // no task.
                        savedShowImageTask = new WeakReference<RaptorTask>(_task);
                        savedDataImageLabel.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    } else {
                        localShowImageTask = new WeakReference<RaptorTask>(_task);
                        localDataImageLabel.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                }
            });
        }

        /** Release all variables and hyperlink. */
        protected void cleanup() {
            if (_task.isSavedData()) {
                savedShowImageTask.clear();
            } else {
                localShowImageTask.clear();
            }
        }
    }

    /**
     * Shows the result or error of one ShowTextTask in the saved or local text area, depending on
     * the task.
     */
    private class ShowTextTaskListener extends RaptorTaskAdapter {

        private ShowTextTask _task;

        ShowTextTaskListener(final ShowTextTask task) {
            _task = task;
        }

        @Override
        public void taskFinished(final RaptorTaskEvent event) {
            try {
                // A null result, from a null reader, is passed to setText unchanged.
                String buffer = _task.getResult();
                showText(buffer);
            } catch (InterruptedException ie) {
                showText(ie);
            } catch (ExecutionException ee) {
                showText(ee);
            } finally {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (_task.isSavedData()) {
                            savedDataTextArea.setCursor(Cursor.getDefaultCursor());
                        } else {
                            localDataTextArea.setCursor(Cursor.getDefaultCursor());
                        }
                    }
                });
            }
        }

        @Override
        public void taskFailed(final RaptorTaskEvent event) {
            // On failure or cancel, the error message is written into the text area in place of
            // the content.
            showText(event.getThrowable());
        }

        @Override
        public void taskCancelled(final RaptorTaskEvent event) {
            showText(event.getThrowable());
        }

        private void showText(final Throwable throwable) {
            final String errMsg = RaptorTaskUtils.getErrorMessage(throwable);
            showText(errMsg);
        }

        private void showText(final String str) {
            cleanup();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (_task.isSavedData()) {
                        savedDataTextArea.setText(str);
                        savedDataTextArea.setCursor(Cursor.getDefaultCursor());
                    } else {
                        localDataTextArea.setText(str);
                        localDataTextArea.setCursor(Cursor.getDefaultCursor());
                    }
                } // run()
            });
        }

        @Override
        public void taskScheduled(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (_task.isSavedData()) {
                        savedShowTextTask = new WeakReference<RaptorTask>(_task);
                        savedDataTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    } else {
                        localShowTextTask = new WeakReference<RaptorTask>(_task);
                        localDataTextArea.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                }
            });
        }

        /** Release all variables and hyperlink. */
        protected void cleanup() {
            if (_task.isSavedData()) {
                savedShowTextTask.clear();
            } else {
                localShowTextTask.clear();
            }
        }
    }
    
    /**
     * Stores the dialog hosting this editor in the _dialog member.
     */
    @Override
    public void setPopupDialog(JEWTDialog dialog){
        _dialog = dialog;
    }
    
}
