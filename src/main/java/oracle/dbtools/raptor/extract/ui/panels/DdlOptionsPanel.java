package oracle.dbtools.raptor.extract.ui.panels;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.ddl.DDLFormatHelper;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.ide.util.ResourceUtils;

/**
 * DdlOptionsPanel is used for both the Export to DDL wizard and the preferences.
 */
public class DdlOptionsPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Usage values. initComponents picks the title of the _exportDDL box from them.
   */
  public static int PREFERENCES = 0;
  public static int WIZARD = 1;
  protected JCheckBox _exportDDL = new JCheckBox();
  protected JCheckBox _schema = new JCheckBox();
  protected JCheckBox _segments = new JCheckBox();
  protected JCheckBox _partitioning = new JCheckBox();
  protected JCheckBox _tablespace = new JCheckBox();
  protected JCheckBox _terminiator = new JCheckBox();
  protected JCheckBox _pretty = new JCheckBox();
  protected JCheckBox _byte = new JCheckBox();
  protected JCheckBox _force = new JCheckBox();
  protected JCheckBox _drop = new JCheckBox();
  protected JCheckBox _cascade = new JCheckBox();
  protected JCheckBox _grant = new JCheckBox();
  protected JCheckBox _dep = new JCheckBox();
  protected JCheckBox _constraint = new JCheckBox();
  protected JCheckBox _refConstraint = new JCheckBox();
  protected JCheckBox _trigger = new JCheckBox();
  protected JCheckBox _dummy1 = new JCheckBox();
  protected JCheckBox _dummy2 = new JCheckBox();
  protected JCheckBox _dummy3 = new JCheckBox();
  protected JCheckBox _alter = new JCheckBox();
  protected JCheckBox _truncate = new JCheckBox();
  protected JComboBox<String> _version = new JComboBox<String>();
  protected JLabel _versionLabel = new JLabel();
  /**
   * getFormat writes the box states into this instance and returns it, so callers share one
   * object.
   */
  protected DDLFormat     _format;
  protected int           _usage;

  /**
   * Construct and initialize content.
   */
  public DdlOptionsPanel(DDLFormat f)
  {
    // A panel built from a format is always in wizard usage.
    _usage = WIZARD;

    _format = f;
    
    initVersionComponent();
  }
  
  
  /**
   * Construct with the given usage and a default format.
   */
  public DdlOptionsPanel(int usage)
  {
    _usage = usage;
    // Preference usage starts from a new DDLFormat, and getFormat fills that object in.
    _format = new DDLFormat();
    
    initVersionComponent();
  }

  public JCheckBox getExportDDLComponent()
  {
    return _exportDDL;
  }
  
  public JCheckBox getSchemaComponent()
  {
    return _schema;
  }

  public void setUsage(int usage)
  {
    _usage = usage;
  }
  
  /**
   * Get the format from the choices made in the dialog.
   * @return the format
   */
  public DDLFormat getFormat()
  {
    // Each call overwrites every listed option in _format from the current box states.
    _format.isExtractEnabled(_exportDDL.isSelected());
    _format.setAlter(_alter.isSelected());
    _format.setForce(_force.isSelected());
    _format.setByte(_byte.isSelected());
    _format.setPretty(_pretty.isSelected());
    _format.setTerminiator(_terminiator.isSelected());
     
    _format.setSegments(_segments.isSelected());
    _format.setPartitioning(_partitioning.isSelected());
    
    _format.setTablespace(_tablespace.isSelected());
    _format.setSchema(_schema.isSelected());
    _format.setDrop(_drop.isSelected());
    _format.setCascade(_cascade.isSelected());
    _format.setGrant(_grant.isSelected());
    _format.setDep(_dep.isSelected());
    _format.setConstraint(_constraint.isSelected());
    _format.setRefConstraint(_refConstraint.isSelected());
    _format.setTrigger(_trigger.isSelected());

    _format.setTruncate(_truncate.isSelected());
    // Null when the combo box has no selection.
    _format.setVersion((String)_version.getSelectedItem());
    
    return _format;
  }

  /**
   * Set the format in the dialog
   */
  public void setFormat(DDLFormat f)
  {
    // Only the controls change. _format still refers to the object given at construction, so a
    // later getFormat writes into that object, not into f.
    _exportDDL.setSelected(f.isExtractEnabled());
    
    _alter.setSelected(f.getAlter());
    _force.setSelected(f.getForce());
    _byte.setSelected(f.getByte());
    _pretty.setSelected(f.getPretty());
    _terminiator.setSelected(f.getTerminator());
    
    _segments.setSelected(f.getSegments());
    _partitioning.setSelected(f.getPartitioning());
    
    _tablespace.setSelected(f.getTablespace());
    _schema.setSelected(f.getSchema());
    _drop.setSelected(f.getDrop());
    _cascade.setSelected(f.getCascade());
    _grant.setSelected(f.getGrant());
    _dep.setSelected(f.getDep());
    _constraint.setSelected(f.getConstraint());
    _refConstraint.setSelected(f.getRefConstraint());
    _trigger.setSelected(f.getTrigger());
    _truncate.setSelected(f.getTruncate());
    // A non-editable JComboBox ignores an item not in its list. setVersionList must already hold
    // this version, or the selection stays where it was.
    _version.setSelectedItem(f.getVersion());
  }




  /**
   * Initialize components.
   * 
   * Default for this panel is to show the "Export DDL" panel.
   * If the preferences are being shown, and it is not a deployment preference (the default)
   * then the "Export DDL" title won't show since this panel is being called on the Export DDL preference.
   */
  protected void initComponents() {
    String exportDDLTitle = ExportWizArb.getString("OPT_TITLE");
    
    // In preference usage, a preference value of 3 gets the DEPLOY_OPT_TITLE_PREF title and any
    // other value gets OPT_TITLE_PREF. Wizard usage keeps OPT_TITLE.
    if (_usage==PREFERENCES && _format.getPreference()!=3) {
      exportDDLTitle = ExportWizArb.getString("OPT_TITLE_PREF");
    } else if (_usage==PREFERENCES) {
      exportDDLTitle = ExportWizArb.getString("DEPLOY_OPT_TITLE_PREF");      
    }
   
    ResourceUtils.resButton(_exportDDL, exportDDLTitle);
    ResourceUtils.resButton(_schema, DDLFormatHelper.getLabelText(DDLFormat.SCHEMA));
    ResourceUtils.resButton(_segments, DDLFormatHelper.getLabelText(DDLFormat.STORAGE));
    ResourceUtils.resButton(_partitioning, DDLFormatHelper.getLabelText(DDLFormat.PARTITIONING));
    ResourceUtils.resButton(_tablespace, DDLFormatHelper.getLabelText(DDLFormat.TABLESPACE));
    ResourceUtils.resButton(_terminiator, DDLFormatHelper.getLabelText(DDLFormat.TERM));
    ResourceUtils.resButton(_pretty, DDLFormatHelper.getLabelText(DDLFormat.PRETTY));
    ResourceUtils.resButton(_byte, DDLFormatHelper.getLabelText(DDLFormat.BYTE));
    ResourceUtils.resButton(_force, DDLFormatHelper.getLabelText(DDLFormat.FORCE));
    ResourceUtils.resButton(_alter, DDLFormatHelper.getLabelText(DDLFormat.ALTER));
    ResourceUtils.resButton(_drop, DDLFormatHelper.getLabelText(DDLFormat.DROP));
    ResourceUtils.resButton(_cascade, DDLFormatHelper.getLabelText(DDLFormat.CASCADE));
    ResourceUtils.resButton(_grant, DDLFormatHelper.getLabelText(DDLFormat.GRANT));
    ResourceUtils.resButton(_dep, DDLFormatHelper.getLabelText(DDLFormat.DEPS));
    ResourceUtils.resButton(_constraint, DDLFormatHelper.getLabelText(DDLFormat.CONS));
    ResourceUtils.resButton(_refConstraint, DDLFormatHelper.getLabelText(DDLFormat.REF_CONS));
    ResourceUtils.resButton(_trigger, DDLFormatHelper.getLabelText(DDLFormat.TRIG));
    ResourceUtils.resButton(_truncate, DDLFormatHelper.getLabelText(DDLFormat.TRUNCATE));

    // Binds the label to the combo box it names.
    ResourceUtils.resLabel(_versionLabel, _version, DDLFormatHelper.getLabelText(DDLFormat.VERSION));
  }
  
  /**
   * These strings are the list entries. The Version constants below are built from the same
   * strings, so each entry matches its threshold.
   */
  private static final String s10_1 = "10.1";
  private static final String s10_2 = "10.2";
  private static final String s11_1 = "11.1";
  private static final String s11_2 = "11.2";
  private static final String s12_1 = "12.1";
  private static final String s12_2 = "12.2";
  
  private static final Version v10_1 = new Version(s10_1);
  private static final Version v10_2 = new Version(s10_2);
  private static final Version v11_1 = new Version(s11_1);
  private static final Version v11_2 = new Version(s11_2);
  private static final Version v12_1 = new Version(s12_1);
  private static final Version v12_2 = new Version(s12_2);
  
  // Initialize the version list.
  private void initVersionComponent()
  {
    // By default initialize the list to just latest and compatible.
    this.setVersionList(null);
  
    _version.setToolTipText(ExtractResources.getString("VERSION_TIP"));
  }

  /**
   * Set the list of versions, default to compatible and latest.
   * Based on the passed in version.
   * 
   * @param version
   */
  public void setVersionList(Version version)
  {
    // Clearing also drops the current selection, so callers must set the version again after this.
    _version.removeAllItems();
    // These two entries always come first, whatever version is given.
    _version.addItem(DDLFormat.COMPATIBLE);
    _version.addItem(DDLFormat.LATEST);
    if (version != null)
    {
      // A release is offered only when the given version is strictly higher. Example: 11.2 adds
      // 10.1, 10.2 and 11.1, but not 11.2 itself.
      if (version.compareTo(v10_1) > 0)
      {
        _version.addItem(s10_1);
      }
      if (version.compareTo(v10_2) > 0)
      {
        _version.addItem(s10_2);
      }
      if (version.compareTo(v11_1) > 0)
      {
        _version.addItem(s11_1);
      }
      if (version.compareTo(v11_2) > 0)
      {
        _version.addItem(s11_2);
      }
      if (version.compareTo(v12_1) > 0)
      {
        _version.addItem(s12_1);
      }
      if (version.compareTo(v12_2) > 0)
      {
        _version.addItem(s12_2);
      }
    }
  }
  
  /**
   * Get checked state of schema checkbox.
   * 
   * @return true if selected.
   */
  public boolean getSchema()
  {
    return _schema.isSelected();
  }
  
  /**
   * Get checked state of segment checkbox.
   * 
   * @return true if selected.
   */
  public boolean getSegments()
  {
    return _segments.isSelected();
  }
  
  /**
   * Get checked state of partitioning checkbox.
   * 
   * @return true if selected.
   */
  public boolean getPartitioning()
  {
    return _partitioning.isSelected();
  }
  
  /**
   * Get checked state of tablespace checkbox.
   * 
   * @return true if selected.
   */
  public boolean getTablespaces()
  {
    return _tablespace.isSelected();
  }
  
  /**
   * Get checked state of pretty checkbox.
   * 
   * @return true if selected.
   */
  public boolean getPretty()
  {
    return _pretty.isSelected();
  }
  
  /**
   * Get checked state of terminator checkbox.
   * 
   * @return true if selected.
   */
  public boolean getTerminator()
  {
    return _terminiator.isSelected();
  }
  
  /**
   * Get checked state of byte checkbox.
   * 
   * @return true if selected.
   */
  public boolean getByte()
  {
    return _byte.isSelected();
  }
  
  /**
   * Get checked state of force checkbox.
   * 
   * @return true if selected.
   */
  public boolean getForce()
  {
    return _force.isSelected();
  }
  
  /**
   * Get checked state of alter checkbox.
   * 
   * @return true if selected.
   */
  public boolean getAlter()
  {
    return _alter.isSelected();
  }
  
  /**
   * Get checked state of truncate checkbox.
   * 
   * @return true if selected.
   */
  public boolean getTruncate()
  {
    return _truncate.isSelected();
  }
  
  /**
   * Get checked state of drop checkbox.
   * 
   * @return true if selected.
   */
  public boolean getDrop()
  {
    return _drop.isSelected();
  }
  
  /**
   * Get checked state of cascade checkbox.
   * 
   * @return true if selected.
   */
  public boolean getCascade()
  {
    return _cascade.isSelected();
  }
  
  /**
   * Get checked state of grant checkbox.
   * 
   * @return true if selected.
   */
  public boolean getGrant()
  {
    return _grant.isSelected();
  }
  
  /**
   * Get checked state of dependency checkbox.
   * 
   * @return true if selected.
   */
  public boolean getDep()
  {
    return _dep.isSelected();
  }
  
  /**
   * Get checked state of constraint checkbox.
   * 
   * @return true if selected.
   */
  public boolean getConstraint()
  {
    return _constraint.isSelected();
  }
  
  /**
   * Get checked state of constraint referential checkbox.
   * 
   * @return true if selected.
   */
  public boolean getRefConstraint()
  {
    return _refConstraint.isSelected();
  }
  
  /**
   * Get checked state of trigger checkbox.
   * 
   * @return true if selected.
   */
  public boolean getTrigger()
  {
    return _trigger.isSelected();
  }
  
  /**
   * Set checked state of schema checkbox.
   */
  public void setSchema(boolean state)
  {
    _schema.setSelected(state);
  }
  
  /**
   * Set checked state of segment checkbox.
   */
  public void setSegments(boolean state)
  {
    _segments.setSelected(state);
  }
  
  /**
   * Set checked state of partitioning checkbox.
   */
  public void setPartitioning(boolean state)
  {
    _partitioning.setSelected(state);
  }
  
  /**
   * Set checked state of tablespace checkbox.
   */
  public void setTablespace(boolean state)
  {
    _tablespace.setSelected(state);
  }
  
  /**
   * Set checked state of pretty checkbox.
   */
  public void setPretty(boolean state)
  {
    _pretty.setSelected(state);
  }
  
  /**
   * Set checked state of terminator checkbox.
   */
  public void setTerminator(boolean state)
  {
    _terminiator.setSelected(state);
  }
  
  /**
   * Set checked state of byte checkbox.
   */
  public void setByte(boolean state)
  {
    _byte.setSelected(state);
  }
  
  /**
   * Set checked state of force checkbox.
   */
  public void setForce(boolean state)
  {
    _force.setSelected(state);
  }
  
  /**
   * Set checked state of alter checkbox.
   */
  public void setAlter(boolean state)
  {
    _alter.setSelected(state);
  }
  
  /**
   * Set checked state of truncate checkbox.
   */
  public void setTruncate(boolean state)
  {
    _truncate.setSelected(state);
  }
  
  /**
   * Set checked state of drop checkbox.
   */
  public void setDrop(boolean state)
  {
    _drop.setSelected(state);
  }
  
  /**
   * Set checked state of cascade checkbox.
   */
  public void setCascade(boolean state)
  {
    _cascade.setSelected(state);
  }
  
  /**
   * Set checked state of grant checkbox.
   */
  public void setGrant(boolean state)
  {
    _grant.setSelected(state);
  }
  
  /**
   * Set checked state of dependency checkbox.
   */
  public void setDep(boolean state)
  {
    _dep.setSelected(state);
  }
  
  /**
   * Set checked state of constraint checkbox.
   */
  public void setConstraint(boolean state)
  {
    _constraint.setSelected(state);
  }
  
  /**
   * Set checked state of constraint referential checkbox.
   */
  public void setRefConstraint(boolean state)
  {
    _refConstraint.setSelected(state);
  }
  
  /**
   * Set checked state of trigger checkbox.
   */
  public void setTrigger(boolean state)
  {
    _trigger.setSelected(state);
  }
  
  
  
  /**
   * Set the value for the version combo box.
   */
  public void setVersion(String version)
  {
    _version.setSelectedItem(version);
  }
  
  /**
   * Affects only the schema box. enableOptions covers the rest.
   */
  public void enableSchema(boolean enable)
  {
    _schema.setEnabled(enable);
  }
  
  /**
   * Enable/disable all of the option checkboxes.
   */
  public void enableOptions(boolean enable)
  {
    // The _exportDDL box is left as it is. The version label is switched together with its combo
    // box.
    _schema.setEnabled(enable);
    _segments.setEnabled(enable);
    _partitioning.setEnabled(enable);
    _tablespace.setEnabled(enable);
    _terminiator.setEnabled(enable);
    _pretty.setEnabled(enable);
    _byte.setEnabled(enable);
    _force.setEnabled(enable);
    _alter.setEnabled(enable);
    _drop.setEnabled(enable);
    _cascade.setEnabled(enable);
    _grant.setEnabled(enable);
    _dep.setEnabled(enable);
    _constraint.setEnabled(enable);
    _refConstraint.setEnabled(enable);
    _trigger.setEnabled(enable);
    _truncate.setEnabled(enable);
    _versionLabel.setEnabled(enable);
    _version.setEnabled(enable);
  }

}
