/*
 * Shows a binary cell value read-only in three tabs: its string form, text decoded from its bytes,
 * and an image when the bytes decode to one. Buttons load the value from a file, save it to a file
 * or open it in an external editor. Every value enters through setCustomEditorValue, which
 * converts it with the configured DataType and calls updateUI to refill all tabs, and load and
 * externalEdit feed file streams back through that same method. The panel is built lazily by
 * getCustomEditorComponent and must exist before a value is set. The last load and save locations
 * are static, so every instance shares them.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.ui.DatatypesUiArb;
import oracle.dbtools.raptor.mimeeditor.ExternalBlobEditor;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.net.URLFactory;
import oracle.ide.util.ResourceUtils;

/**
 *
 * LargeBinaryCustomCellEditor - provides a custom cell editor for editing BLOBS, RAW, etc
 */
public
class LargeBinaryCustomCellEditor extends BaseCustomCellEditor {

    /**
     * Set by configure; setCustomEditorValue calls through it, so configure must come first.
     */
    private     DataType    dataType;
    /**
     * Current value; when it is null or an SQL null, Save and External Edit are disabled.
     */
    private     DataValue   customEditorValue;
    
    protected   JPanel      customEditorPanel;
    private     JTabbedPane tabbedPane;
    private     JTextArea   stringValue;
    private     JTextArea   textValue;
    private     JLabel      imageValue;
    private     JButton     loadButton;
    private     JButton     saveButton;
    private     JButton     externalEditButton;

    /**
     * Static, so the folder remembered by one editor is the starting point for every other
     * instance; save falls back to the last load location when it has none of its own.
     */
    protected static        URL     _lastLoadUrl;
    protected static        URL     _lastSaveUrl;

    public
    LargeBinaryCustomCellEditor()
    // --------------------------------------------------------------------------------------------------------
    {
        super(new NoEditCellEditor());
    }

    // ---------------------------------------------------------------------------------------------------------
    public void
    configure(DataType dataType)
    // ---------------------------------------------------------------------------------------------------------
    {
        super.configure(dataType);
        this.dataType = dataType;
    }

    // ---------------------------------------------------------------------------------------------------------
    protected Object
    getCustomEditorValue()
    // ---------------------------------------------------------------------------------------------------------
    {
        return customEditorValue;
    }

    // ---------------------------------------------------------------------------------------------------------
    protected void
    setCustomEditorValue(Object value)
    // ---------------------------------------------------------------------------------------------------------
    {
        try {

            // If the conversion throws, customEditorValue keeps its old value. If updateUI throws,
            // for example because the panel has not been built yet, the new value stays but the
            // tabs are not refreshed. Either way the failure is only logged.
            customEditorValue = dataType.getDataValue(value);
            updateUI();

        } catch(Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        }

    }

    // ---------------------------------------------------------------------------------------------------------
    protected JComponent
    getCustomEditorComponent()
    // ---------------------------------------------------------------------------------------------------------
    {
        // Built once and cached, so the fields that createUI assigns exist a single time and
        // updateUI can rely on them.
        if (null == customEditorPanel) {
            customEditorPanel = new JPanel();
            createUI(customEditorPanel);
        }

        return customEditorPanel;
    }

