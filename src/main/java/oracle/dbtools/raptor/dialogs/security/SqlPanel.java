/*
 * Builds a panel with a label above an editable IDE editor pane for SQL text, wrapped in a scroll
 * pane that always shows both scrollbars. Dialogs read and overwrite the editor directly through
 * the public _sql field. They also rely on its parent chain, first the viewport and then the
 * scroll pane, to refresh the view.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.help.HelpSystem;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class SqlPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    public BasicEditorPane _sql;

    public SqlPanel() {
        super();
        // Registers the F1 help topic on this panel.
        HelpSystem.getHelpSystem().registerTopic((JComponent)this, "f1_userdialogsql_html");
        this.setLayout(new GridBagLayout());
        JLabel textLabel = new JLabel();
        textLabel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        textLabel.setText(SecurityArb.getString("SQL_LABEL"));
        this.add((Component)textLabel, 
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                                        new Insets(10, 10, 5, 0), 0, 0));
        _sql = EditorFactory.createIdeEditorPane();
        _sql.setName("sqlPanel");
        _sql.setPreferredSize(new Dimension(300, 200));
        _sql.setText("");
        // The document is swapped in after setText(""), so the text shown comes from this new
        // document, not from the earlier call.
        _sql.setDocument(new BasicDocument("foo.plsql"));
        _sql.installPlugin(new LineHighlightPlugin());
        _sql.setEditable(true);
        //Scrollpane
        JScrollPane sqlPane = new JScrollPane(_sql, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
                                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // The scroll pane takes the editor's 300x200 preferred size, so the first layout matches
        // the editor.
        sqlPane.setPreferredSize(_sql.getPreferredSize());
        sqlPane.setSize(sqlPane.getPreferredSize());
        
        // Row 1 has weights of 1.0 and BOTH fill, so the editor takes all extra space when the
        // dialog grows while the label row keeps its natural height.
        this.add(sqlPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
                                                 GridBagConstraints.NORTHWEST, 
                                                 GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 
                                                 0, 0));
    }


}
