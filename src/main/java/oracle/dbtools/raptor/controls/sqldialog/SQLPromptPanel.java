/*
 * Builds a two-column form with one input component per prompt of an ObjectAction. Defaults are
 * filled from static text or from SQL run on the named connection. Dependent prompts reload when a
 * field loses focus or a combo or check box selection changes. Components are kept in _textValues
 * in prompt order, so index i there matches index i in the action's prompts and defaults.
 * Construction runs init, which adds the rows, fills defaults through evalDefaults, then locks
 * read-only prompts. Every SQL evaluation goes through one shared ActionSql that getActionSql
 * clears each time.
 */
package oracle.dbtools.raptor.controls.sqldialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.RadioGroupPanel;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.validators.IValidator;
import oracle.dbtools.raptor.controls.validators.ValidatableObject;
import oracle.dbtools.raptor.controls.validators.ValidatorRegistry;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class SQLPromptPanel extends JPanel implements LayoutControl {
    private static final String CHECK_PROMPT = "check";
    private static final String RADIO_PROMPT = "radio";
    private static final String CONFIRM_PROMPT = "confirm";
    private static  final String SELECT_VALUE="SELECT";
	private static final String STATIC_VALUE="STATIC:";
	private static final String LIST_CONNECTIONS="LISTCONNECTIONS";
	private static final String CHECKBOX_VALUE="CHECKBOX_VALUE";
	/**
	 * Dictionary used for STATIC: substitution and as SQL context. setDictionary replaces it for
	 * later evaluations only.
	 */
	private Map<String, Object> _dict=new HashMap<String, Object>();
	/**
	 * One component per prompt, in prompt order. Confirm prompts hold an empty JLabel so the
	 * positions stay aligned. The owner and name rows are not in this list.
	 */
	private ArrayList<JComponent> _textValues=new ArrayList<JComponent>();
	private ObjectAction _action;
	private String _conn;
	/**
	 * Next free grid row. addRow advances it, and so do the confirm and implicit labels.
	 */
	private int row=0;
	private ActionSql _actionSql;

	public SQLPromptPanel(ObjectAction action, String conn, Map<String, Object> dict) {
		super(new GridBagLayout(), true);
		_action = action;
		_conn = conn;
		_dict=dict;
		init();
	}

	public java.util.List<String> getValues() {
		java.util.List<String> textVals = new ArrayList<String>();
        String txt = "";
        int i=0;
		for (JComponent button : _textValues) {
            // Starts as null, so a component of no listed kind, such as a confirm prompt's label,
            // yields null in the list.
            txt=null;
            if (button == null){
                txt = "";
            } else if(button instanceof JTextComponent){
                txt=((JTextComponent)button).getText();
            }else if(button instanceof RadioGroupPanel){
                txt=((RadioGroupPanel)button).getSelectedValue();
            } else if(button instanceof JComboBox){
                // Static and connection combos hold AbstractAction entries whose org_val is the
                // raw value. SQL-backed combos yield their item's toString.
                Object vals=((JComboBox)button).getSelectedItem();
                if(vals!=null){
					if(vals instanceof AbstractAction){
						txt=(String)(((AbstractAction)vals).getValue("org_val"));
					} else {
						txt = vals.toString();
					}
                }else{
                    txt="";
                }
            } else if(button instanceof JCheckBox){
                JCheckBox box=(JCheckBox)button;
				// The stored value is returned only when the box is ticked, else an empty string; the
				// box text is used only when it is ticked and the stored value is empty.
				txt = box.isSelected() ? (String)box.getClientProperty(CHECKBOX_VALUE) : "";
                // A stored value beginning with STATIC: loses that prefix; for example, STATIC:Y
                // gives Y.
                if(txt.indexOf(STATIC_VALUE)==0){
					txt=txt.substring(STATIC_VALUE.length());
                }
				if (box.isSelected() && (txt == null || txt.length() == 0)) {
					txt = box.getText();
				}
            } else if(button instanceof JScrollPane){
            	// The first child of the scroll pane is its viewport, whose view is the editor
            	// built for a codearea prompt.
            	JViewport port = (JViewport)((JScrollPane)button).getComponent(0);
            	if (port.getComponent(0) instanceof BasicEditorPane) {
            		BasicEditorPane bep = (BasicEditorPane)port.getComponent(0);
            		txt = bep.getText();
            	}
            }
			textVals.add(i,txt);
			i++;
		}
		return textVals;
	}
    
    /**
     * Returns the first prompt whose label matches, ignoring case, or -1 with no match or a null
     * label.
     */
    public int getPromptIndex(String prompt){
        int indx=-1;
        for (ObjectActionPrompt p : (List<ObjectActionPrompt>) (List) _action.getPrompts()) {
            String label = p.getPrompt();
            indx=indx+1;
            if(prompt != null)
            {
                if(prompt.equalsIgnoreCase(label))
                {
                    return indx;
                }
            }
        }
        return -1;
    }
    /**
     * Creates the shared ActionSql on first use and clears it on every call. Callers must set the
     * SQL and dictionary again each time.
     */
    private ActionSql getActionSql(){
    	if (_actionSql == null){
    		_actionSql = new ActionSql();
    	}
    	_actionSql.clear();
    	return _actionSql;
    }
	/**
	 * For each prompt with a non-null default, computes a value and puts it into the matching
	 * component. Check boxes and labels are left unchanged. Because getValues is read again on
	 * each pass, the default SQL of a later prompt sees values already filled for earlier prompts.
	 */
	public void evalDefaults() {
		ActionSql actionSql = getActionSql();
        actionSql.setDict(_dict);
		for (int i = 0; i < _action.getPrompts().size(); i++) {
			String v = _action.getDefaults().get(i);
            if(v != null)
            {
                String result=null;
				// The prefix test ignores case, and the cut uses STATIC_VALUE's length, which
				// equals that of static:. For example, STATIC:#OBJECT_NAME# passes #OBJECT_NAME#
				// to manualSubstitute.
				if(v.toLowerCase().indexOf("static:")==0){
					result=ActionSql.manualSubstitute(v.substring(STATIC_VALUE.length()),_dict);
				} else if (ModelUtil.hasLength(v)) {
					actionSql.setSql(v);
					// Binds are resolved from the components and their current string values.
					actionSql.processSql(getTextValues(), getValues());
                    result=DBUtil.getInstance(_conn).executeReturnOneCol(actionSql.getSql(), actionSql.getBinds());
				} else {
					result = "";
				}
      
				// Relies on _textValues being aligned with the prompt list.
				JComponent prompter = _textValues.get(i);
				if (prompter instanceof RadioGroupPanel) {
					((RadioGroupPanel)prompter).setSelectedValue(result);
				} else if (prompter instanceof JTextField) {
					((JTextField) prompter).setText(result);
				} else if(prompter instanceof JComboBox){
					((JComboBox)prompter).setSelectedItem(result);
				} else if (prompter instanceof JScrollPane){
					JViewport port = (JViewport)((JScrollPane)prompter).getComponent(0);
					BasicEditorPane bep = (BasicEditorPane)port.getComponent(0);
					bep.setText(result);
				}
			}
		}
	}

	public void init() {
        // The owner and name rows are shown only when both entries are present. They are read-only
        // and are not part of the returned values.
        if(_dict.get("OBJECT_OWNER")!=null && _dict.get("OBJECT_NAME")!=null){
            javax.swing.JTextField owner=new JTextField();
            owner.setText(_dict.get("OBJECT_OWNER").toString());
            owner.setEditable(false);
            javax.swing.JTextField name=new JTextField();
            name.setText(_dict.get("OBJECT_NAME").toString());
            name.setEditable(false);
            this.addRow(new JLabel(ControlsArb.getString("LABEL_OWNER")),owner);
            this.addRow(new JLabel(ControlsArb.getString("LABEL_NAME")),name);
        }

		boolean hasPrompts = true; // Whether to add the trailing spring.
		// Without prompts, only a confirmation label is shown, and none for JOBS actions. No
		// components are created, so getValues returns an empty list.
		if(_action.getPrompts() == null || _action.getPrompts().size()==0){
            //Implicit action default labels
            if (!_action.getType().equalsIgnoreCase("JOBS")){  
	            JComponent jc=new JLabel("Confirm Action " + UIUtils.stripElipses(_action.getTitle()));
				this.add(jc,new GridBagConstraints(0,row,2,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GBC.Inset.FIRST_LINE_START_COMP.inset(),0,0));
				row++;
            }
		} else {

		for (ObjectActionPrompt p : (List<ObjectActionPrompt>) (List) _action.getPrompts()) {
			String type = p.getType();
			String label = p.getPrompt();
			
			// Substitution runs only when the first # is past position 0. For example, Drop
			// #OBJECT_NAME# is substituted, but #X# is left as written.
			if(label.indexOf("#")>0)
			{
				_actionSql = getActionSql();
				_actionSql.setDict(_dict);
				label=ActionSql.manualSubstitute(label, _dict);
				
			}
			JComponent comp = null;
			if (type.equalsIgnoreCase(CONFIRM_PROMPT)) {
				// A lone confirm prompt is centred. When the dictionary also lacks both the owner
				// and the name, no trailing spring is added.
				if(_action.getPrompts().size() == 1){		
					Map dict = getDictionary();
					if (dict.get("OBJECT_OWNER") == null &&
                            dict.get("OBJECT_NAME") == null)
                    {
						hasPrompts = false;
					}
					this.add(new JLabel(label), GBC.gbc(0,
							row, 2, 1,
							GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.NONE,
							GBC.Spring.NONE, GBC.Anchor.CENTER));
				} else {
				this.add(new JLabel(label),GBC.gbc(0, row, 2, 1, (row == 0) ? GBC.Inset.FIRST_LINE_START_COMP : GBC.Inset.LINE_START_COMP));
				}
				row++;
				// Placeholder keeps _textValues aligned with the prompts. No row is added for it.
				comp = new JLabel("");
			} else {
				String v = p.getValue();
				if (type.equalsIgnoreCase(RADIO_PROMPT)) {
                    // The prefix test here is case-sensitive. For example, STATIC:YES:NO gives
                    // buttons YES and NO, each used as both label and value.
                    if (v.indexOf(STATIC_VALUE)==0){
                        v=v.substring(STATIC_VALUE.length());
                    }
					String values[] = v.split(":");
					comp = new RadioGroupPanel(values, values);
				}else if (type.equalsIgnoreCase("codearea")) {
					// No spring, because addRow lets the scroll pane take the vertical space.
					hasPrompts = false;
			        BasicEditorPane tp = EditorFactory.createIdeEditorPane();
			        tp.setText("");
			        tp.setDocument(new BasicDocument("foo.plsql"));
			        tp.installPlugin(new LineHighlightPlugin());
			        tp.setEditable(true);
			        JScrollPane scrollPane = new JScrollPane(tp,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			        scrollPane.setPreferredSize(tp.getPreferredSize());
			        scrollPane.setSize(scrollPane.getPreferredSize());
			        comp = scrollPane;
			    }
				else if (type.equalsIgnoreCase(CHECK_PROMPT)) {
					comp = new JCheckBox();
					String v1 = p.getDefault();
                    // Ticked when the value equals the default, or when the default is STATIC:
                    // followed by the value. For example, value Y with default STATIC:Y starts
                    // ticked.
                    if (v.equals(v1) || v1.indexOf(STATIC_VALUE)==0 && v.equals(v1.substring(STATIC_VALUE.length()))){
						((JCheckBox)comp).setSelected(true);
					}
                    ((JCheckBox)comp).putClientProperty(CHECKBOX_VALUE,v);
					((JCheckBox)comp).addItemListener(_comboListener);
				}else if (v.toUpperCase().indexOf(STATIC_VALUE)==0) {
					v = v.substring(STATIC_VALUE.length());
					String[] values = v.split(":");
					AbstractAction[] vals = null;
					if (values != null && values.length > 0) {
						vals = new AbstractAction[values.length];
						for (int iv = 0; iv < values.length; iv++) {
							final String x = values[iv];
							vals[iv] = new AbstractAction() {
								@Override
								public void actionPerformed(ActionEvent e) {
								}

								@Override
								public String toString() {
									return x;
								}
							};
							vals[iv].putValue("org_val", values[iv]);
						}
					}
					comp = new JComboBox(vals);
					((JComboBox)comp).addItemListener(_comboListener);
				} else if (v.toUpperCase().indexOf(SELECT_VALUE)==0) {
                    ActionSql actionSql = getActionSql();
                    actionSql.setSql(v);
                    actionSql.setDict(_dict);
                    // evalDefaults has not run yet, so binds use the components built so far and
                    // the raw default strings.
                    actionSql.processSql(getTextValues(), _action.getDefaults());
					comp = new JComboBox(new SQLComboxModel(_conn,actionSql.getSql(),actionSql.getBinds(),null));
					((JComboBox)comp).addItemListener(_comboListener);
				} else if (v.toUpperCase().indexOf(LIST_CONNECTIONS)==0) {
					// Only connections that Connections reports as Oracle are listed, by display
					// name. No item listener is added, and focus changes on combos are ignored, so
					// choosing here reloads nothing.
					String values[] = Connections.getInstance()
							.getConnNames();
					ArrayList oracleConn = new ArrayList();
					for(int iv=0;iv<values.length;iv++){
						if(Connections.getInstance().isOracle(values[iv])){
							oracleConn.add(Connections.getConnectionName(values[iv]));
						}
					}
					values=(String[])oracleConn.toArray(new String[oracleConn.size()]);
					AbstractAction[] vals = null;
					if (values != null && values.length > 0) {
						vals = new AbstractAction[values.length];
						for (int iv = 0; iv < values.length; iv++) {
							final String x = values[iv];
							vals[iv] = new AbstractAction() {
								@Override
								public void actionPerformed(ActionEvent e) {
								}

								@Override
								public String toString() {
									return x;
								}
							};
							vals[iv].putValue("org_val", values[iv]);
						}
					}
					comp = new JComboBox(vals);
				} else{
					comp = new JTextField(25);
	              // The validator is looked up by the prompt's validator name and checked on every
	              // insert.
	              IValidator validator=ValidatorRegistry.getValidator(p.getValidator());
	              ((JTextField)comp).setDocument(new ValidatedDocument(validator, p));
	            } 

			}

			// The component joins _textValues before its row is added, so it sits at the same
			// index as its prompt.
			comp.addFocusListener(_focusListener);
			_textValues.add(comp);

			if (!type.equalsIgnoreCase(CONFIRM_PROMPT)) {
				addRow(new JLabel(label), comp);
			}
		}
		}

		// Defaults are filled before read-only prompts are locked.
		evalDefaults();
        toggleReadOnlyPrompts(false);

		if (hasPrompts) {
			GBC.addSpring(this, row, 2);
		}

		setSize(getPreferredSize());
	}
    /**
     * Label in column 0 and value in column 1, with first-row insets when row is 0. A scroll pane
     * fills both ways and takes the vertical weight.
     */
    private void addRow(Component label,Component value){
        GridBagConstraints labelGbc = GBC.gbc(0, row, 1, 1, 
				(row == 0) ? GBC.Inset.FIRST_LINE_START_COMP : GBC.Inset.LINE_START_COMP);
        GridBagConstraints valueGbc = GBC.gbc(1, row, 1, 1, (row == 0) ? GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP : GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X);
		if (label instanceof JLabel) {
			label.setFocusable(false);
			((JLabel)label).setLabelFor(value);
		}
        if(value instanceof JScrollPane){
            valueGbc.fill = GridBagConstraints.BOTH;
            valueGbc.weighty=1.0;
        }
        this.add(label, labelGbc);
        this. add(value, valueGbc);
        row = row + 1;

    }
    private FocusListener _focusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
            // Combos are skipped because the item listener already reloads them on selection.
            if(!(e.getSource() instanceof JComboBox))
           {
		    	processReloadablePrompts((JComponent)e.getSource());
           }

		}
	};
	private ItemListener _comboListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED events reload. Unticking a check box or the deselect half of a combo
			// change does nothing.
			if (e.getStateChange() == ItemEvent.SELECTED) {
               processReloadablePrompts((JComponent)e.getSource());
			}
		}
	};
	class ValidatedDocument extends PlainDocument {
        private IValidator _validator;
	    private ObjectActionPrompt _p;
        ValidatedDocument(IValidator validator, ObjectActionPrompt p) {
            _validator=validator;
	        _p = p;
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            ValidatableObject vo=new ValidatableObject();
		    // Validates the trimmed current text plus the inserted text; for example, 12 plus 3
		    // validates 123. When a prompt labelled Data Type exists, its current value is passed
		    // as well.
		    String curValue = getContent().getString(0,getContent().length()).trim();
            vo.putValue("value",  curValue + str);
	        if (_p != null) {
	        	vo.putValue("datatype",_p.getDataType());
	        	vo.putValue("typeAttrib",_p.getTypeAttribute());
	        }
	        // check dialog for get value from data type prompt
	        int idx = getPromptIndex("Data Type");
	        if(idx>=0){
	            vo.putValue("selected_data_type", getValues().get(idx));
	        }
            // A rejected insert is silently dropped, and the document stays unchanged.
            if (getContent().length() > 0 && _validator != null && !_validator.isValid(_conn, vo))
            {
                return;
            }
            super.insertString(offs, str, a);
            	
        }
    }
	public void update(){
	}
	public void processReloadablePrompts(JComponent source){
		int indx_column=-1;
        // Read-only prompts are unlocked while dependent values are rewritten, then locked again
        // at the end.
        toggleReadOnlyPrompts(true);
        //
        //--Find the index of the source component
        //
        for(int i=0;i<_textValues.size();i++){
            // No break, so the last matching index is kept. When the source is not found, the
            // index stays -1.
            if(source.equals(_textValues.get(i)))
            {
                indx_column=i;
            }
        }
        int j=0;
        for (ObjectActionPrompt p : (List<ObjectActionPrompt>) (List) _action.getPrompts()) {
            if (p.getValue()
                 .toUpperCase()
                 .trim()
                 .indexOf(SELECT_VALUE) == 0 && p.isReloadable()){                
                  // Matches only when the source index appears past position 0 of the reload text.
                  // For example, source 2 matches reload ,2 but not reload 2.
                  if (p.getReload().indexOf(indx_column+"")>0)
                  {    
                	  ActionSql actionSql = getActionSql();
                      actionSql.setDict(_dict);
                      actionSql.setSql(p.getValue());
                      actionSql.processSql(getTextValues(), getValues());
                      ((JComboBox)_textValues.get(j)).setModel(new SQLComboxModel(_conn,actionSql.getSql(),actionSql.getBinds(),null));
                  }
                }
            j=j+1;
        }
        
        j=0;
        for (ObjectActionPrompt p : (List<ObjectActionPrompt>) (List) _action.getPrompts()) {
            // j is raised first, so j-1 is this prompt's index in _textValues.
            j=j+1;
            if (p.getDefault()
                 .toUpperCase()
                 .trim()
                 .indexOf(SELECT_VALUE) == 0 && p.isReloadable()){
                  if (p.getReload().indexOf(indx_column+"")>0)
                  {
					  ActionSql actionSql = getActionSql();
                    actionSql.setDict(_dict);
                    actionSql.setSql(p.getDefault());
					actionSql.processSql(getTextValues(), getValues());
                      // The default SQL is rerun and its result placed into the component, the
                      // same way evalDefaults does it.
                      String result=DBUtil.getInstance(_conn).executeReturnOneCol(actionSql.getSql(), actionSql.getBinds());
                    if (_textValues.get((j>0?j-1:j)) instanceof RadioGroupPanel) {
                        ((RadioGroupPanel)_textValues.get((j>0?j-1:j))).setSelectedValue(result);
                    } else if(_textValues.get((j>0?j-1:j)) instanceof JTextField) {
                        ((JTextField)_textValues.get((j>0?j-1:j))).setText(result);
                    } else if(_textValues.get((j>0?j-1:j)) instanceof JComboBox) {
                        ((JComboBox)_textValues.get((j>0?j-1:j))).setSelectedItem(result);
                    } else if(_textValues.get((j>0?j-1:j)) instanceof JScrollPane) {
                        JViewport v = (JViewport) ((JScrollPane) (_textValues.get((j>0?j-1:j)))).getComponent(0);
                        BasicEditorPane bep = (BasicEditorPane) v.getComponent(0);
                        bep.setText(result);
                    }
                  }
                }
        }
            toggleReadOnlyPrompts(false);
	}
    /**
     * Affects only prompts marked read-only. It passes true during reloads and false afterwards
     * and at the end of init. Check boxes are not changed.
     */
    private void toggleReadOnlyPrompts(boolean state){
        //-- Changing the prompts based on their read only and select value attributes and defaults 
        for(int y=0;y<_action.getPrompts().size();y++){
            if(_action.getPrompts().get(y).isReadOnly()){
            if(_textValues.get(y) instanceof RadioGroupPanel)
            {
                ((RadioGroupPanel)_textValues.get(y)).setEnabled(state);
            }else if(_textValues.get(y) instanceof JTextField) {
                ((JTextField)_textValues.get(y)).setEditable(state);
            } else if(_textValues.get(y) instanceof JComboBox) {
                ((JComboBox)_textValues.get(y)).setEditable(state);
            } else if(_textValues.get(y) instanceof JScrollPane) {
                JViewport v = (JViewport) ((JScrollPane) (_textValues.get(y))).getComponent(0);
                ((BasicEditorPane) v.getComponent(0)).setEditable(state);
            }
            }
        }
    }
    /**
     * Returns the live list, so callers see and affect the panel's own components.
     */
    public ArrayList<JComponent> getTextValues() {
		return _textValues;
	}
    public Map<String, Object> getDictionary(){
        return _dict;
    }
    public ObjectAction getAction(){
        return _action;
    }
    public void setDictionary(Map<String, Object> dict){
        _dict=dict;
    }
}
