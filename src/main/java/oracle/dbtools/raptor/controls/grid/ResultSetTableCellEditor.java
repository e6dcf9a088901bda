/*
 * Edits result-grid cells by choosing a component for each edit and falling back to the plain
 * DefaultCellEditor text field when no component was built. The component is a link for drill-link
 * values, a column-supplied editor, or a text field, the last two wrapped in
 * RaptorTableEditorJPanel with an optional pop-up editor. getTableCellEditorComponent fills
 * per-edit fields (SQL type, NLS format, ICellEditor, original value, table) that
 * getCellEditorValue and handlePopupEdit read later, so those fields only hold meaning after that
 * call. The pop-up path runs through handlePopupEdit, which shows a dialog, stores the result in
 * valFrompopupEditor, and then stops or cancels editing.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.sql.Connection;
import java.sql.Types;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorJPanel;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorTextField;
import oracle.dbtools.raptor.controls.celleditor.drilllinks.DrillLinkRegistry;
import oracle.dbtools.raptor.controls.celleditor.popups.OracleTemporalEditPanel;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorHandler;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.navigator.net.editor.BreakoutEditorListener;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.RichHintLabel;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OracleTypes;

/**
 * Passes itself to each RaptorTableEditorJPanel it builds; handlePopupEdit is its
 * PopupCellEditorHandler entry point.
 */
public class ResultSetTableCellEditor extends DefaultCellEditor implements PopupCellEditorHandler {

    // The value returned when a pop-up editor is used
    private Object valFrompopupEditor = null;
    /**
     * SQL type code of the current column, reset at the start of each edit and set only when a
     * connection is found.
     */
    private int columnDataType = -1;
    private String columnDataTypeName = null;
    /**
     * NLS format from getFormat; when non-null, getCellEditorValue parses edited text back through
     * it.
     */
    private Format format = null;
    /**
     * Set only when the column supplies an ICellEditor; getCellEditorValue then reads its value,
     * and the factory pop-up lookup is skipped.
     */
    private ICellEditor iCellEditor = null;
    /**
     * Table of the current edit; handlePopupEdit returns focus to it and then clears it.
     */
    private JTable table = null;
    /**
     * The delegate DefaultCellEditor created for the constructor's text field.
     */
    private final EditorDelegate defaultDelegate;

