/*
 * Preferences page for the background parser: a whole-number threshold field and an IDE editor
 * pane for extra grammar rules. onEntry loads PARSER_THRESHOLD and ADDITIONAL_RULES from DBConfig,
 * falling back to an example grammar when no rules are stored. onExit saves the threshold, then
 * passes the rules text to BackgroundParser.amendParserInstances and stores the text only if that
 * call returns normally. An AssertionError from it is rethrown as a TraversalException, so
 * rejected text is not saved.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class ParserOptionsPanel extends DefaultTraversablePanel {

	JPanel topPanel = new JPanel(new GridBagLayout());
	private JLabel parserThresholdLabel = new JLabel(
			oracle.dbtools.raptor.Messages.getString("ParserOptionsPanel.parserThresholdLabel"));
	private WholeNumberField parseLimit = new WholeNumberField(6);
	private JLabel editorLabel = new JLabel(
			oracle.dbtools.raptor.Messages.getString("ParserOptionsPanel.editorLabel"));
	protected JEditorPane editor = null;

	public ParserOptionsPanel() {
		super();
		setHelpID("f1_parseroptions_html");
		// initEditor must run first, because jbInit wraps the editor in a scroll pane and a null
		// editor would leave the pane empty.
		initEditor();
		jbInit();
	}

	/**
	 * The example grammar is wrapped in a block comment and is shown only when no rules have been
	 * saved.
	 */
	private final String template ="/*\n"+
		    "sql_statement: MYCOMMAND ;\n"+
			"MYCOMMAND: 'THIS' 'IS' 'MY' 'COMMAND' ';'\n"+
			"         | 'THIS' 'IS' 'MY' 'COMMAND' identifier ';' ;\n"+
		"*/";

	@Override
	public void onEntry(TraversableContext traversableContext) {
		DBConfig config = DBConfig.getInstance(traversableContext);

		int threshold = config.getInt("PARSER_THRESHOLD");
		parseLimit.setValue(threshold);
		String text = config.getString("ADDITIONAL_RULES");
		if (text!=null){
			editor.setText(text);
		} else {
			editor.setText(template);
		}
	}

	@Override
	public void onExit(TraversableContext traversableContext) throws TraversalException {
		DBConfig config = DBConfig.getInstance(traversableContext);
		// The threshold is stored before the rules are checked, so it is kept even when the rules
		// text is rejected.
		config.putInt("PARSER_THRESHOLD", parseLimit.getValue());
		try{
			String amendment = editor.getText();
			// Throws AssertionError on text it cannot accept, which the catch below turns into a
			// TraversalException carrying the same message.
			BackgroundParser.amendParserInstances(amendment);
			config.putString("ADDITIONAL_RULES",amendment);
		} catch (AssertionError e){
			throw new TraversalException(e.getMessage());
		}

	}
	static Insets emptyInsets = new Insets(0, 0, 0, 0);
	static Insets defaultInsets = new Insets(0, 0, 5, 5);
	static Insets indentedInsets = new Insets(0, 18, 5, 0);
	static Insets indentedHeaderInsets = new Insets(0, 18, 7, 5);

	private NumberFormat numberFormatter;

	private void jbInit() {
		this.setLayout(new BorderLayout());

		numberFormatter = NumberFormat.getNumberInstance();
		numberFormatter.setMinimumFractionDigits(0);
		numberFormatter.setMaximumFractionDigits(0);

		topPanel.add(
				parserThresholdLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						defaultInsets, 5, 0));

		topPanel.add(
				parseLimit,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						defaultInsets, 5, 0));
		topPanel.add(
				editorLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						defaultInsets, 5, 0));

		// The label and field grid is pinned to the top left, while the editor's scroll pane takes
		// the center and all remaining space, with a minimum size of 460 by 300.
		JPanel main = new JPanel(new BorderLayout());
		main.add(topPanel, BorderLayout.WEST);
		add(main, BorderLayout.PAGE_START);
		JScrollPane scrollPane = new JScrollPane(editor);
		scrollPane.setMinimumSize(new Dimension(460, 300));
		add(scrollPane, BorderLayout.CENTER);

	}
    public void initEditor()
    {
        // The editor comes from the IDE's editor factory rather than a plain JEditorPane.
        editor = EditorFactory.createIdeEditorPane();
    }

}