    // ---------------------------------------------------------------------------------------------------------
    protected JComponent
    getCustomEditorFocusComponent()
    // ---------------------------------------------------------------------------------------------------------
    {
        // No part of this panel is named as the focus target.
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------
    private     void
    createUI(JPanel c)
    // ---------------------------------------------------------------------------------------------------------
    {
        stringValue = new JTextArea();
        // Both text areas are read-only; bytes are never edited here, only replaced as a whole
        // through load or external edit.
        stringValue.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(stringValue);
        scrollPane.setMinimumSize(new Dimension(-1,35));

        textValue = new JTextArea();
        textValue.setEditable(false);
        JScrollPane scrollPane2 = new JScrollPane(textValue);
        scrollPane2.setMinimumSize(new Dimension(-1,60));

        imageValue = new JLabel();
        imageValue.setHorizontalAlignment(SwingConstants.CENTER);
        imageValue.setVerticalAlignment(SwingConstants.CENTER);
        JScrollPane scrollPane3 = new JScrollPane(imageValue);
        scrollPane3.getViewport().setBackground(Color.white);
        scrollPane3.setMinimumSize(new Dimension(-1,60));

        // Tabs at the bottom, in the order hex string, text, image; updateUI fills all three on
        // every change, not only the visible one.
        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        tabbedPane.add(DatatypesUiArb.get("LargeBinaryCustomCellEditor.Hex.Tab.Title"),scrollPane);
        tabbedPane.add(DatatypesUiArb.get("LargeBinaryCustomCellEditor.Text.Tab.Title"),scrollPane2);
        tabbedPane.add(DatatypesUiArb.get("LargeBinaryCustomCellEditor.Image.Tab.Title"),scrollPane3);

        loadButton = new JButton();
        ResourceUtils.resButton(loadButton,DatatypesUiArb.get("LargeBinaryCustomCellEditor.Load.Button"));
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });

