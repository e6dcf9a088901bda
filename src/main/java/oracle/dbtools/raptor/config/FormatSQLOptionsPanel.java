/*
 * A Swing preferences page that edits the SQL formatter's options, which are held in the options
 * map of the CustomFormat singleton. onEntry reloads that map from an XML file in the IDE system
 * directory, turns enum values into localized labels and fills the controls. Combo-box and
 * indent-field listeners write changes into the map at once, and onExit writes the remaining
 * controls and saves the file. An embedded editor shows sample SQL: in preview mode it reformats
 * on option changes, paste or Enter. In detect mode, paste or Enter parses the pasted code and
 * refreshes the controls from the map.
 */
package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.app.Format;
import oracle.dbtools.app.Format.Breaks;
import oracle.dbtools.app.Format.BreaksX2;
import oracle.dbtools.app.Format.Case;
import oracle.dbtools.app.Format.FlowControl;
import oracle.dbtools.app.Format.InlineComments;
import oracle.dbtools.app.Format.Space;
import oracle.dbtools.app.FormattingPreferences;
import oracle.dbtools.app.Persist2XML;
import oracle.dbtools.format.FormatCommand;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.net.URLFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

public class FormatSQLOptionsPanel extends DefaultTraversablePanel
  implements ActionListener
{
    //
    // first Panels
    JPanel aggregateFormatPanel = new JPanel(new GridBagLayout());
    /**
     * Holds only the auto-format checkbox, whose state is kept in DBConfig under
     * AUTO_READONLY_FORMAT rather than in the formatter options map.
     */
    JPanel autoReadonlyPanel = new JPanel(new GridBagLayout());
    private JCheckBox autoFormatReadonly = new JCheckBox();  
    //
    // First Panel inside aggregateFormatPanel: case Panel
    JPanel tabIdPanel = new JPanel(new GridBagLayout());
    private JLabel label_tab=new JLabel(Messages.getString("FormatSQLOptionsPanel.indentSpaces") + ":");
    /**
     * Edits the identSpaces option, which is written to the map on every key release; saveOptions
     * also copies it to both the editor's indent-size and tab-size.
     */
    private WholeNumberField tabSize = new WholeNumberField(1);   

    private JLabel label_idcase =
      new JLabel(Messages.getString("FormatSQLOptionsPanel.idCase") + ":");
    /**
     * Its model is rebuilt from caseConversion on each onEntry, and its action listener writes
     * idCase into the options map as soon as the selection changes.
     */
    private JComboBox id_case = new JComboBox();

    private JLabel label_kwcase =
      new JLabel(Messages.getString("FormatSQLOptionsPanel.kwCase") + ":");
    private JComboBox kw_case = new JComboBox();
    
    private JLabel label_convertCaseOnly =
     new JLabel(Messages.getString("FormatSQLOptionsPanel.convertCaseOnly"));
    /**
     * Unlike the case combos it has no listener, so adjustCaseOnly reaches the options map only in
     * onExit.
     */
    private JCheckBox convertCaseOnly = new JCheckBox();
    //
    // radio button for picking the example, concocted or "detect my style"
    protected JRadioButton preview = new JRadioButton(Messages.getString("FormatSQLOptionsPanel.preview"));
    protected JRadioButton detect = new JRadioButton(Messages.getString("FormatSQLOptionsPanel.detect"));
    protected JPanel editorChoosePreviewDetectPanel = new JPanel(new GridBagLayout());
    /**
     * Stays null until initEditor runs, which is why the constructor calls initEditor before
     * jbInit and addListeners, both of which use it.
     */
    protected BasicEditorPane editor = null;
    //  
    // string constants for i18n
    String upper = Messages.getString("FormatSQLOptionsPanel.upper");
    String lower = Messages.getString("FormatSQLOptionsPanel.lower");
    String initCap = Messages.getString("FormatSQLOptionsPanel.initCap");
    String none = Messages.getString("FormatSQLOptionsPanel.none");
    String multiLine = Messages.getString("FormatSQLAdvancedOptions.multiLine");
    String singleLine = Messages.getString("FormatSQLAdvancedOptions.singleLine");
    String before = Messages.getString("FormatSQLOptionsPanel.before");
    String after = Messages.getString("FormatSQLOptionsPanel.after");
    String beforeAndAfter = Messages.getString("FormatSQLOptionsPanel.beforeAndAfter");
    String noBreak = Messages.getString("FormatSQLOptionsPanel.noBreak");
    String tab=Messages.getString("FormatSQLAdvancedOptions.tab");
    String spaces=Messages.getString("FormatSQLAdvancedOptions.spaces");
    String deflt=Messages.getString("FormatSQLAdvancedOptions.default");
    String inside=Messages.getString("FormatSQLAdvancedOptions.inside");
    String outside=Messages.getString("FormatSQLAdvancedOptions.outside");
    String noSpace=Messages.getString("FormatSQLAdvancedOptions.noSpace");
    String singleBreak = Messages.getString("FormatSQLOptionsPanel.singleBreak");
    String doubleBreak = Messages.getString("FormatSQLOptionsPanel.doubleBreak");
    String keepBreaks = Messages.getString("FormatSQLOptionsPanel.keepBreaks");
    String indentedActions=Messages.getString("FormatSQLAdvancedOptions.indentedActions");
    String terse=Messages.getString("FormatSQLAdvancedOptions.terse");
    String separateConditionsActions=Messages.getString("FormatSQLAdvancedOptions.separateConditionsActions");
    String indentedConditionsActions=Messages.getString("FormatSQLAdvancedOptions.indentedConditionsActions");
    //
    // item lists for the option combo boxes
    String[] caseConversion = {upper, lower, initCap, none};
    String[] singleLineCommentsOptions = {none, multiLine, singleLine};
    String[] beforeAfterCommaItems = {before, after, noBreak};
    String[] beforeAfterConcatItems = {before, after, noBreak};
    String[] afterLogicalConnectorItems = {beforeAndAfter, before, after, noBreak};
    String[] isolateStatementsItems = {doubleBreak, singleBreak, keepBreaks};
    String[] tabSpacesItems = {tab, spaces};
    String[] bracketSpacing = {deflt, inside, outside, noSpace};
    String[] flowControl = {indentedActions, terse, separateConditionsActions, indentedConditionsActions};

    /**
     * Resolved against the system directory by getDefaultURL, so each IDE user directory has its
     * own options file.
     */
    static final String fname = "formatterOptions.xml";
   
    /** 
     * Constructor.
     */
    public FormatSQLOptionsPanel() {
        // Editor first, then layout, then listeners: jbInit puts the editor in a scroll pane and
        // addListeners attaches a key listener to it, and both would fail on a null editor.
        this.setHelpID("f1_formatsql_html");
        this.initEditor();
        jbInit();
        addListeners();
    }

  
    //--------------------------------------------------------------------------

    protected static void saveOptions() {
        // Writes the whole options map; a write failure is only logged, so the editor properties
        // below are still updated.
        exportOptions(getDefaultURL());
        // keep the editor's indentation settings in sync with the formatter
        Format cf = CustomFormat.getInstance();
        // The casts assume identSpaces holds an Integer and useTab a Boolean; a value of another
        // type throws ClassCastException here.
        EditorProperties.getProperties().putIntegerProperty("indent-size", (Integer)cf.options.get("identSpaces"));
        EditorProperties.getProperties().putBooleanProperty("use-tabs", (Boolean)cf.options.get("useTab"));
        // tab-size takes the same identSpaces value as indent-size, so in the editor one tab is
        // exactly one indentation step wide.
        EditorProperties.getProperties().putIntegerProperty("tab-size", (Integer)cf.options.get("identSpaces"));
    }
              
    public static void loadOptions() {
        // Always reads the default file; if that fails, importOptions falls back to the built-in
        // defaults.
        importOptions(getDefaultURL());
    }
  
    /** 
     * Write the current options to a file.  Upon error, log details.
     * @param url a URL representing the file to which to write the 
     *        customized format options.
     */
    protected static void exportOptions(URL url) {
        try {
            // Serializes the live map, so anything the listeners wrote since the last load is
            // saved too.
            Persist2XML.write(url, CustomFormat.getInstance().options);
        }
        catch (Exception e) {
            // Only the message is logged and nothing is rethrown, so callers cannot tell the save
            // failed.
            Logger.severe(FormatSQLOptionsPanel.class, e.getMessage());
        }  
    }
  
    /** 
     * Reconstitute the options map from the XML file.
     * @param whichFile a URL representing the file from which to read
     *        the customized format options.
     */
    public static void importOptions(URL whichFile) {
        try {
            Map m = null;
            // The XML content is expected to be a Map; any other type fails the cast and takes the
            // catch path like a read error.
            m = (Map)Persist2XML.read(whichFile);
            CustomFormat.getInstance().setOptions(m);
        }
        catch (Exception e) {
            // An unreadable default file, such as one not written yet, silently resets the map to
            // defaults; for any other URL the current options are kept and the error is logged.
            if (whichFile.equals(getDefaultURL())) {
                CustomFormat.getInstance().setDefaultOptions();
            }
            else {
                Logger.severe(
                  FormatSQLOptionsPanel.class, 
                  e.getMessage());
            }
        }
    }
  
    private static URL getDefaultURL() {
    // Joins the oracle.sqldeveloper system directory with formatterOptions.xml.
    return URLFactory.newURL(
      ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper"),
      FormatSQLOptionsPanel.fname); 
  }
  
    /** 
     * onEntry is called by the TraversableDialog
     * when the UI needs to be updated based on the persisted data .
     * @param tc the TraversableContext
     */
    public void onEntry(TraversableContext tc) {
        // Reloading from disk on each entry discards map edits that the listeners made during an
        // earlier visit which ended without onExit saving them.
        loadOptions();
        // Unboxing into an int throws NullPointerException if the map has no identSpaces entry.
        int ind = (Integer)CustomFormat.getInstance().options.get("identSpaces");
        tabSize.setValue(ind);

        // A fresh model each time resets the list; the setSelectedItem that follows notifies the
        // combo's action listeners, which write the same idCase back and, in preview mode, refresh
        // the preview.
        id_case.setModel(
          new DefaultComboBoxModel(caseConversion));
        id_case.setSelectedItem(
          persisted2displayed("idCase"));

        kw_case.setModel(
          new DefaultComboBoxModel(caseConversion));
        kw_case.setSelectedItem(
          persisted2displayed("kwCase"));

        // adjustCaseOnly passes through persisted2displayed unchanged, so it must be a Boolean; a
        // null would fail when unboxed for setSelected.
        convertCaseOnly.setSelected(
          (Boolean)persisted2displayed("adjustCaseOnly"));

        int maxColumn = (Integer)CustomFormat.getInstance().options.get("maxCharLineSize"); 
        DBConfig cfg = DBConfig.getInstance(tc);
        autoFormatReadonly.setSelected(cfg.getBoolean("AUTO_READONLY_FORMAT"));
        // In detect mode the editor holds the user's pasted text, so it is not reformatted on
        // entry.
        if (this.preview.isSelected()) {
            updatePreview();
        }

    }
  
    /** 
     * Retrieve from the internal customized options map and pass back the
     * string that is to be set into the associated UI widget
     * @param key identifies which value to retrieve
     * @return Object that is suitable to go to UI, expressed not as a int and 
     *         Boolean as would satisfy persisted XML,
     *         but rather as the UI-suitable string or Boolean 
     */
    protected Object persisted2displayed(String key)
    {
        Object oResult = null;
        // Options are enum constants, so the branches below compare by identity; a null or
        // unexpected value falls through to the last label of each chain.
        Object oPersisted = CustomFormat.getInstance().options.get(key);

        // For example Case.InitCap gives initCap, while Case.NoCaseChange, null or anything else
        // gives none.
        if ("kwCase".equals(key) || "idCase".equals(key)) {
            // key was a case
            oResult = Case.lower == oPersisted
              ?  lower: 
                Case.UPPER == oPersisted
              ? upper
              : Case.InitCap == oPersisted
              ? initCap
            : none;
        } else if ("singleLineComments".equals(key)) {
            // key was this comment style
            oResult = InlineComments.SingleLine == oPersisted
              ? singleLine
              : InlineComments.MultiLine == oPersisted
              ? multiLine 
            : none;
        } else if (
          "breaksComma".equals(key)
        || "breaksConcat".equals(key)
        || "breaksAroundLogicalConjunctions".equals(key))
        {
            // key was a breaks
            oResult = 
              Breaks.Before == oPersisted
              ? before
              : Breaks.After == oPersisted
              ? after
            : Breaks.BeforeAndAfter == oPersisted
            ? beforeAndAfter
            : noBreak;
        } else if ("extraLinesAfterSignificantStatements".equals(key)) {
            // key was this setting
            oResult = BreaksX2.X1 == oPersisted
              ? singleBreak
              : BreaksX2.X2 == oPersisted
              ? doubleBreak
              : keepBreaks;
        }else if ("useTab".equals(key)) {
            // key was this setting
            oResult = (Boolean)oPersisted?tab:spaces;
        }else if ("spaceAroundBrackets".equals(key)) {
            // key was this setting
            oResult = Space.Outside==oPersisted?outside: Space.NoSpace==oPersisted?noSpace:Space.Default==oPersisted?deflt:inside;
        }else if ("flowControl".equals(key)) {  
            // SeparateConditionsActions is the fallback label, so an unknown or missing
            // flowControl value shows as separateConditionsActions.
            oResult = FlowControl.IndentedActions==oPersisted?indentedActions:FlowControl.Terse==oPersisted?terse:
                      FlowControl.IndentedConditionsActions==oPersisted?indentedConditionsActions:separateConditionsActions;  
        }else {
            // key was not any of the above; pass the persisted value as is
            oResult = oPersisted;
        }

        // Keys outside the listed ones come back as the raw persisted object, so callers must cast
        // to the type they stored.
        return oResult;
    }
  
    /** 
     * For a given UI control's concept (eg, id case), 
     * set its persisted value by
     * reflecting on the UI control's state and writing the persisted object.
     * For example, the persisted option id_case is upper-case KEYWORD and 
     * the UI state (as reflected onto Map by means of the active control, 
     * id_case comboBox), might be (menu item) upper.
     * 
     * @param key
     * @param oUI
     */
    protected void displayed2persisted(String key, Object oUI)
    {
        // Case, comment and break labels are matched ignoring case; the other keys use exact
        // equals. oUI must be a String for these keys, or the cast throws.
        if ("kwCase".equals(key) || "idCase".equals(key)) {
            // key was a case
             CustomFormat.getInstance().options.put(
              key, (upper.equalsIgnoreCase((String)oUI)
              ? Case.UPPER 
              :    lower.equalsIgnoreCase((String)oUI)
              ? Case.lower 
              :    initCap.equalsIgnoreCase((String)oUI)
              ? Case.InitCap 
              : Case.NoCaseChange));
            
        }
        else if ("singleLineComments".equals(key)) {
            // key was this comment style
            CustomFormat.getInstance().options.put(
              key, (singleLine.equalsIgnoreCase((String)oUI)
              ? InlineComments.SingleLine 
              : multiLine.equalsIgnoreCase((String)oUI)
              ? InlineComments.MultiLine 
              : InlineComments.CommentsUnchanged));
        } else if (
          "breaksComma".equals(key)
        || "breaksConcat".equals(key)
        || "breaksAroundLogicalConjunctions".equals(key))
        {
            // key was a breaks
            Breaks breaks = Breaks.BeforeAndAfter;
            // The three ifs are independent and start from BeforeAndAfter, so the beforeAndAfter
            // label or any unmatched text gives Breaks.BeforeAndAfter; for example the noBreak
            // label gives Breaks.None.
            if (before.equalsIgnoreCase((String)oUI))
                breaks = Breaks.Before;
            if (after.equalsIgnoreCase((String)oUI))
                breaks = Breaks.After;
            if (noBreak.equalsIgnoreCase((String)oUI))
                breaks = Breaks.None;

  
            CustomFormat.getInstance().options.put(
              key, breaks);
      
        } 
          else if ("breaksAroundLogicalConjunctions".equals(key)) {
            CustomFormat.getInstance().options.put(key, !oUI.equals(noBreak));
          }
          else if ("extraLinesAfterSignificantStatements".equals(key)) {
            // key was this setting
            if (singleBreak.equals(oUI)) {
                // Only the exact singleBreak or doubleBreak label picks X1 or X2; any other value,
                // including keepBreaks, is stored as BreaksX2.Keep.
                CustomFormat.getInstance().options.put(
                  key, BreaksX2.X1);
            }
            else if (doubleBreak.equals(oUI)) {
                CustomFormat.getInstance().options.put(
                  key, BreaksX2.X2);
            }
            else {
                CustomFormat.getInstance().options.put(key, 
                  BreaksX2.Keep);
            }
          }else if ("useTab".equals(key)) {
            // Stores true only for the tab label; spaces or any other value stores false.
            CustomFormat.getInstance().options.put(key,(oUI.equals(tab)));
          }else if ("spaceAroundBrackets".equals(key)) {
            // Space.Inside is the fallback, matching persisted2displayed, which shows inside for
            // any value it does not recognize.
            if  (outside.equals(oUI)) CustomFormat.getInstance().options.put(key,Space.Outside);
            else if  (noSpace.equals(oUI)) CustomFormat.getInstance().options.put(key,Space.NoSpace);
            else if  (deflt.equals(oUI)) CustomFormat.getInstance().options.put(key,Space.Default);
            else CustomFormat.getInstance().options.put(key,Space.Inside);
          }else if ("flowControl".equals(key)) {
            // SeparateConditionsActions is the fallback, mirroring persisted2displayed's default
            // label.
            if  (indentedActions.equals(oUI)) CustomFormat.getInstance().options.put(key,FlowControl.IndentedActions);
            else if  (terse.equals(oUI)) CustomFormat.getInstance().options.put(key,FlowControl.Terse);
            else if  (indentedConditionsActions.equals(oUI)) CustomFormat.getInstance().options.put(key,FlowControl.IndentedConditionsActions);
            else CustomFormat.getInstance().options.put(key,FlowControl.SeparateConditionsActions);
            
          } else {
            // key was not any of the above; store the UI value as is
            CustomFormat.getInstance().options.put(key, oUI);
          }
    }


    /**
     * Shared by the editor pane and attached in addListeners; it acts only on key release, after
     * the pasted text or the new line is already in the document.
     */
    final KeyListener editorKeyListener = 
    new KeyListener()
    {
        public void keyTyped(KeyEvent p0)
        { }

        public void keyPressed(KeyEvent p0)
        { }

        public void keyReleased(KeyEvent e)
        {
            // Detect mode reads the user's code to pick up a style instead of reformatting it.
            if(detect.isSelected())
            {
                // Key char 22 is what Ctrl+V produces; since && binds tighter than ||, Enter
                // triggers with or without Ctrl.
                if(e.isControlDown() && e.getKeyChar()==22 || e.getKeyChar()=='\n')
                {
                    // only paste or enter keys should trigger reparsing
                    String str = editor.getText();
                    // The whole editor text is lexed and parsed on each trigger, not just the
                    // pasted part.
                    List<LexerToken> vtok = LexerToken.parse(str);
                    SqlEarley se = SqlEarley.getInstance();
                    Matrix mtx = new Matrix( se);
    
                    ParseNode p = se.parse(vtok);
                    // The style guesses run only when the hidden parameter debugFormatPreferences
                    // is exactly the string true; they also switch on FormattingPreferences.debug.
                    if ("true".equals(HiddenParameters.parameters.get("debugFormatPreferences"))) {
                        FormattingPreferences.debug = true;
                        new FormattingPreferences().guessKwCase(str,vtok,p,null);
                        new FormattingPreferences().guessIdCase(str,vtok,p,null);
                        new FormattingPreferences().guessSpaces(str,vtok,p,null);
                    }
                    
                    // The controls are refreshed from the map whether or not the guesses ran;
                    // setSelectedItem on the combos notifies their listeners, which write the
                    // values back but skip the preview in detect mode.
                    tabSize.setValue((Integer)CustomFormat.getInstance().options.get("identSpaces"));

                    id_case.setSelectedItem(
                      persisted2displayed("idCase"));
                         
                    kw_case.setSelectedItem(
                      persisted2displayed("kwCase"));
  
                    // Read straight from the map, which gives the same result as
                    // persisted2displayed because adjustCaseOnly is passed through unchanged.
                    convertCaseOnly.setSelected(
                      (Boolean)(CustomFormat.getInstance().options.get("adjustCaseOnly")));
   
                } 
            }
            else
            {
                // refresh the format preview
                if(e.isControlDown() && e.getKeyChar()==22)
                {
                    // Paste refreshes the preview; updatePreview itself skips formatting when
                    // text, options and program are all unchanged.
                    updatePreview();
                }
                if(e.getKeyChar()=='\n')
                {
                    updatePreview();
                }
        
            }
        }
    };
  
    /**
     * Listeners write straight into the shared options map, so edits take effect before onExit and
     * get saved only if onExit's saveOptions runs.
     */
    private void addListeners()
    {
        tabSize.addKeyListener(
          new KeyListener()
      {
                 public void keyTyped(KeyEvent p0)
                 { }

                 public void keyPressed(KeyEvent p0)
                 { }

                 public void keyReleased(KeyEvent p0)
                 {
                    // The map is updated on every key release, before the field loses focus, and
                    // the preview is refreshed only in preview mode.
                    CustomFormat.getInstance().options.put("identSpaces", tabSize.getValue());
                    // In detect mode the field still updates the map, but the editor text is left
                    // alone.
                    if ( preview.isSelected() ) {
                      updatePreview();
                    }
                   
                 }
            }
         );
      
        // Registered after initEditor has created the editor.
        editor.addKeyListener(editorKeyListener);
        detect.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent p0)
              {
                // Replaces the sample with a prompt comment, so switching back to preview formats
                // whatever text is then in the editor rather than the original sample.
                editor.setText("-- "+Messages.getString("FormatSQLOptionsPanel.pasteCodeToAutodetect"));
              }
          }
        );
        
        // now add listeners to each UI menu so that when the menu item 
        // changes the persisiting Map is updated.
        id_case.addActionListener(
          new ActionListener() {            
              public void actionPerformed(ActionEvent e) {
                  // Uses the same label-to-enum rules as displayed2persisted for idCase, with
                  // unmatched or null text giving Case.NoCaseChange.
                  String str = (String)id_case.getSelectedItem();
                  CustomFormat.getInstance().options.put(
                    "idCase", 
                    (upper.equalsIgnoreCase(str)
                      ? Case.UPPER 
                      : lower.equalsIgnoreCase(str)
                      ? Case.lower 
                      : initCap.equalsIgnoreCase(str)
                      ? Case.InitCap 
                      : Case.NoCaseChange));
                  // The preview is refreshed only in preview mode, so selections made while
                  // detecting leave the pasted code as typed.
                  if ( preview.isSelected() ) {
                    updatePreview();
                  }
                 }
            }
          );
      
        kw_case.addActionListener(
          new ActionListener() {            
              public void actionPerformed(ActionEvent e) {
                  // Same mapping as the id_case listener but stored under kwCase.
                  String str = (String)kw_case.getSelectedItem();
                  CustomFormat.getInstance().options.put(
                    "kwCase", 
                    (upper.equalsIgnoreCase(str)
                      ? Case.UPPER 
                      : lower.equalsIgnoreCase(str)
                      ? Case.lower 
                      : initCap.equalsIgnoreCase(str)
                      ? Case.InitCap
                      : Case.NoCaseChange));
                  if ( preview.isSelected() ) {
                    updatePreview();
                  }
                 }
            }
          );

    }

    /** 
     * onExit is called by the TraversableDialog
     * when the persisted data needs to be updated based on the UI.
     * @param tc the TraversableContext
     */
    public void onExit(TraversableContext tc)
    {
        // Every value is written before saveOptions so the file reflects the controls; the indent
        // field's value goes through the pass-through branch as is.
        displayed2persisted(
          "identSpaces", 
          tabSize.getValue());

        displayed2persisted(
          "kwCase",  
          kw_case.getSelectedItem());

        displayed2persisted("idCase",id_case.getSelectedItem());

        // adjustCaseOnly is set only here, since its checkbox has no listener.
        displayed2persisted("adjustCaseOnly", (Boolean)convertCaseOnly.isSelected());
        DBConfig cfg = DBConfig.getInstance(tc);
        // This setting lives in DBConfig, so saveOptions does not write it to the formatter XML
        // file.
        cfg.putBoolean("AUTO_READONLY_FORMAT", (Boolean)autoFormatReadonly.isSelected());
        // Must come last: it persists the map just filled and copies identSpaces and useTab into
        // the editor properties.
        saveOptions();
    }

    static Insets emptyInsets = new Insets(0,0,0,0);
    /**
     * Insets are top, left, bottom, right: defaultInsets leaves a 5-pixel gap below and to the
     * right of each control.
     */
    static Insets defaultInsets = new Insets(0,0,5,5);
    static Insets indentedInsets = new Insets(0,18,5,0);   
    static Insets indentedHeaderInsets = new Insets(0,18,7,5);   
    
    private void jbInit() {
        this.setLayout(new BorderLayout());
      
        numberFormatter = NumberFormat.getNumberInstance();
        this.numberFormatter.setMinimumFractionDigits(0);
        this.numberFormatter.setMaximumFractionDigits(0);
        
        // group1 is the radio button group for pick the example
        final ButtonGroup group1 = new ButtonGroup ();
        // Grouping makes preview and detect mutually exclusive; selecting one clears the other.
        group1.add(preview);
        group1.add(detect);     
        
        // The resource string carries a mnemonic marker: it is stripped for the text and tooltip
        // and turned into a key code for setMnemonic.
        autoFormatReadonly.setText(StringUtils.stripMnemonic(PreferencesArb.getString("AUTOFORMAT_TEXT")));  // NOI18N
        autoFormatReadonly.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("AUTOFORMAT_TEXT")));  // NOI18N
        autoFormatReadonly.setToolTipText(StringUtils.stripMnemonic(PreferencesArb.getString("AUTOFORMAT_TEXT")));  // NOI18N
        // Weights of 1 with NORTHWEST anchoring keep the checkbox in the top-left corner of its
        // panel.
        autoReadonlyPanel.add(autoFormatReadonly, 
              new GridBagConstraints(
                0,0,1,1,1,1,GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0,5,0,0),0,0));
        
        aggregateFormatPanel.add(autoReadonlyPanel,
            new GridBagConstraints(
                0,0,1,1,0,0,GridBagConstraints.WEST,
                GridBagConstraints.NONE, emptyInsets, 0,0));  
        
        // Row 0 columns come from i: label_tab at 0, tabSize at 1, a 10-pixel strut at 2.
        int i = 0;
        
        tabIdPanel.add(label_tab, new GridBagConstraints(
          i++,0,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));

        tabIdPanel.add(tabSize, new GridBagConstraints(
          i++,0,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));

        tabIdPanel.add(Box.createHorizontalStrut(10), 
          new GridBagConstraints(
            i++,0,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));


        // Row 1 restarts at column 0 with ii: id label 0, id combo 1, strut 2, kw label 3, kw
        // combo 4, strut 5, convert label 6, convert checkbox 7.
        int ii = 0;
        // second line of tab/id tab panel:
        tabIdPanel.add(label_idcase, new GridBagConstraints(
          ii++,1,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));
        // still on second line of id tab panel.  It's just a row like 
        // other options panes 
        tabIdPanel.add(id_case, new GridBagConstraints(
          ii++,1,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));

        tabIdPanel.add(Box.createHorizontalStrut(10), 
          new GridBagConstraints(
            ii++,1,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));


        // second line of kw/tabsize tab panel:
        tabIdPanel.add(label_kwcase, new GridBagConstraints(
          ii++,1,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0 ));
        tabIdPanel.add(kw_case, new GridBagConstraints(
          ii++,1,1,1,0,0,GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));
        
        tabIdPanel.add(Box.createHorizontalStrut(10),
                       new GridBagConstraints(
                         ii++,1,1,1,0,0,GridBagConstraints.WEST,
                       GridBagConstraints.NONE, defaultInsets,5,0));
        tabIdPanel.add(label_convertCaseOnly, new GridBagConstraints(
          ii++, 1, 1, 1, 0,0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));    
        tabIdPanel.add(convertCaseOnly, new GridBagConstraints(
          ii++, 1, 1, 1, 0,0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, defaultInsets,5,0));    
        
        
        // Placed in row 1, under the auto-format panel in row 0.
        aggregateFormatPanel.add(tabIdPanel,
            new GridBagConstraints(
                0,1,1,1,0,0,GridBagConstraints.WEST,
                GridBagConstraints.NONE, emptyInsets, 0,0));  

      
        //  
        // now the radio button group for picking example or "detect my style"
        editorChoosePreviewDetectPanel.add(preview, new GridBagConstraints(
          0,0,1,1,0,0,GridBagConstraints.CENTER,
          GridBagConstraints.NONE, defaultInsets,5,0));
        editorChoosePreviewDetectPanel.add(detect,new GridBagConstraints(
          1,0,1,1,0,0,GridBagConstraints.CENTER,
          GridBagConstraints.NONE, defaultInsets,5,0));
            
        // Selected before the ChangeListener is added, so this default does not trigger a preview;
        // onEntry does that later.
        preview.setSelected(true); //default
        // ChangeListener fires on every button-model change, such as rollover and press, not only
        // on selection; the prior-value checks in updatePreview make the repeated calls cheap.
        preview.addChangeListener(
           new ChangeListener(){
                  public void stateChanged(ChangeEvent e)
                  {
                      if(preview.isSelected())
                          updatePreview();
                  }
           }
        );
          
        // Placing the options panel WEST keeps the controls left-aligned at their preferred width
        // instead of stretching them.
        JPanel top = new JPanel(new BorderLayout());
        top.add(aggregateFormatPanel, BorderLayout.WEST);

        this.add(top, BorderLayout.PAGE_START);
        // The editor fills the remaining space and scrolls when the sample is longer than the
        // panel.
        this.add(new JScrollPane(editor), BorderLayout.CENTER);
    }

    public void initEditor()
    {
        // Uses the IDE's editor pane, then adds line highlighting and a line-number gutter before
        // loading the sample.
        editor = EditorFactory.createIdeEditorPane();
        editor.setDocument(new BasicDocument("template.plsql")); 
        editor.installPlugin(new LineHighlightPlugin());
        LineGutterPlugin lgp = new LineGutterPlugin();
        editor.installPlugin(lgp);
        // Every panel instance starts from the same cached sample text.
        editor.setText(FormatSQLOptionsPanel.getSample());
    }

    /**
     * Static, so the sample file is read at most once and shared by all panels.
     */
    private static String sample = null;

    public static String getSample()
    {
        // A cached error text also counts as loaded, so a failed read is not retried.
        if ( sample != null )
            return sample;
        try
        {
            // The sample is read as a resource relative to FormatCommand.
            sample = Service.readFile(FormatCommand.class, "sample.sql");
        }
        catch (IOException e)
        {
            // On failure the IOException message is shown in the editor as a SQL line comment.
            sample = "-- "+e.getMessage()+" ";
        }
        return sample;
    }
    
    /**
     * The prior fields record the last input that was formatted, so identical calls can return
     * early; priorError stops the same program error from showing a dialog twice in a row.
     */
    SyntaxError priorError = null;
    String priorText = null;
    String priorOptions = null;
    String priorProgram = null;
    
    /**
     * Synchronized on the panel so overlapping calls from listeners cannot interleave their reads
     * and updates of the prior fields.
     */
    public synchronized void updatePreview()
    {
        try
        {
            editor.setEditable(true);
            Caret caret = editor.getCaret();
            
            Format cf = CustomFormat.getInstance();
            // The format program is reset before each run, and inputPos carries the caret offset
            // into the formatter so it can be restored afterwards.
            cf.resetProgramInstance();
            cf.inputPos = caret.getDot();
            
            String text = editor.getText();
            cf.inputPos = editor.getCaretPosition();
            // Reflection reaches Persist2XML's declared dumpXML to turn the options map into an
            // XML string, so an options change can be detected with a plain string comparison.
            Method dumpXML = Persist2XML.class.getDeclaredMethod("dumpXML",Object.class);
            dumpXML.setAccessible(true);
            String options = (String)dumpXML.invoke(null,cf.options);
         
            // Formatting runs only if the text, the serialized options or the active program
            // changed; for example a second ChangeListener event with nothing changed does no
            // work.
            if ( !text.equals(priorText) ||
                    !options.equals(priorOptions) ||
                    !cf.getActiveFormatProgram().equals(priorProgram))
            {
                // The prior values are stored before formatting, so if formatting throws, the same
                // input is not retried until something changes.
                priorText = text;
                priorOptions = options;
                priorProgram = cf.getActiveFormatProgram();
                
                text = cf.format(text);
                // A SQL syntax error comes back as a comment block inside the formatted text, not
                // as an exception; the dialog shows the part from the marker up to Expected:, and
                // the editor keeps the unformatted text.
                int p1 = text.indexOf("/***"+" Syntax Error at line");
                if (0 <= p1)
                {
                    int p2 = text.indexOf("Expected:");
                    MessageDialog.error(Ide.getMainWindow(), text.substring(p1, p2), "Syntax Error", null);
                }
                else
                {
                    editor.setText(text);
                    // Puts the caret back at cf.inputPos so the user's position survives the text
                    // replacement.
                    editor.setCaretPosition(cf.inputPos);
                }
            }
        }
        catch (SyntaxError er)
        {
            // SyntaxError here means the custom format program failed to parse; if the message
            // matches the last one, the program was already reset and the dialog shown, so nothing
            // more is done.
            if ( priorError != null && er.getDetailedMessage().equals(priorError.getDetailedMessage()))
                return;
            try
            {
                // The built-in format.prg resource overwrites the custom program file, and
                // resetProgramInstance then makes the formatter load that content.
                String text = Service.readFile(Format.class, "format.prg");
                String file = FormatSQLCustomOptions.getDefaultCustomURL().getFile();
                FileOutputStream fos = new FileOutputStream(file);
                try
                {
                    // getBytes uses the platform default charset.
                    fos.write(text.getBytes());
                }
                finally
                {
                    // The finally block closes the stream even if the write fails.
                    fos.close();
                }
                CustomFormat.getInstance().resetProgramInstance();
            }
            catch (IOException e)
            {
                Logger.severe(this.getClass(), e.getMessage());
            }
            
            String errorMessage = "<html>The custom format program <b>has been reset</b> due to the following error:&nbsp&nbsp<pre>"+er.getDetailedMessage();

            MessageDialog.error(Ide.getMainWindow(), errorMessage, "Custom Format program parse error", null);
            
            Logger.severe(this.getClass(), er.getMessage());
            
            // Remembered so an identical error on the next call returns early.
            priorError = er;
        }
        catch (IOException e)
        {
            // I/O failures during formatting are logged and the editor text is left unchanged.
            Logger.severe(this.getClass(), e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            // Failures to find or call dumpXML print a stack trace and leave the preview as it
            // was.
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
}

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {

    }

    private NumberFormat numberFormatter;
  
    
    /**
     * Prints the Case.lower constant twice; println(Object) uses toString, so both lines print the
     * same text.
     */
    public static void main(String[] args)
    {
        System.out.println( Case.lower);
        System.out.println(Case.lower.toString());
    }
}
