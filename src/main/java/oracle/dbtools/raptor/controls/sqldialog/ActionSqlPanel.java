/*
 * Shows a read-only editor with the statement an action will run, rebuilt from the prompt panel's
 * current values whenever the panel is shown, gains focus, or its text is asked for. update() runs
 * the action's SQL through ActionSql. processSql replaces #name# dictionary variables and #index#
 * prompt values and records the binds. manualSubstitute then makes a second dictionary pass over
 * the result. An action without SQL but with a script shows the script inside a message template
 * instead. getSQL and getScriptSQL call update first, so their text always matches the current
 * prompts.
 */
package oracle.dbtools.raptor.controls.sqldialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.util.ModelUtil;

/**
 * Panel to hold
 * generated SQL and re-direct to SQLPromptPanel
 */
public class ActionSqlPanel extends JPanel {
    /**
     * Created once by init and reused; its text is replaced on each update.
     */
    private BasicEditorPane _sql;
    //reference to code page of prompts to pull input values from
    private SQLPromptPanel _sqlPanel;
    /**
     * Binds from the most recent update that had SQL; stays null until then, and a script-only
     * update leaves it unchanged.
     */
    private Map<String, Object> _binds;

    public ActionSqlPanel(SQLPromptPanel sqlPanel) {
        super(new BorderLayout());
        // Must be assigned before init, which reads the panel's action to pick the document type.
        _sqlPanel = sqlPanel;
        init();
    }

    private void init() {
        // init is also called from every update, so this guard keeps the editor, scroll pane and
        // listeners from being created twice.
        if(_sql == null) {
            _sql = EditorFactory.createIdeEditorPane();
            _sql.setPreferredSize(new Dimension(300, 200));
            _sql.setText("");
            // The document name's extension follows the content: plsql when the action has SQL,
            // otherwise the action's script language.
            if(ModelUtil.hasLength(_sqlPanel.getAction().getSql())) {
                _sql.setDocument(new BasicDocument("foo.plsql"));
            } else {
                _sql.setDocument(new BasicDocument("foo." + _sqlPanel.getAction().getScriptLanguage()));
            }
            _sql.setEditable(false);
            JScrollPane sp = new JScrollPane(_sql, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            sp.setPreferredSize(_sql.getPreferredSize());
            sp.setSize(sp.getPreferredSize());
            this.add(sp, BorderLayout.CENTER);
            this.addComponentListener(new ComponentListener() {
                @Override
                public void componentResized(ComponentEvent componentEvent) {
                }

                @Override
                public void componentMoved(ComponentEvent componentEvent) {
                }

                @Override
                public void componentShown(ComponentEvent componentEvent) {
                    // Refreshes the text each time the panel becomes visible.
                    update();
                }

                @Override
                public void componentHidden(ComponentEvent componentEvent) {
                }
            });
            this.addFocusListener(_focus);
        }
    }

    public void update() {
        init();
        // Null or empty SQL falls through to the script branch; with neither SQL nor script the
        // editor keeps its previous text.
        if((_sqlPanel.getAction().getSql() != null) && !_sqlPanel.getAction().getSql().equals("")) {
            ActionSql actionSql = new ActionSql(_sqlPanel.getAction().getSql(), _sqlPanel.getDictionary());
            // substitute any  #var# and #index#
            actionSql.processSql(_sqlPanel.getTextValues(), _sqlPanel.getValues());
            _binds = actionSql.getBinds();
            // substitute in any value for # e.g. #name# with value of name
            String sql = ActionSql.manualSubstitute(actionSql.getSql(), _sqlPanel.getDictionary());
            _sql.setPreferredSize(new Dimension(50, 50));

            _sql.setEditable(true);
            _sql.setText(sql);
            _sql.setEditable(false);
        } else if(_sqlPanel.getAction().getScript() != null) {
            _sql.setEditable(true);
            // The script is inserted into the resource template rather than shown bare.
            String text = ControlsArb.format("ActionSqlPanel_ScriptTemplate",_sqlPanel.getAction().getScript());
            _sql.setText(text);
            _sql.setEditable(false);
        }
    }

    public String getSQL() {
        // Refreshes first, then flattens the text so it can run as one statement.
        update();
        return getSQLNoNewlines();
    }

    public String getScriptSQL() {
        update();
        // Unlike getSQL, keeps the script's newlines as they are.
        return _sql.getText();
    }

    // removes newlines in sql to make it a single statement; SQL with a "--" line comment keeps
    // them, as the comment would otherwise swallow the rest of the statement
    String getSQLNoNewlines() {
        String sql = _sql.getText();
        // CRLF is listed first so it turns into a single space; for example "select 1\r\nfrom
        // dual" becomes "select 1 from dual".
        Matcher matcher = Pattern.compile("(\r\n|\r|\n|\n\r)").matcher(sql);
        if(!sql.contains("--") && matcher.find()) {
            sql = matcher.replaceAll(" ");
        }
        return sql;
    }

    public Map<String, Object> getBinds() {
        return _binds;
    }

    public Map<String,Object> getDictionary() {
        return _sqlPanel.getDictionary();
    }

    public SQLPromptPanel getPromptPanel () {
        return _sqlPanel;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor's call to init adds it.
     */
    private FocusListener _focus = new FocusListener() {
        @Override
        public void focusGained(FocusEvent focusEvent) {
            update();
        }

        @Override
        public void focusLost(FocusEvent focusEvent) {

        }
    };
}