    public ResultSetTableCellEditor(ResultSetTable table) {
        // super builds a DefaultCellEditor delegate for this text field, which is the fallback
        // editor.
        super(new RaptorTableEditorTextField(table));
        // Must follow super so delegate is already set; the saved copy is restored when an edit
        // falls back after an earlier edit replaced delegate.
        defaultDelegate = delegate;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {

        // Reset the state left from the previous edit
        valFrompopupEditor = null;
        columnDataType = -1;
        columnDataTypeName = null;
        format = null;
        iCellEditor = null;
        // Kept so handlePopupEdit can refocus the table after its dialog closes.
        this.table = table;

        Component component = null;

        /* A drill link value such as SQLDEV:LINK{':'}12345:OPEN_TABLE:query 1:/tmp/query.sql:1:0
         * is shown as a link instead of an editor.
         */
        if (value != null && value.toString().indexOf("SQLDEV:") == 0) {
            // A null result, such as fewer than two tokens or no connection, falls through to the
            // normal editor paths below.
            Component link = getDrillComponent(value, table);
            if (link != null) {
                return link;
            }
        }

        Object overrideValue = null;
        if (table instanceof ResultSetTable) {
            ResultSetTable jtable = (ResultSetTable)table;
            if (jtable.getGridModel() != null) {
                ResultSetTableModel model = jtable.getGridModel();
                Connection conn = null;

                // Row and column are converted to model indexes because the view may be sorted or
                // its columns reordered.
                Column col = model.getQueryColumn(jtable.convertRowIndexToModel(row), jtable.convertColumnIndexToModel(column));
                if ( col != null && col.getCellEditor() != null) {
                    if (col != null && col.getCellEditor() != null) {
                        try {
                            Object o = null;
                            // When the column has its own class loader, the editor class is loaded
                            // through it; otherwise Class.forName uses this class's loader.
                            ClassLoader cl = col.getClassLoader();
                            if (cl == null) {
                                o = Class.forName(col.getCellEditor()).newInstance();
                            } else {
                                o = Class.forName(col.getCellEditor(), true, cl).newInstance();
                            }
                            // A DefaultCellEditor contributes only its component; an ICellEditor
                            // is also kept so its value can be read when editing stops.
                            if (o instanceof DefaultCellEditor) {
                                component = ((DefaultCellEditor)o).getTableCellEditorComponent(table, value, isSelected, row, column);
                            } else if (o instanceof ICellEditor) {
                                iCellEditor = ((ICellEditor)o);
                                component = ((ICellEditor)o).getComponent(table, value, row, column);
                            } else {
                                // A class of any other type is thrown out of this method rather
                                // than only logged like a load failure.
                                RuntimeException rte =
                                    new RuntimeException("Must be a DefaultCellEditor or ICellEditor");
                                Logger.getLogger(getClass().getName()).
                                        throwing(getClass().getName(),
                                                 "getTableCellEditorComponent", rte);
                                throw rte;
                            }
                        } catch (InstantiationException ie) {
                            // Load failures are only logged; component stays null and the
                            // text-field path below is used.
                            Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
                        } catch (IllegalAccessException ie) {
                            Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
                        } catch (ClassNotFoundException ie) {
                            Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
                        }
                    }
                }

                try {
                    conn =
                            Connections.getInstance().getConnection(model.getConnectionName(), false);
                } catch (DBException exc) {
                    // A failed lookup is logged and leaves conn null, which skips all wrapping
                    // below.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, exc.getStackTrace()[0].toString(), exc);
                }
                if ( conn != null ) {
                    boolean editable = jtable.isEditable();
                    // SQL type and type name come from the grid column at the model column index;
                    // they choose the format, in-place editing and the pop-up editor.
                    columnDataType = model.getGridColumns().get(table.convertColumnIndexToModel(column)).getSqlType();
                    columnDataTypeName = model.getGridColumns().get(table.convertColumnIndexToModel(column)).getSqlTypeName();
                    format = getFormat(conn, columnDataType);
                    boolean inPlaceEditing = false;
                    boolean editable2 = false;
                    // In-place typing needs the table editable, the cell editable in the model,
                    // and a type accepted by isInPlaceEditingAllowed; editable2 alone decides
                    // whether the pop-up may edit.
                    if (editable) {
                            editable2 = model.isCellEditorEditable(jtable.convertRowIndexToModel(row), jtable.convertColumnIndexToModel(column));
                            inPlaceEditing = editable2 && isInPlaceEditingAllowed(columnDataType);
                    }

                    PopupCellEditor popupEditor = null;
                    // A pop-up class named by the column is loaded like the cell editor above.
                    if (col != null && col.getCellPopup() != null) {
                        try {
                            Object o = null;
                            ClassLoader cl = col.getClassLoader();
                            if (cl == null) {
                                o = Class.forName(col.getCellPopup()).newInstance();
                            } else {
                                o = Class.forName(col.getCellPopup(), true, cl).newInstance();
                            }
                            if (o instanceof PopupCellEditor) {
                                popupEditor = (PopupCellEditor)o;
                            } else {
                                RuntimeException rte =
                                    new RuntimeException("Must be a PopupCellEditor");
                                Logger.getLogger(getClass().getName()).
                                        throwing(getClass().getName(),
                                                 "getTableCellEditorComponent", rte);
                                throw rte;
                            }
                        } catch (InstantiationException ie) {
                            Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
                        } catch (IllegalAccessException ie) {
                            Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
                        } catch (ClassNotFoundException ie) {
                            Logger.getLogger(getClass().getName()).severe(ie.getLocalizedMessage());
                        }
                    }

                    // The factory pop-up is used only when the column supplied neither a pop-up
                    // nor an ICellEditor.
                    if (popupEditor == null && iCellEditor == null) {
                        popupEditor =
                                PopupCellEditorFactory.getPopupCellEditor(model.getConnectionName(), columnDataType, columnDataTypeName);
                    }

                    // if we are not connected to Oracle then OracleTemporalEditPanel does not apply
                    if (!Connections.getInstance().isOracle(conn) &&
                        DataTypesUtil.isDateOrTime(columnDataType) &&
                        (popupEditor instanceof OracleTemporalEditPanel)) {
                        popupEditor = null;
                    }
                    if (popupEditor != null) {
                        // The pop-up gets the connection, the whole row's data and the edit flag;
                        // grid info is added only for editable cells.
                        popupEditor.setConnection(conn);
                        popupEditor.setRowData(model.getRowModel(jtable.convertRowIndexToModel(row)));
                        popupEditor.setEditable(editable2);
                        if (editable2) {
                            // The cast needs the model to be an EditableResultSetTableModel
                            // whenever the cell is editable, or a ClassCastException is thrown.
                            popupEditor.setGridInfo(new EditableGridInfo(model.getSql(),
                                                                         model.getBindList(), model.getBindMap(),
                                                                         ((EditableResultSetTableModel)model).getTableName()));
                        }
                    }
                    if (DataTypesUtil.isExtendedType(value, columnDataType) || DataTypesUtil.isTemporalType(value, columnDataType)) {
                        // For extended or temporal types the original object is kept so
                        // getCellEditorValue can compare against it or return it unchanged; an
                        // empty string is stored as null.
                        valFrompopupEditor = (value instanceof String && ((String)value).length() == 0) ? null : value; // if value is "" make it null
                    }
                    if (overrideValue != null) {
                        value = overrideValue; // overridden it here
                    } else { // use default if not overridden
                        // Turns the value into display text with no length limit, since
                        // Integer.MAX_VALUE is passed.
                        value = DataTypesUtil.stringValue(value, conn, Integer.MAX_VALUE);
                    }
                    Object tmpValue = null;
                    JComponent cellEditorItem;
                    if (component == null) {
                        // Final copy so the anonymous delegate can render later values with the
                        // same connection.
                        final Connection m_conn = conn;
                        final RaptorTableEditorTextField textField = new RaptorTableEditorTextField(jtable);
                        textField.setText(value != null ? value.toString() : "");

                        // Replaces the inherited delegate, so setValue and
                        // super.getCellEditorValue use this text field until the next edit resets
                        // delegate.
                        delegate = new EditorDelegate() {
                            public void setValue(Object value) {
                                String s = DataTypesUtil.stringValue(value, m_conn, Integer.MAX_VALUE);
                                textField.setText(s != null ? s : "");
                            }

                            public Object getCellEditorValue() {
                                return textField.getText();
                            }
                        };
                        // Pressing Enter fires the delegate's actionPerformed, which in
                        // DefaultCellEditor stops editing.
                        textField.addActionListener(delegate);

                        String text = textField.getText();
                        // Text with a line break or tab, e.g. "a\nb", turns off in-place editing
                        // for this cell.
                        if (text.contains("\n") || text.contains("\t") || text.contains("\r")) {
                            inPlaceEditing = false;
                        }
                        textField.setFont(table.getFont());
                        if (popupEditor != null) {
                            popupEditor.setFont(table.getFont());
                        }

                        cellEditorItem =
                                new RaptorTableEditorJPanel(this, textField, inPlaceEditing, popupEditor);
                    } else {
                        cellEditorItem = (JComponent)component;
                        // A column-supplied component is wrapped in the same panel so it gets the
                        // pop-up editor and the in-place flag too.
                        cellEditorItem = new RaptorTableEditorJPanel(this,cellEditorItem, inPlaceEditing, popupEditor);
                    }
                    component = cellEditorItem;
                }
                else {
                    // No connection: fall back to the default editor.
                    Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE,
                             MessageFormat.format(RSTableMessages.getString("ResultSetTableModel.14"), //$NON-NLS-1$
                                                  Connections.getDisplayName(model.getConnectionName())));
                }
            }
        }

        // Reached when no component was built, e.g. no ResultSetTable, no grid model or no
        // connection; the saved delegate is restored first so a text-field delegate from an
        // earlier edit is not reused.
        if (component == null) {
            delegate = defaultDelegate;
            component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        return component;
    }

    /**
     * Determine if in-place editing is allowed for this type of column.
     * @param valueType The column datatype constant
     * @return true if in-place editing is allowed
     */
    protected boolean isInPlaceEditingAllowed( int valueType ) {
        // For bfile, binary, long raw, struct, array, blob, opaque and sqlxml types, we disallow in-place editing.
        switch (valueType) {
        // Every code outside this list, including unknown ones, falls through to true.
        case OracleTypes.BFILE:
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.STRUCT:
        case Types.ARRAY:
        case Types.BLOB:
        case OracleTypes.OPAQUE:
        case Types.SQLXML:
            return false;

        default:
            break;
        }

        return true;
    }


    /**
     * Determine if this column is of a datatype that has a viewer and/or editor.
     * @param valueType The column datatype constant
     * @return true if the column has a custom viewer and/or editor
     */
    public static boolean hasExtendedEdit( int valueType ) {
        // For bfile, binary, long raw, long, varchar, date, timestamp, lob, opaque and sqlxml types, we provide extended editing.
        switch (valueType) {
        // Type codes appear as literals here rather than named constants; the set adds character
        // and temporal codes and leaves out struct and array.
        case -13:  // BFILE
        case -4:   // LONGVARBINARY
        case -3:   // VARBINARY
        case -2:   // BINARY
        case -1:   // LONGVARCHAR
        case 12:   // VARCHAR
        case 91:   // DATE
        case 93:   // TIMESTAMP
        case 2004: // BLOB
        case 2005: // CLOB
        case 2007: // OPAQUE
        case 2009: // SQLXML
            return true;

        default:
            // Ordinary type, use default renderer
            return false;
        }
    }

    /**
     * Get format for a given data type, or null when the connection is not Oracle
     * or no format is available.
     */
    protected Format getFormat(Connection conn, int columnType) {
        // Only Oracle connections get an NLS format; other connections, or an exception from
        // NLSUtils (logged as a warning), yield null, so getCellEditorValue skips parsing.
        if (Connections.getInstance().isOracle(conn)) {
            try {
                return NLSUtils.getFormat(conn, columnType);
            } catch (Exception e) {
              Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
        return null;
    }

    // Mouse events start editing only on a double click.
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Non-mouse events such as key presses always start editing; a mouse event needs a click
        // count of exactly 2, so triple clicks are refused too.
        if ((anEvent instanceof MouseEvent) &&
            (((MouseEvent)anEvent).getClickCount() != 2)) {
            return false;
        }
        return true;
    }


    // With a format, edited text that differs from the formatted original value is parsed back into a value.
    @Override
    public Object getCellEditorValue() {
        Object returnValue = null;

        // With a format the result is always valFrompopupEditor, possibly replaced by the parsed
        // text.
        if (format != null) {
            String formatstring = null;
            // The string comes from the EditorDelegate and was formatted using DataTypesUtil.stringValue.
            formatstring = (String)super.getCellEditorValue();
            if (formatstring != null) {
                try {
                    // Text is parsed only when it differs from the formatted original, so an
                    // untouched date keeps its original object; text the format cannot parse gives
                    // null and the raw string is returned instead.
                    if (ModelUtil.areDifferent(formatstring, format.format(valFrompopupEditor))) {
                        Object parsed = format.parseObject(formatstring, new ParsePosition(0));
                        valFrompopupEditor = parsed != null ? parsed : formatstring;
                    }
                } catch (Exception e) {
                  Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
            returnValue = valFrompopupEditor;
        } else {
            // Without a format, a value kept from the pop-up or the original comes first, then the
            // ICellEditor's value, then the delegate's text.
            if (valFrompopupEditor != null) {
                returnValue = valFrompopupEditor;
            } else if (valFrompopupEditor != null) {
                returnValue = valFrompopupEditor;
            } else {
                if (iCellEditor != null) {
                    returnValue = iCellEditor.getValue();
                } else {
                    returnValue = super.getCellEditorValue();
                }
            }
        }
        return returnValue;
    }

    public void setValue(Object value) {
        // Goes to whichever delegate the current edit installed: the text-field delegate or the
        // saved default.
        delegate.setValue(value);
    }

    /* If the cell content has a format like
     "SQLDEV:LINK{':'}12345:OPEN_TABLE:query 1:/tmp/query.sql:1:0" then
     a link is displayed instead of a string. When clicked, the link uses the drill link
     found in DrillLinkRegistry for the tokens and the connection name.
      */
    private Component getDrillComponent(Object value, JTable table) {
        final RichHintLabel link = new RichHintLabel();

        String stexcl = ":";
        String strval = value.toString();
        // A value that starts with "SQLDEV:" but not "SQLDEV:LINK" returns null.
        if (strval.startsWith("SQLDEV:LINK")) {
            if (strval.startsWith("SQLDEV:LINK{")) {
                // With braces the separator is the text between the first { and }; e.g.
                // "SQLDEV:LINK{;}a;b;c" uses ";" and leaves "a;b;c", and the plain form keeps ":"
                // and drops "SQLDEV:LINK:".
                stexcl = strval.substring(strval.indexOf("{") + 1, strval.indexOf("}"));
                strval = strval.substring(strval.indexOf("}") + 1);
            } else if (strval.startsWith("SQLDEV:LINK:")) {
                strval = strval.substring(strval.indexOf("LINK:") + 5);
            }
            // The separator is quoted, so a separator such as "|" or "." splits as a literal.
            final String[] tokens = strval.split(Pattern.quote(stexcl));
            // The second-to-last token is displayed, e.g. "b" for a;b;c. Fewer than two tokens
            // return null.
            if (tokens.length < 2) {
                return null;
            }
            String displayValue = tokens[tokens.length - 2];
            if (table instanceof ResultSetTable) {
                ResultSetTable jtable = (ResultSetTable)table;
                if (jtable.getGridModel() != null) {
                    ResultSetTableModel model = jtable.getGridModel();
                    try {
                        Connection conn =
                            Connections.getInstance().getConnection(model.getConnectionName(),
                                                                    false);
                        // A missing connection returns null, so the cell is edited normally
                        // instead.
                        if (conn == null) {
                            return null;
                        }
                        final String conName = Connections.getInstance().getConnectionName(conn);
                        // The link text and the name of the action registered below both use
                        // displayValue.
                        link.setHtmlText("<a href=\"http:" + displayValue + "\">" + displayValue +
                                         "</a>");
                        link.registerAction(displayValue, new AbstractAction() {
                                @Override
                                public void actionPerformed(ActionEvent aEvt) {
                                    try {
                                        // All tokens plus the connection name pick the drill link
                                        // from the registry; errors in the lookup or the drill are
                                        // logged, not thrown.
                                        IDrillLink re =
                                            DrillLinkRegistry.getInstance().getDrillLink(tokens,
                                                                                         conName);
                                        if (re != null) {
                                            re.performDrill();
                                        }
                                    } catch (Exception e) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                                    }
                                }
                            });

                        final HyperlinkEvent linkEvent =
                            new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null,
                                               displayValue);

                        // The ACTIVATED event is queued with invokeLater, so it fires on the event
                        // thread after this method has returned the label.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    link.fireHyperlinkUpdate(linkEvent);
                                }
                            });

                        return link;
                    } catch (Exception e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                    }
                }
            }
        }
        return null;
    }


    public void handlePopupEdit(final PopupCellEditor popup) {
        // An empty pop-up component ends here and leaves the cell edit as it was.
        final JComponent content = popup.getComponent();
        if (content == null) {
            return; // nothing to show
        }
        // The dialog title shows edit or view depending on whether the pop-up is editable.
        final JEWTDialog dialog =
            OnePageWizardDialogFactory.createJEWTDialog(content, popup.getDefaultComponent(),
                                                        popup.isEditable() ?
                                                        ControlsArb.getString("RESULTSET_EDIT_VALUE_TITLE") :
                                                        ControlsArb.getString("RESULTSET_VIEW_VALUE_TITLE"));

        String contextID = popup.getHelpTopicId();
        // A fixed help topic id is used when the pop-up supplies none or an empty one.
        if (!ModelUtil.hasLength(contextID))
            contextID = "f1_extendeddataedit_html";
        HelpSystem.getHelpSystem().registerTopic(content, contextID);
        dialog.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws
                PropertyVetoException {
                // Each close with closed=true runs validateValue; a non-null message is shown and
                // the veto keeps the dialog open.
                if ("closed".equals(evt.getPropertyName()) &&
                    Boolean.TRUE.equals(evt.getNewValue())) {
                    String error = popup.validateValue();
                    if (error != null) {
                        MessageDialog.error(content, error, RSTableMessages.getString("ResultSetTableCellEditor.0"), //$NON-NLS-1$
                                            popup.getHelpTopicId());
                        throw new PropertyVetoException(RSTableMessages.getString("ResultSetTableCellEditor.1"), //$NON-NLS-1$
                                                        evt);
                    }
                }
            }
        });
        dialog.setResizable(true);
        // Dialog size is remembered under a key built from the pop-up's class name.
        DialogSizeKeeper.attachToComponent(dialog,
                                           popup.getClass().getName() + ".dialogSize");
        // OK is enabled only when the pop-up is editable.
        dialog.setOKButtonEnabled(popup.isEditable());
        // Seeds the pop-up with getCellEditorValue, which depends on state set by
        // getTableCellEditorComponent.
        popup.setValue(getCellEditorValue());
        popup.setPopupDialog(dialog);
        popup.setBreakoutEditorListener(new BreakoutEditorListener() {
                public void save(Object val) {
                    // A breakout save applies only while cell editor listeners are registered; the
                    // value is stored and the update and commit are queued on the event thread.
                    if (savable()){
                      valFrompopupEditor = val;
                      SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setValue(valFrompopupEditor);
                                stopCellEditing();
                            }
                        });

                    }
                }

                public boolean savable() {
                    return getCellEditorListeners().length > 0;
                }
            });
        // OK stores the pop-up value, pushes it into the delegate and commits; otherwise the edit
        // is cancelled unless the pop-up broke out, which leaves it open for the listener above.
        if (WizardLauncher.runDialog(dialog)) {
            valFrompopupEditor = popup.getValue();
            setValue(valFrompopupEditor);
            stopCellEditing();
        } else {
          if (!popup.editorBrokeout()) {
              cancelCellEditing();
          }
        }
        popup.dismissPopupEditor();

        // Focus returns to the table and the reference is dropped, so a second call before the
        // next edit skips this step.
        if (table != null) {
            table.requestFocusInWindow();
            table = null;
        }
    }

}
