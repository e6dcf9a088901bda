/*
 * Shows the Autotrace and Explain Plan preferences page and copies its state to and from the
 * SerializedData singleton. The constructor builds the layout once, and it builds the two
 * checkable lists from the option keys present at that time. onEntry sets each list check and each
 * checkbox from the stored values. onExit writes every known option key back as true or false,
 * copies the checkboxes, and persists with SerializedData.write(). The set/unset methods edit the
 * checked sets directly between these two calls.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.SerializedData;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.ui.builders.ListBuilder;
import oracle.javatools.util.ListenableCollection;

/**
 * Autotrace and Explain Plan preferences page
 *
 */
public class AutotraceInfo
  extends DefaultTraversablePanel
    implements ActionListener
{
  private static final long serialVersionUID = 1L;
  
  private JCheckBox chkMyStat = new JCheckBox();
  private JCheckBox abbrevStat = new JCheckBox();
  private JCheckBox skipNullCols = new JCheckBox();
  /**
   * Read-only copy of skipNullCols shown under the Explain Plan column; a listener in jbInit keeps
   * it in step, and onExit never reads it.
   */
  private JCheckBox skipNullCols1 = new JCheckBox();
  private JCheckBox fetchAllRows = new JCheckBox();
  private JCheckBox searchInsight = new JCheckBox(); 
  /**
   * Checked entries of the autotrace and explain lists, returned by ListBuilder.setCheckable in
   * jbInit; onEntry and onExit use them as the selection state.
   */
  ListenableCollection<String> aItems; 
  ListenableCollection<String> eItems;
  
   /**
    * Any exception from jbInit is logged at WARNING with the top stack frame as the message
    * instead of being thrown, so construction still completes.
    */
   public AutotraceInfo() {
    setHelpID("f1_cdbdprefautotrace_html");
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      Logger logger = Logger.getLogger(getClass().getName());
      logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }

  public void onEntry(TraversableContext te) {
    SerializedData sd = SerializedData.getInstance();

    // Stored true checks the key and stored false unchecks it, so a check left over from an
    // earlier call does not carry over.
    for (String k : sd.explainOptions.keySet()) {
      if (sd.explainOptions.get(k)) eItems.add(k);
      else eItems.remove(k);
    }
    
    for (String k : sd.autotraceOptions.keySet())
    	if (sd.autotraceOptions.get(k)) aItems.add(k);
    	else aItems.remove(k);

    chkMyStat.setSelected(sd.myStat);
    abbrevStat.setSelected(sd.abbrevStat);
    skipNullCols.setSelected(sd.skipNullCols);
    // The mirror box has no setting of its own and shows the same stored value.
    skipNullCols1.setSelected(sd.skipNullCols);
    fetchAllRows.setSelected(sd.fetchAll);
    searchInsight.setSelected(sd.searchInsight);
    
  }

  /**
   * These edit only the checked set; onExit walks the stored map keys, so a name that is not
   * already a key there is not saved.
   */
  public void setAutoTraceOption(String opt) {
	  aItems.add(opt);
  };
  public void unsetAutoTraceOption(String opt) {
	  aItems.remove(opt);
  };
  public void setExplainPlanOption(String opt) {
	  eItems.add(opt);
  };
  public void unsetExplainPlanOption(String opt) {
	  eItems.remove(opt);
  };
  
  public void onExit(TraversableContext te) throws TraversalException  {
    SerializedData sd = SerializedData.getInstance();

    // Every existing key is rewritten, so unchecked entries are stored as false rather than left
    // unchanged.
    for (String k : sd.explainOptions.keySet()) {
      if (eItems.contains(k)) sd.explainOptions.put(k, true);
      else sd.explainOptions.put(k, false);
    }

    for (String k : sd.autotraceOptions.keySet()) {
      if (aItems.contains(k)) sd.autotraceOptions.put(k, true);
      else sd.autotraceOptions.put(k, false);
    }

    sd.myStat       = chkMyStat.isSelected();
    sd.abbrevStat   = abbrevStat.isSelected();
    sd.skipNullCols = skipNullCols.isSelected();
    sd.fetchAll     = fetchAllRows.isSelected();
    sd.searchInsight     = searchInsight.isSelected();
    
    // Persists only after all fields above are copied, so the written data includes every change
    // from this page.
    SerializedData.write();
  }

  private void jbInit()
    throws Exception
  {
    setLayout(new GridBagLayout());
    int padx = 5;
    int pady = 5;

    JLabel title1 = new JLabel(PreferencesArb.getString("AUTOTRACE"));
    add(title1, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));

    // Explain Plan header
    JLabel title2 = new JLabel(PreferencesArb.getString("EXPLAIN"));
    add(title2, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));

    // The list entries come from the key sets at build time, so keys added to the maps later do
    // not show up in the lists.
    LinkedList<String> propsA = new LinkedList<String>();
    for (String k : SerializedData.getInstance().autotraceOptions.keySet()) {
      propsA.add(k);
    }
    LinkedList<String> propsE = new LinkedList<String>();
    for (String k : SerializedData.getInstance().explainOptions.keySet()) {
        propsE.add(k);
     }

    ListBuilder builder = new ListBuilder();
    builder.setModel(propsA);
    builder.setRollover( true );
    // The checked collection starts empty; onEntry fills it from the stored values.
    aItems = builder.setCheckable( new LinkedList<String>() );
    
    JComponent list = builder.build().getGUI();
    // the lists span the rows up to here; the options below start after them
    int row = 11;
    // A grid height of 11 makes the autotrace list cover rows 1 through 11 in column 0.
    add(list, new GridBagConstraints(0, 1, 1, row, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 15, 0, 0), padx, pady));

    builder = new ListBuilder();
    builder.setModel(propsE);
    builder.setRollover( true );
    eItems = builder.setCheckable( new LinkedList<String>() );
    list = builder.build().getGUI();
    // row++ passes 11 as the height and then makes row 12, so MyStat lands on row 12 and Abbrev on
    // row 13.
    add(list, new GridBagConstraints(1, 1, 1, row++, 1.0D, 1.0D, 
      GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 15, 0, 0), padx, pady));

    // MyStat
    ResourceUtils.resButton(chkMyStat, PreferencesArb.getString("MYSTAT"));
    add(chkMyStat, new GridBagConstraints(0, row++, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));

    // "Abbrev" Statistics
    ResourceUtils.resButton(abbrevStat, PreferencesArb.getString("ABBREVSTAT"));
    add(abbrevStat, new GridBagConstraints(0, row++, 1, 1, 0.0D, 0.0D, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));

    
    // skipNullCols
    ResourceUtils.resButton(skipNullCols, PreferencesArb.getString("SKIPNULLCOLS"));
    // row is not advanced here because the mirror box shares row 14 in column 1; the increment
    // happens when that box is added.
    add(skipNullCols, new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));
    skipNullCols.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent event) {
    	  skipNullCols1.setSelected(skipNullCols.isSelected());
      }
    });
    // Disabled so the value can only be changed through the column-0 box that drives it.
    skipNullCols1.setEnabled(false);
    ResourceUtils.resButton(skipNullCols1, PreferencesArb.getString("SKIPNULLCOLS"));
    add(skipNullCols1, new GridBagConstraints(1, row++, 1, 1, 0.0D, 0.0D,
  	      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));

    // Fetch all rows
    ResourceUtils.resButton(fetchAllRows, PreferencesArb.getString("FETCHALL"));
    add(fetchAllRows, new GridBagConstraints(0, row++, 1, 1, 0.0D, 0.0D, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));

    ResourceUtils.resButton(searchInsight, PreferencesArb.getString("SEARCHINSIGHT"));
    add(searchInsight, new GridBagConstraints(0, row++, 1, 1, 0.0D, 0.0D, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), padx, pady));
    
  }

  public void actionPerformed(ActionEvent e) {
  }

	
}
