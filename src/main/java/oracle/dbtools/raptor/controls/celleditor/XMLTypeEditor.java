/*
 * Builds a read-only cell component for XMLType values. It shows a text field with the SQL type
 * name in brackets followed by the value's hash code, and next to it an edit button. The button
 * opens a dialog with a read-only editor pane holding the value's full string form, with line
 * highlighting and a line-number gutter. A null value or any exception while building the
 * component gives null. getText and getValue always return null.
 */
package oracle.dbtools.raptor.controls.celleditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.Document;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;
import oracle.javatools.icons.OracleIcons;

public class XMLTypeEditor implements ICellEditor
{

    public Component getComponent( final JTable table, final Object value, final int row, final int column )
    {
        JPanel panel = new JPanel( new BorderLayout() );

        // Null cell values get no component at all.
        if ( value == null )
        {
            return null;
        }
        String dispValue = "";
        if ( DataTypesUtil.isXMLType( value ) )
        {
            // The field shows a short marker rather than the XML itself; for example, a value
            // hashing to 42 shows the type name in brackets followed by 42.
            dispValue = "[" + DataTypesUtil.getXMLSQLTypeName() + "]" + value.hashCode();
        }
        try
        {
            JTextField fld = new JTextField();
            fld.setEditable( false );
            Document doc = fld.getDocument();
            if ( doc != null )
            {
                // Lets line breaks in the text stay instead of being filtered out.
                doc.putProperty( "filterNewlines", Boolean.FALSE );
                if ( dispValue != null )
                {
                    fld.setText( dispValue );
                }
                else
                {
                    fld.setText( DataTypesUtil.stringValue( value, null ) );
                }
            }
            // The tooltip repeats the field text, so a marker that does not fit can still be read.
            fld.setToolTipText( fld.getText() );
            panel.add( fld, BorderLayout.CENTER );

            final JButton btn = new SquareIconButton( OracleIcons.getIcon( "edit.png" ) );
            btn.setMargin( new Insets( 2, 2, 2, 2 ) );
            panel.add( btn, BorderLayout.EAST );
            btn.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // The full text is converted only when the button is pressed, not when the
                    // cell component is built.
                    BasicEditorPane editorPane = EditorFactory.createIdeEditorPane();                    
                    editorPane.setDocument( new BasicDocument("foo.xml") );
                    editorPane.setText( DataTypesUtil.stringValue( value, null ) );
                    editorPane.installPlugin( new LineHighlightPlugin() );
                    editorPane.setEditable( false );
                    // The gutter is used as the scroll pane's row header, so the line numbers
                    // scroll with the text.
                    LineGutterPlugin guttier = new LineGutterPlugin();
                    editorPane.installPlugin( guttier );
                    JScrollPane detailScroll = new JScrollPane( editorPane,
                                                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

                    detailScroll.setRowHeaderView( guttier );
                    JPanel pnl = new JPanel( new BorderLayout() );
                    pnl.add( detailScroll, BorderLayout.CENTER );
                    pnl.setPreferredSize( new Dimension( 200, 200 ) );
                    UIUtils.showPanelAsDialog( pnl, Messages.getString( "XMLTypeEditor.0" ), null , 16);
                    // Returns focus to the table once the dialog closes, so keyboard navigation
                    // continues in the grid.
                    table.requestFocusInWindow();
                }
            } );

            return panel;
        }
        catch ( Exception ex )
        {
            return null;
        }
    }

    public String getText( javax.swing.JTable table, Object value, int row, int column )
    {
        return null;
    }

    public Object getValue()
    {
        return null;
    }

}
