/*
 * Lays out DDL export options on top of DdlOptionsPanel. getPanel puts a checkbox for each option
 * the DDLFormat marks as shown into a four-column SpringLayout grid and pads the last row with
 * hidden dummies. Below the grid it adds either an alter checkbox or a version selector, then
 * wraps everything in a titled pane headed by the export-DDL checkbox or, in one preferences case,
 * a plain label. An item listener on the export checkbox turns the options on or off, and a flag
 * keeps it attached at most once.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.controls.SpringUtilities;
import oracle.dbtools.raptor.ddl.DDLResources;
import oracle.dbtools.raptor.extract.ui.panels.DdlOptionsPanel;

public class ExportDdlOptionsPanel extends DdlOptionsPanel {

  private static final long serialVersionUID = 1L;
   
  private JPanel _optionsPanel;
  private JPanel _options2Panel;
  private ItemListener _exportListener;
  private boolean _exportListenerAdded = false;
  
  public ExportDdlOptionsPanel(DDLFormat format) {
    super(format);
  }
  
  public ExportDdlOptionsPanel(int usage) {
    super(usage);
  }

  /**
   * Calls the superclass getFormat for its effect and returns the inherited _format field, not the
   * value that call returns.
   */
  public DDLFormat getFormat() {
    super.getFormat();
    return _format;
  }

  public JPanel getPanel() {
    _optionsPanel = new JPanel(new SpringLayout());
    super.initComponents();
    // Attached after initComponents, so the listener goes on the export checkbox that exists at
    // that point.
    addExportListener();
    
    setFormat(_format);
    Integer count = 0;
    if (_format.getShowByte()) {
      _optionsPanel.add(_byte);
      count++;
    }
    if (_format.getShowForce()) {
      _optionsPanel.add(_force);
      count++;
    }
    if (_format.getShowCascade()) {
      _optionsPanel.add(_cascade);
      count++;
    }
    if (_format.getShowConstraint()) {
      _optionsPanel.add(_constraint);
      count++;
    }   
    if (_format.getShowDep()) {
      _optionsPanel.add(_dep);
      count++;
    }
    if (_format.getShowDrop()) {
      _optionsPanel.add(_drop);
      count++;
    }
    if (_format.getShowGrant()) {
      _optionsPanel.add(_grant);
      count++;
    }
    if (_format.getShowPartitioning()) {
      _optionsPanel.add(_partitioning);
      count++;
    }
    if (_format.getShowPretty()) {
      _optionsPanel.add(_pretty);
      count++;
    }
    if (_format.getShowRefConstraint()) {
      _optionsPanel.add(_refConstraint);
      count++;
    }
    if (_format.getShowSchema()) {
      _optionsPanel.add(_schema);
      count++;
    }
    if (_format.getShowSegments()) {
      _optionsPanel.add(_segments);
      count++;
    }
    if (_format.getShowTablespace()) {
      _optionsPanel.add(_tablespace);
      count++;
    }
    if (_format.getShowTerminator()) {
      _optionsPanel.add(_terminiator);
      count++;
    }
    if (_format.getShowTrigger()) {
      _optionsPanel.add(_trigger);
      count++;
    }
    // The row count is count/4 rounded up, and the last row is filled with dummies. For 10
    // options, num is 2.5 and rows is 2, so rows becomes 3 and addDummies(2) fills out 12 cells.
    // For 8 options, num equals rows and nothing is added.
    float num = ((float)count/4);
    int rows = count.intValue()/4;
    if (num > rows) {
      rows++;
      addDummies(rows*4 - count);
    }
    SpringUtilities.makeCompactGrid(_optionsPanel, rows, 4, 10, 6, 10, 3);
    
    JPanel boxPanel = new JPanel(new GridBagLayout());
    boxPanel.add(_optionsPanel, new GridBagConstraints(0, 0, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    boxPanel.add(javax.swing.Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      
    // The alter checkbox takes precedence. The version row appears only when alter is hidden, so
    // at most one second row is placed at gridy 1.
    if (_format.getShowAlter()) {
      _options2Panel = new JPanel(new GridBagLayout());
      _options2Panel.add(_alter, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
      boxPanel.add(_options2Panel, new GridBagConstraints(0, 1, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
      boxPanel.add(javax.swing.Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    } else if (_format.getShowVersion()) {
      _options2Panel = new JPanel(new GridBagLayout());
      _options2Panel.add(_versionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 8, 0), 0, 0));
      _options2Panel.add(_version, new GridBagConstraints(1, 0, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 8, 8, 0), 0, 0));
      boxPanel.add(_options2Panel, new GridBagConstraints(0, 1, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
      boxPanel.add(javax.swing.Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    TitledPane titledPane = null;
    // For PREFERENCES usage with preference value 3, a static label is the title instead of the
    // export checkbox, so there is no checkbox to toggle in that case.
    if (_usage == PREFERENCES && _format.getPreference() == 3) {
      JLabel label = new JLabel(DDLResources.getString("DEPLOY_OPT_TITLE_PREF"));
      titledPane = new TitledPane(label, boxPanel);
    } else {
       titledPane = new TitledPane(_exportDDL, boxPanel);
    }
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(titledPane, new GridBagConstraints(0, 0, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(javax.swing.Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    return panel;
  }

  /**
   * num is the padding for the last row, which is 1 to 3 here. For num 2, _dummy1 is added, num
   * drops to 1, _dummy2 is added, num drops to 0 and the method returns. The placeholders are made
   * invisible so they fill grid cells without showing anything.
   */
  private void addDummies(int num) {
    _optionsPanel.add(_dummy1);
    _dummy1.setVisible(false);
    if (--num == 0) return;
    _optionsPanel.add(_dummy2);
    _dummy2.setVisible(false);
    if (--num == 0) return;
    _optionsPanel.add(_dummy3);
    _dummy3.setVisible(false);
  }
  
  /**
   * Restores fixed defaults on the checkboxes only. Schema, terminator, pretty printing,
   * constraints, referential constraints and triggers are checked, and every other option is
   * unchecked.
   */
  public void setDefault() {
    _schema.setSelected(true);
    _segments.setSelected(false);
    _partitioning.setSelected(false);
    _tablespace.setSelected(false);   
    _terminiator.setSelected(true);
    _pretty.setSelected(true);
    
    _byte.setSelected(false);
    _force.setSelected(false);
    _alter.setSelected(false);
    _drop.setSelected(false);
    _cascade.setSelected(false);
    _grant.setSelected(false);
    _dep.setSelected(false);
    _constraint.setSelected(true);
    _refConstraint.setSelected(true);
    _trigger.setSelected(true);
    _truncate.setSelected(false);
  }

  /**
   * Same order as the data panel. With true, the listener goes on before unchecking, so the
   * options become disabled and the user can toggle the box. With false, the box is checked while
   * the listener is still live, then greyed out, and the listener is removed.
   */
  public void allowDisable(boolean disable) {
    if (disable) {
    	addExportListener();
    }
    _exportDDL.setSelected(!disable);
    _exportDDL.setEnabled(disable);
    if (!disable) {
    	removeExportListener();
    }
  }
  
  public void removeExportListener() {
	  if (_exportListenerAdded) {
		   _exportDDL.removeItemListener(_exportListener);
	  }
	  // Cleared in both branches, so a later addExportListener always builds and attaches a new
	  // listener.
	  _exportListenerAdded = false;
  }
  
  /**
   * Add listener on the export checkbox that enables the DDL options
   */
  void addExportListener() {
	// The flag check makes repeated calls, such as from getPanel and allowDisable, attach only one
	// listener.
	if (!_exportListenerAdded) {
		_exportListener = new ItemListener() {
		      public void itemStateChanged(ItemEvent e) {
		    	enableOptions(_exportDDL.isSelected());
		      }
	    };
	    _exportDDL.addItemListener(_exportListener);
	    _exportListenerAdded = true;
	}
  }
  
}
