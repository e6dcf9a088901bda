/*
 * Shows one extract object's script settings as a panel of SQL file choosers, each with an
 * encoding choice, and hands the user's entries back through getters. The constructor stores the
 * object and calls showPanel. showPanel reads a default directory and encoding from a
 * TargetFormat, runs the init methods that fill each checkbox and chooser from the object's saved
 * ExtractScript entries, and only then lays the components out. The object's type and flags decide
 * which choosers appear: type 2 gets an initial script, type 3 a final script, and any other
 * object gets before/after-create scripts, plus before/after-load scripts when it carries data.
 * Each checkbox's listener keeps its chooser enabled exactly while the checkbox is selected.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.models.ExtractScript;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;

/**
 * The Scripts panel used to define scripts to execute before and after this
 * object is created or loaded
 */
public class ScriptPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    public static final String BEFORE_CREATE_FILE_PATH = "BEFORE_CREATE_FILE_PATH";
    public static final String AFTER_CREATE_FILE_PATH = "AFTER_CREATE_FILE_PATH";
    public static final String BEFORE_LOAD_FILE_PATH = "BEFORE_LOAD_FILE_PATH";
    public static final String AFTER_LOAD_FILE_PATH = "AFTER_LOAD_FILE_PATH";
    public static final String INITIAL_FILE_PATH = "INITIAL_FILE_PATH";
    public static final String FINAL_FILE_PATH = "FINAL_FILE_PATH";

    // Components displayed in the script panels
    private JCheckBox _preCreateCheckBox = new JCheckBox();
    /**
     * The create and load checkboxes start unconfigured; initCreateScripts and initLoadScripts
     * give them text, selection and a listener, and the is... getters read their selection
     * directly.
     */
    private JCheckBox _postCreateCheckBox = new JCheckBox();
    private JCheckBox _preLoadCheckBox = new JCheckBox();
    private JCheckBox _postLoadCheckBox = new JCheckBox();
    /**
     * Both labels stay null until initInitialScript or initFinalScript creates them, and showPanel
     * passes them to TitledPane, so the init call must run before the layout code.
     */
    private JLabel _initialLabel;
    private JLabel _finalLabel;
    /**
     * All six choosers are built with the same arguments and only configured later by the init
     * methods; one whose init method never runs keeps its starting state, yet its getter still
     * reads from it.
     */
    private final URLFileChooser.URLFileChooserPanel _preCreateChooser =
        URLFileChooser.createURLFileChooserPanel(0, null, true, false);
    private final URLFileChooser.URLFileChooserPanel _postCreateChooser =
                URLFileChooser.createURLFileChooserPanel(0, null, true, false);
    private final URLFileChooser.URLFileChooserPanel _preLoadChooser =
        URLFileChooser.createURLFileChooserPanel(0, null, true, false);
    private final URLFileChooser.URLFileChooserPanel _postLoadChooser =
                URLFileChooser.createURLFileChooserPanel(0, null, true, false);
    private final URLFileChooser.URLFileChooserPanel _initialChooser =
                URLFileChooser.createURLFileChooserPanel(0, null, true, false);
    private final URLFileChooser.URLFileChooserPanel _finalChooser =
                URLFileChooser.createURLFileChooserPanel(0, null, true, false);
    /**
     * One filter instance is shared by every chooser, so browsing in any of them is limited to
     * files with the sql extension.
     */
    private final FileNameExtensionFilter filter =
        new FileNameExtensionFilter("SQL Files", "sql");

    // Used to get the default encoding
    private TargetFormat _targetFormat = new TargetFormat(1, 4);

    /**
     * Its type and its data and metadata flags pick which choosers are built, and its saved
     * scripts supply their starting values.
     */
    private ExtractObject _extractObject;
    /**
     * Set in showPanel and used as the path text of any chooser whose script has not been saved
     * yet; the encoding below is the matching fallback.
     */
    String _defaultFileDir;
    String _defaultEncoding;

    /**
     * All components are built here, so no further setup call is needed before the panel is shown.
     */
    public ScriptPanel(ExtractObject object)
    {
        _extractObject = object;
        showPanel();
    }

    public void showPanel()
    {

        HelpSystem.getHelpSystem().registerTopic(this, "f1_exportscripts_html");

        // The save-as type is set first, so the default location and encoding read on the next two
        // lines come from a target in multiple-files mode.
        _targetFormat.setSaveAsType(TargetFormat.MULTIPLE_FILES);
        _defaultFileDir = _targetFormat.getDefaultSaveAs();
        _defaultEncoding = _targetFormat.getEncoding();

        // Types 2 and 3 each fill a single chooser; every other type fills the create pair and,
        // for data objects or data files, the load pair. The layout below tests these conditions
        // again so that it only adds controls that were filled here.
        if (_extractObject.getType() == 2)
        {
            initInitialScript();
        }
        else if (_extractObject.getType() == 3)
        {
            initFinalScript();
        }
        else
        {
            initCreateScripts();
            if (_extractObject.isDataObject() || _extractObject.isTypeDataFile())
                initLoadScripts();
        }

        // now add everything to the panel
        JPanel panel = new JPanel(new GridBagLayout());

        // This branch tests isTypeScript rather than the type number: non-script objects get panes
        // stacked in rows 0 to 3 of one column, and script objects get a single pane in row 0.
        if (!_extractObject.isTypeScript())
        {
            JPanel preCreatePanel = new JPanel(new GridBagLayout());
            // Each chooser sits in its own inner panel with an 8-pixel inset on every side, which
            // keeps it clear of the border that TitledPane draws around it.
            preCreatePanel.add(_preCreateChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0,
                0));

            // The checkbox itself is the pane's title, so the section is switched on and off from
            // its border. Only this row has weightx 1.0, but GridBagLayout gives a column the
            // largest weight of its cells, so the rows below still stretch to the same width
            // through their HORIZONTAL fill.
            panel.add(new TitledPane(_preCreateCheckBox, preCreatePanel), new GridBagConstraints(0,
                0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

            JPanel postCreatePanel = new JPanel(new GridBagLayout());
            postCreatePanel.add(_postCreateChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0,
                0));

            // A 16-pixel top inset separates this pane from the one above; the two load panes use
            // the same gap.
            panel.add(new TitledPane(_postCreateCheckBox, postCreatePanel), new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(16, 0, 0, 0), 0, 0));

            // This is the same test that decided whether initLoadScripts ran, so the load panes
            // appear only when their choosers have been configured.
            if (_extractObject.isDataObject() || _extractObject.isTypeDataFile())
            {
                JPanel preLoadPanel = new JPanel(new GridBagLayout());
                preLoadPanel.add(_preLoadChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8),
                    0, 0));

                panel.add(new TitledPane(_preLoadCheckBox, preLoadPanel), new GridBagConstraints(0,
                    2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(16, 0, 0, 0), 0, 0));

                JPanel postLoadPanel = new JPanel(new GridBagLayout());
                postLoadPanel.add(_postLoadChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8),
                    0, 0));

                panel.add(new TitledPane(_postLoadCheckBox, postLoadPanel),
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
            }
        }
        else
        {
            if (_extractObject.getType() == 2)
            {
                JPanel initialPanel = new JPanel(new GridBagLayout());
                initialPanel.add(_initialChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8),
                    0, 0));

                // A plain label is the title here instead of a checkbox, because the initial and
                // final choosers have no on/off control.
                panel.add(new TitledPane(_initialLabel, initialPanel), new GridBagConstraints(0, 0,
                    1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            else if (_extractObject.getType() == 3)
            {
                JPanel finalPanel = new JPanel(new GridBagLayout());
                finalPanel.add(_finalChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8),
                    0, 0));

                panel.add(new TitledPane(_finalLabel, finalPanel), new GridBagConstraints(0, 0, 1,
                    1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
        }

        // Putting the grid in CENTER gives it all the space this panel receives.
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
    }

    /**
     * Fills the before-create half and then the after-create half with the same steps: choose the
     * path, choose the encoding, choose the checked state, apply them to the checkbox and chooser,
     * attach the listener, and finally disable both controls when metadata is not extracted.
     */
    private void initCreateScripts()
    {
        // get/create the object panel for 'before create'
        boolean bChecked;
        String beforeCreate;
        String beforeCreateEncoding;
        // getScript can give null when nothing is saved for this point, and every later use checks
        // for that. With null, the chooser shows the default directory and the default encoding,
        // and it starts unchecked and disabled.
        ExtractScript beforeCreateScript =
            _extractObject.getScript(ExtractScript.EXEC_BEFORE_CREATE);
        if (beforeCreateScript != null)
        {
            beforeCreate = beforeCreateScript.getPath();
        }
        else
        {
            beforeCreate = _defaultFileDir;
        }

        beforeCreateEncoding = _defaultEncoding; // get the default
        // A saved script whose encoding is null or empty falls back to the default. For example, a
        // saved path "pre.sql" with encoding "" shows "pre.sql" with the target's default
        // encoding.
        if (beforeCreateScript != null
            && (beforeCreateScript.getEncoding() != null && beforeCreateScript.getEncoding().length() > 0))
            beforeCreateEncoding = beforeCreateScript.getEncoding(); // use the value that we have

        if (beforeCreateScript != null)
        {
            bChecked = beforeCreateScript.isSelectedFile();
        }
        else
        {
            bChecked = false; // scripts only selected by default if specified
        }

        ResourceUtils.resButton(_preCreateCheckBox, ExtractResources.getString("BEFORE_CREATE"));
        _preCreateCheckBox.setToolTipText(ExtractResources.getString("BEFORE_CREATE_TIP"));
        _preCreateCheckBox.setSelected(bChecked);
        _preCreateChooser.showEncodings(true);

        _preCreateChooser.setFileFilter(filter);
        // The chooser starts enabled only when the checkbox starts selected, which is the same
        // rule the listener below applies after each click.
        _preCreateChooser.setEnabled(bChecked);
        _preCreateChooser.setCheckIfFileExists(true);
        _preCreateChooser.setPathContext(_targetFormat.getUrlPathContext());
        _preCreateChooser.setText(beforeCreate);
        _preCreateChooser.setEncoding(beforeCreateEncoding);
        
        // The listener reads the checkbox from the event and changes only the chooser's enabled
        // state; any path and encoding already entered stay in place and are still returned by the
        // getters.
        _preCreateCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    JCheckBox source = (JCheckBox)event.getSource();
                    _preCreateChooser.setEnabled(source.isSelected());
                }
            });
        // The controls are disabled after the listener is attached, so the user cannot toggle
        // them. setEnabled leaves the selection alone, so a checkbox restored as selected still
        // makes isPreCreate return true.
        if (!_extractObject.isExtractMetaData()) {
          _preCreateCheckBox.setEnabled(false);
          _preCreateChooser.setEnabled(false);
        }
        // get/create the object panel for 'after create'
        String afterCreate;
        String afterCreateEncoding;
        // The after-create half repeats the before-create steps; bChecked is shared with that half
        // and is reassigned before this half uses it.
        ExtractScript afterCreateScript =
            _extractObject.getScript(ExtractScript.EXEC_AFTER_CREATE);
        if (afterCreateScript != null)
        {
            afterCreate = afterCreateScript.getPath();
        }
        else
        {
            afterCreate = _defaultFileDir;
        }
        afterCreateEncoding = _defaultEncoding; // get the default
        if (afterCreateScript != null
            && (afterCreateScript.getEncoding() != null && afterCreateScript.getEncoding().length() > 0))
            afterCreateEncoding = afterCreateScript.getEncoding(); // use the value that we have

        if (afterCreateScript != null)
            bChecked = afterCreateScript.isSelectedFile();
        else
            bChecked = false; // only check if specified

        ResourceUtils.resButton(_postCreateCheckBox, ExtractResources.getString("AFTER_CREATE"));
        _postCreateCheckBox.setToolTipText(ExtractResources.getString("AFTER_CREATE_TIP"));
        _postCreateCheckBox.setSelected(bChecked);
        _postCreateChooser.showEncodings(true);

        _postCreateChooser.setFileFilter(filter);
        _postCreateChooser.setEnabled(bChecked);
        _postCreateChooser.setCheckIfFileExists(true);
        _postCreateChooser.setPathContext(_targetFormat.getUrlPathContext());
        _postCreateChooser.setText(afterCreate);
        _postCreateChooser.setEncoding(afterCreateEncoding);

        _postCreateCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    JCheckBox source = (JCheckBox)event.getSource();
                    _postCreateChooser.setEnabled(source.isSelected());
                }
            });
        // This is the same metadata gate that was applied to the before-create controls.
        if (!_extractObject.isExtractMetaData()) {
          _postCreateCheckBox.setEnabled(false);
          _postCreateChooser.setEnabled(false);
        }
    }

    /**
     * Mirrors initCreateScripts for the before-load and after-load points, but gates the controls
     * on isExtractData instead of isExtractMetaData. showPanel calls it only for data objects or
     * data files.
     */
    private void initLoadScripts()
    {
        // get/create the object panel for 'before load'
        boolean bChecked;
        String beforeLoad;
        String beforeLoadEncoding;
        ExtractScript beforeLoadScript =
            _extractObject.getScript(ExtractScript.EXEC_BEFORE_LOAD);
        if (beforeLoadScript != null)
        {
            beforeLoad = beforeLoadScript.getPath();
        }
        else
        {
            beforeLoad = _defaultFileDir;
        }

        beforeLoadEncoding = _defaultEncoding; // get the default
        if (beforeLoadScript != null
            && (beforeLoadScript.getEncoding() != null && beforeLoadScript.getEncoding().length() > 0))
            beforeLoadEncoding = beforeLoadScript.getEncoding(); // use the value that we have



        if (beforeLoadScript != null)
        {
            bChecked = beforeLoadScript.isSelectedFile();
        }
        else
        {
            bChecked = false; // scripts only selected by default if specified
        }

        ResourceUtils.resButton(_preLoadCheckBox, ExtractResources.getString("BEFORE_LOAD"));
        _preLoadCheckBox.setToolTipText(ExtractResources.getString("BEFORE_LOAD_TIP"));
        _preLoadCheckBox.setSelected(bChecked);
        _preLoadChooser.showEncodings(true);

        _preLoadChooser.setFileFilter(filter);
        _preLoadChooser.setEnabled(bChecked);
        _preLoadChooser.setCheckIfFileExists(true);
        _preLoadChooser.setPathContext(_targetFormat.getUrlPathContext());
        _preLoadChooser.setText(beforeLoad);
        _preLoadChooser.setEncoding(beforeLoadEncoding);


        _preLoadCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    JCheckBox source = (JCheckBox)event.getSource();
                    _preLoadChooser.setEnabled(source.isSelected());
                }
            });

        // The load controls are disabled when data is not extracted, even if a saved script marked
        // them as selected.
        if (!_extractObject.isExtractData()) {
          _preLoadCheckBox.setEnabled(false);
          _preLoadChooser.setEnabled(false);
        }
        // get/create the object panel for 'after load'
        String afterLoad;
        String afterLoadEncoding;
        ExtractScript afterLoadScript =
            _extractObject.getScript(ExtractScript.EXEC_AFTER_LOAD);
        if (afterLoadScript != null)
        {
            afterLoad = afterLoadScript.getPath();
        }
        else
        {
            afterLoad = _defaultFileDir;
        }

        afterLoadEncoding = _defaultEncoding; // get the default
        if (afterLoadScript != null
            && (afterLoadScript.getEncoding() != null && afterLoadScript.getEncoding().length() > 0))
            afterLoadEncoding = afterLoadScript.getEncoding(); // use the value that we have

        if (afterLoadScript != null)
            bChecked = afterLoadScript.isSelectedFile();
        else
            bChecked = false; // only check if specified

        ResourceUtils.resButton(_postLoadCheckBox, ExtractResources.getString("AFTER_LOAD"));
        _postLoadCheckBox.setToolTipText(ExtractResources.getString("AFTER_LOAD_TIP"));
        _postLoadCheckBox.setSelected(bChecked);
        _postLoadChooser.showEncodings(true);

        _postLoadChooser.setFileFilter(filter);
        _postLoadChooser.setEnabled(bChecked);
        _postLoadChooser.setCheckIfFileExists(true);
        _postLoadChooser.setPathContext(_targetFormat.getUrlPathContext());
        _postLoadChooser.setText(afterLoad);
        _postLoadChooser.setEncoding(afterLoadEncoding);

        _postLoadCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    JCheckBox source = (JCheckBox)event.getSource();
                    _postLoadChooser.setEnabled(source.isSelected());
                }
            });
        if (!_extractObject.isExtractData()) {
          _postLoadCheckBox.setEnabled(false);
          _postLoadChooser.setEnabled(false);
        }
    }

    /**
     * Fills only the initial-script chooser and creates its title label. The path and encoding
     * follow the same saved-or-default rules as the create scripts, for example the default
     * directory and encoding when no initial script is saved.
     */
    private void initInitialScript()
    {
        // get/create the object panel for 'Initial'
        String initial;
        String encoding;
        ExtractScript initialScript = _extractObject.getScript(ExtractScript.EXEC_INITIAL);
        if (initialScript != null)
        {
            initial = initialScript.getPath();
        }
        else
        {
            initial = _defaultFileDir;
        }

        encoding = _defaultEncoding; // get the default
        if (initialScript != null
            && (initialScript.getEncoding() != null && initialScript.getEncoding().length() > 0))
            encoding = initialScript.getEncoding(); // use the value that we have

        boolean bChecked;
        if (initialScript != null)
            bChecked = initialScript.isSelectedFile();
        else
            bChecked = false; // only check if specified

        // The label is created here, not as a field initializer, so it exists only for type 2
        // objects; showPanel reads it afterwards.
        _initialLabel = new JLabel(ExtractResources.getString("INITIAL"));
        _initialChooser.showEncodings(true);

        _initialChooser.setFileFilter(filter);
        // There is no checkbox for the initial script, so the chooser is always enabled;
        // nothing in this class changes it later.
        _initialChooser.setEnabled(true);
        _initialChooser.setCheckIfFileExists(true);
        _initialChooser.setPathContext(_targetFormat.getUrlPathContext());
        _initialChooser.setText(initial);
        _initialChooser.setEncoding(encoding);

    }

    /**
     * Does for the final script what initInitialScript does for the initial one, using the
     * EXEC_FINAL entry and the FINAL label text; showPanel calls it only for type 3.
     */
    private void initFinalScript()
    {
        // get/create the object panel for 'Final'
        String fin;
        String encoding;
        ExtractScript finalScript = _extractObject.getScript(ExtractScript.EXEC_FINAL);
        if (finalScript != null)
        {
            fin = finalScript.getPath();
        }
        else
        {
            fin = _defaultFileDir;
        }

        encoding = _defaultEncoding; // get the default
        if (finalScript != null
            && (finalScript.getEncoding() != null && finalScript.getEncoding().length() > 0))
            encoding = finalScript.getEncoding(); // use the value that we have

        boolean bChecked;
        if (finalScript != null)
            bChecked = finalScript.isSelectedFile();
        else
            bChecked = false; // only check if specified

        // As with the initial label, this is created only on this path, and the type 3 layout
        // branch depends on it being set.
        _finalLabel = new JLabel(ExtractResources.getString("FINAL"));
        _finalChooser.showEncodings(true);

        _finalChooser.setFileFilter(filter);
        // As with the initial script, no checkbox exists, so the chooser is always enabled and
        // never changed by this class afterwards.
        _finalChooser.setEnabled(true);
        _finalChooser.setCheckIfFileExists(true);
        _finalChooser.setPathContext(_targetFormat.getUrlPathContext());
        _finalChooser.setText(fin);
        _finalChooser.setEncoding(encoding);

    }

    public boolean isPreCreate()
    {
        // This reflects the user's last click, or the restored state if the metadata gate disabled
        // the checkbox.
        return _preCreateCheckBox.isSelected();
    }

    public String getPreCreate()
    {
        // The path is trimmed so spaces typed around it are dropped; an empty or untouched chooser
        // still returns its text.
        return _preCreateChooser.getText().trim();
    }

    public String getPreCreateEncoding()
    {
        // The encoding comes from the chooser, which shows the saved or default value until the
        // user picks another one.
        return _preCreateChooser.getEncoding().trim();
    }

    public boolean isPostCreate()
    {
        return _postCreateCheckBox.isSelected();
    }

    public String getPostCreate()
    {
        return _postCreateChooser.getText().trim();
    }

    public String getPostCreateEncoding()
    {
        return _postCreateChooser.getEncoding().trim();
    }

    public boolean isPreLoad()
    {
        // The load checkboxes are set up only for data objects or data files; for any other object
        // this one keeps the JCheckBox default of unselected.
        return _preLoadCheckBox.isSelected();
    }

    public String getPreLoad()
    {
        // As with the create getters, this returns the trimmed chooser text whether or not the
        // checkbox is selected.
        return _preLoadChooser.getText().trim();
    }

    public String getPreLoadEncoding()
    {
        return _preLoadChooser.getEncoding().trim();
    }

    public boolean isPostLoad()
    {
        // This follows the same rules as isPreLoad: the selection is restored from the saved
        // after-load script, and it stays unselected when no load controls were set up.
        return _postLoadCheckBox.isSelected();
    }

    public String getPostLoad()
    {
        return _postLoadChooser.getText().trim();
    }

    public String getPostLoadEncoding()
    {
        return _postLoadChooser.getEncoding().trim();
    }
    
    public boolean isInitial()
    {
        // The answer depends only on the object's type and not on any user input, because the
        // initial chooser has no checkbox; it is true exactly for type 2.
        return (_extractObject.getType() == 2) ? true : false;
    }

    public String getInitial()
    {
        // The initial chooser is configured only for type 2, so callers check isInitial before
        // relying on this value.
        return _initialChooser.getText().trim();
    }

    public String getInitialEncoding()
    {
        return _initialChooser.getEncoding().trim();
    }

    public boolean isFinal()
    {
        // As with isInitial, this depends only on the type and is true exactly for type 3.
        return (_extractObject.getType() == 3) ? true : false;
    }

    public String getFinal()
    {
        // The final chooser is configured only for type 3; the value returned is its trimmed path
        // text.
        return _finalChooser.getText().trim();
    }

    public String getFinalEncoding()
    {
        return _finalChooser.getEncoding().trim();
    }
}