        saveButton = new JButton();
        ResourceUtils.resButton(saveButton,DatatypesUiArb.get("LargeBinaryCustomCellEditor.Save.Button"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        externalEditButton = new JButton();
        ResourceUtils.resButton(externalEditButton,DatatypesUiArb.get("LargeBinaryCustomCellEditor.ExternalEdit.Button"));
        externalEditButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                externalEdit();
            }
        });

        // Right-aligned button row below the tabs; updateUI enables or disables Save and External
        // Edit.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(loadButton);
        buttons.add(saveButton);
        buttons.add(externalEditButton);

        c.setLayout(new BorderLayout());
        c.add(tabbedPane, BorderLayout.CENTER);
        c.add(buttons,BorderLayout.SOUTH);
    }

    // ---------------------------------------------------------------------------------------------------------
    protected   void
    updateUI()
    // ---------------------------------------------------------------------------------------------------------
    {
        // The wait cursor covers the synchronous work below, which fetches the value's stream once
        // for the text tab and again for the image tab.
        customEditorPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        stringValue.setText(getStringValue(customEditorValue));

        textValue.setText(getTextValue(customEditorValue));
        
        Icon iconV = getIconValue(customEditorValue);
        imageValue.setIcon(iconV);

        // A label without an icon shows the not-an-image message instead.
        if (null == iconV) {
            imageValue.setText(DatatypesUiArb.get("LargeBinaryCustomCellEditor.Image.Tab.NotImage"));
        } else {
            imageValue.setText(null);
        }

        // When the value is absent or SQL null there is nothing to save or to hand to an external
        // editor.
        if (null == customEditorValue || customEditorValue.isNull()) {
            saveButton.setEnabled(false);
            externalEditButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
            externalEditButton.setEnabled(true);
        }

        // Restored through invokeLater, so the default cursor comes back only after the current
        // event has been processed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                customEditorPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    private     String
    getStringValue(DataValue value)
    // ---------------------------------------------------------------------------------------------------------
    {
        if (null == value || value.isNull()) {
            // A null value shows the configured NULLDISPLAY text instead of an empty area.
            return DBConfig.getInstance().getString("NULLDISPLAY");
        } else {
            return value.getStringValue().toString();
        }

    }

    // ---------------------------------------------------------------------------------------------------------
    private     String
    getTextValue(DataValue value)
    // ---------------------------------------------------------------------------------------------------------
    {

        // The text tab uses the same NULLDISPLAY text as the hex tab for null values.
        if (null == value || value.isNull())
            return DBConfig.getInstance().getString("NULLDISPLAY");

        StringBuilder text = new StringBuilder();
        BufferedReader in = null;

        try {
            // Types other than BLOB, LONG RAW and RAW give no stream, and the text tab is then
            // left empty.
            InputStream is = getInputStream(value);
            if (is != null) {
                // The reader uses the platform default charset, so non-text bytes show as whatever
                // that charset maps them to.
                InputStreamReader ir = new InputStreamReader(is);
                in = new BufferedReader(ir);
                if (in != null) {
                    String s;
                    while ((s = in.readLine()) != null) {
                        // Every line, the last one included, gets a '\n' appended. CR LF endings
                        // therefore become '\n', and a value without a final newline gains one.
                        text.append(s).append('\n');
                    }
                }
            }
        } catch(Exception e) {
            // A read failure is logged, and whatever text was read up to that point is still
            // returned.
            Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        } finally {
            try {
                if (in!=null) in.close();
            } catch(IOException e){}
        }

        return text.toString();
    }

    // ---------------------------------------------------------------------------------------------------------
    private     Icon
    getIconValue(DataValue value)
    // ---------------------------------------------------------------------------------------------------------
    {
        // A null value yields no icon, which updateUI reports as not an image.
        if (null == value || value.isNull()) {
            return null;
        }

        ImageIcon retValue = null;
        InputStream is = null;

        try {
            is = getInputStream(value);

            if (is != null) {
                // Marks the start with an unlimited read limit, so the stream can be rewound after
                // a failed direct decode and again inside skipOLEHeader.
                is.mark(Integer.MAX_VALUE);

                // First attempt decodes the bytes as a plain image; ImageIO returns null when no
                // reader recognises them.
                BufferedImage img  = ImageIO.read(is); 
                if (img != null) {
                    retValue = new ImageIcon(img);
                } else {
                    // Rewinds to byte 0 so the header check reads from the start.
                    is.reset();
                    // Second attempt: when skipOLEHeader finds its signatures, it leaves the
                    // stream at the 'BM' marker and decoding starts from there.
                    if( skipOLEHeader(is) ) {
                        img  = ImageIO.read(is); 

                        if (img != null) {
                            retValue = new ImageIcon(img);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        } finally {
            try {
                if (is!=null) is.close();
            } catch(IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
            }
        }

        return retValue;
    }

    // ---------------------------------------------------------------------------------------------------------
    private     InputStream
    getInputStream(DataValue value)
    // ---------------------------------------------------------------------------------------------------------
    {
        InputStream retValue = null;

        // Chooses by base type name. BLOB and LONG RAW already arrive as streams, while RAW
        // arrives as a byte array and is wrapped in memory. Any other type returns null, which
        // every caller treats as no content.
        if ("BLOB".equals(value.getDataType().getBaseDataTypeString())) {
            retValue = (InputStream)value.getTypedValue(ValueType.JAVA);
        } else if ("LONG RAW".equals(value.getDataType().getBaseDataTypeString())) {
            retValue = (InputStream)value.getTypedValue(ValueType.JAVA);
        } else if ("RAW".equals(value.getDataType().getBaseDataTypeString())) {
            byte [] rawValue = (byte []) value.getTypedValue(ValueType.JAVA);
            retValue = new ByteArrayInputStream(rawValue);
        } 

        return retValue;
    }

    // ---------------------------------------------------------------------------------------------------------
    private     boolean
    skipOLEHeader(InputStream is)
    // ---------------------------------------------------------------------------------------------------------
    {
        // Reads at most 512 bytes and accepts them only if "Bitmap Image" sits at offsets 20 to 31
        // and "Paint.Picture" at offsets 33 to 45. On success the stream is rewound and left at
        // the first 'B','M' pair after those signatures.
        String   bm_signature = "Bitmap Image";
        String   pp_signature = "Paint.Picture";
        byte[]  buff      = new byte[512];

        try {
            int len = is.read(buff);

            // 46 is 33 plus the 13 characters of "Paint.Picture", which is how many bytes the
            // second check needs, so a shorter read cannot match.
            if (len == -1 || len < 46)
                return false;

            StringBuffer test = new StringBuffer();
            for (int i = 20; i < 20 + bm_signature.length(); i++) {
                // Each byte is cast straight to a char, so only single-byte characters can match
                // the signatures.
                test.append((char)buff[i]);
            }

            if (!test.toString().equals(bm_signature)) 
                return false;

            test = new StringBuffer();
            for (int i = 33; i < 33 + pp_signature.length(); i++) {
                test.append((char)buff[i]);
            }

            if (!test.toString().equals(pp_signature)) 
                return false;

            // look for the "BM" bitmap signature after the OLE header
            boolean found = false;
            int i = 33 + pp_signature.length();

            // Stops at len - 1 so that buff[i+1] stays within what was read; a marker beyond the
            // first 512 bytes is not found.
            for (; i < len - 1; i++) {
                if (buff[i] == 66 && buff[i+1] == 77) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // reset returns to the mark set in getIconValue at byte 0. If the pair starts at
                // index 50, for example, skip(50) lands exactly on the 'B'.
                is.reset();
                is.skip(i);
                return true;
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        }

        // With no match or after an IOException the caller gets false, and no image is shown.
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------
    protected void
    load()
    // ---------------------------------------------------------------------------------------------------------
    {
        // A fresh chooser is made each time, and only the start location persists, through
        // _lastLoadUrl; the first time it opens in the user's home directory.
        URLFileChooser _fileChooser = new URLFileChooser();
        _fileChooser.setSelectionMode(0);
        _fileChooser.setSelectionScope(JFileChooser.FILES_ONLY);
        _fileChooser.clearChooseableURLFilters();
        if (_lastLoadUrl == null)  //first time  
            _fileChooser.setSelectedURL(URLFactory.newFileURL(new File(System.getProperty("user.home"))));
        else
            _fileChooser.setSelectedURL(_lastLoadUrl);

        if (_fileChooser.showOpenDialog(customEditorPanel) == JFileChooser.APPROVE_OPTION) {
            _lastLoadUrl = _fileChooser.getSelectedURL();
            try {
                // The opened file stream goes to setCustomEditorValue, which converts it through
                // the DataType and refreshes every tab.
                setCustomEditorValue(new java.io.FileInputStream(_lastLoadUrl.getFile()));
            } catch (FileNotFoundException e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    protected void
    save()
    // ---------------------------------------------------------------------------------------------------------
    {
        URLFileChooser _fileChooser = new URLFileChooser();
        _fileChooser.setSelectionMode(0);
        _fileChooser.setSelectionScope(JFileChooser.FILES_ONLY);
        _fileChooser.clearChooseableURLFilters();

        // Without an earlier save location the last load location is used and copied into
        // _lastSaveUrl, so later saves start there too.
        if (_lastSaveUrl == null) 
            _lastSaveUrl = _lastLoadUrl;

        if (_lastSaveUrl == null)
            _fileChooser.setSelectedURL(URLFactory.newFileURL(new File(System.getProperty("user.home"))));
        else
            _fileChooser.setSelectedURL(_lastSaveUrl);

        // Cancelling the dialog ends the save before any file is created.
        if (_fileChooser.showSaveDialog(customEditorPanel) == JFileChooser.APPROVE_OPTION)
            _lastSaveUrl = _fileChooser.getSelectedURL();
        else 
            return;

        FileOutputStream os = null;
        InputStream is = null;
        try {
            // The output file is created before the value's stream is fetched, so a value whose
            // type yields no stream leaves an empty file.
            os          = new FileOutputStream(_lastSaveUrl.getFile());
            is          =   getInputStream(customEditorValue);

            // Copies in 256-byte chunks until read returns -1.
            byte[] buff     = new byte[256];
            int len     = 0;

            if (is != null) {
                while (-1 != (len = is.read(buff))) {
                    os.write(buff, 0, len);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not prevent
            // closing the other.
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                ExceptionHandler.handleException(e);
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    protected void
    externalEdit()
    // ---------------------------------------------------------------------------------------------------------
    {
        try {
            ExternalBlobEditor ebe = new ExternalBlobEditor();
            // The value's stream is passed to the external editor, which returns the file it
            // worked on, or null.
            URL theFile = ebe.displayBlobEditor(getInputStream(customEditorValue));

            if (theFile != null) {
                FileInputStream fis = new FileInputStream(theFile.getFile());
                // Only a modified file replaces the value; otherwise the opened stream is closed
                // and the current value stays.
                if (ebe.isFileModified()) {
                    setCustomEditorValue(fis);
                } else {
                    fis.close();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
