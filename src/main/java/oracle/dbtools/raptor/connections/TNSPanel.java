/*
 * Lets the user name an Oracle connection either by choosing a TNS alias from a combo box or by
 * typing a SQL*Net name. The combo box reads its aliases through DataModel from the list TNSHelper
 * returns. A change listener on both radio buttons enables whichever input matches the selected
 * choice and greys out the other. generateProperties writes the choice as a "customUrl" value plus
 * the TNS connection type, and updatePrompts parses that URL back into the controls.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.ide.util.ResourceUtils;

/* Panel for specifying Oracle TNS or SQL*Net connection type */
class TNSPanel extends JPanel implements OracleConnectionTypePanel
{

  // IDE components
  protected JRadioButton btnTns = new JRadioButton();
  protected JRadioButton btnSqlNet = new JRadioButton();

  protected JTextField tfdSqlNetName = new JTextField(15);
  protected ButtonGroup group = new ButtonGroup();


  public TNSPanel()
  {
    try
    {
      jbInit();
    } catch (Exception e)
    {
        // A failure while building the panel, including loading the alias list, is logged with its
        // first stack frame as the message instead of being thrown.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }

  @Override
  public void generateProperties(Properties properties)
  {
    String url = "";
    String tnsName = "";
    String sqlnetName = "";
    DBConfig.getInstance();
    if (btnTns.isSelected())
    {
      // With no alias selected the URL stays empty.
      if (cbxTnsName.getSelectedIndex() >= 0)
      {
          // the selected TNS alias is used as the URL
         url = (String)cbxTnsName.getSelectedItem();
      }
    } else if (btnSqlNet.isSelected())
    {
      // The typed name is appended to the OCI URL prefix.
      url = OracleConnectionPanel.OCI_URL + tfdSqlNetName.getText();
    }
    properties.setProperty("customUrl", url);
    properties.setProperty("OracleConnectionType", OracleConnectionType.TNS.name());
  }

  @Override
  public void updatePrompts(Properties values)
  {
      String url = values.getProperty("customUrl");
      // The name is the text after the last '@'; with no '@' lastIndexOf gives -1, so the whole
      // URL is used. Example: "x@orcl" gives "orcl".
      final String TNSNAME = url.substring(url.lastIndexOf('@') + 1);
      cbxTnsName.setSelectedItem(TNSNAME);
      // A non-editable JComboBox ignores an item that is not in its list, so this equality test
      // tells whether the name is a known alias; otherwise it goes to the SQL*Net field.
      if (cbxTnsName.getSelectedItem() != null && (cbxTnsName.getSelectedItem().equals(TNSNAME)))
      {
        btnTns.setSelected(true);
      } else
      {
        tfdSqlNetName.setText(TNSNAME);
        btnSqlNet.setSelected(true);
      }
  }

  /**
   * Combo box model that shows the name of each TNS entry and reports size 0 until data is set.
   */
  private class DataModel extends DefaultComboBoxModel
  {
    List<TCPTNSEntry> data = null;

    public void setData(ArrayList<TCPTNSEntry> newval)
    {
      assert newval != null;
      this.data = newval;
      // updateUI makes the combo box pick up the new list.
      cbxTnsName.updateUI();
    }

    public List<TCPTNSEntry> getData()
    {
      return data;
    }

    public TCPTNSEntry getRowData(int row)
    {
      return data.get(row);
    }

    @Override
    public Object getElementAt(int index)
    {
      return getRowData(index).getName();
    }

    @Override
    public int getSize()
    {
      return (data != null) ? data.size() : 0;
    }

  }

  private DataModel model = new DataModel();
  JComboBox cbxTnsName = new JComboBox(model);



  private void jbInit() throws Exception
  {
    model.setData(TNSHelper.getTNSEntries());

    ResourceUtils.resButton(btnTns,
          ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_TNSNAME"));
    ResourceUtils.resButton(btnSqlNet,
          ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_SQLNETNAME"));

    group.add(btnTns);
    group.add(btnSqlNet);
    group.setSelected(btnTns.getModel(), true);
    btnTns.setSelected(true);

    add(btnTns, null);

    add(cbxTnsName, null);

    add(tfdSqlNetName, null);
    add(btnSqlNet, null);


    SpringLayout oLayout = new SpringLayout();
    setLayout(oLayout);
    // Edge constraints below stack the two radio rows and make the combo box and text field share
    // left and right edges, with the combo box 5 pixels inside the panel's right edge.
    oLayout.putConstraint("West",  btnTns,        5,    "West",  btnTns.getParent());
    oLayout.putConstraint("North", btnTns,        10,   "North", btnTns.getParent());

    oLayout.putConstraint("North", cbxTnsName,    0,    "North", btnTns);
    oLayout.putConstraint("East",  cbxTnsName.getParent(),     5,    "East",  cbxTnsName);

    oLayout.putConstraint("West",  btnSqlNet,     0,    "West",  btnTns);
    oLayout.putConstraint("North", btnSqlNet,     10,   "South", btnTns);

    oLayout.putConstraint("North", tfdSqlNetName, 0,    "North", btnSqlNet);
    oLayout.putConstraint("East",  cbxTnsName,    0,    "East",  tfdSqlNetName);
    oLayout.putConstraint("West",  cbxTnsName,    0,    "West",  tfdSqlNetName);
    oLayout.putConstraint("West",  tfdSqlNetName, 5,    "East",  btnSqlNet);

    // Button-model change events also fire on rollover and press, so toggleTextInputs runs often;
    // it only sets states and is safe to repeat.
    ChangeListener toggleListener = new ChangeListener()
    {
        @Override
        public void stateChanged(ChangeEvent evt)
        {
            toggleTextInputs();
        }
    };

    btnTns.getModel().addChangeListener(toggleListener);
    btnSqlNet.getModel().addChangeListener(toggleListener);
    // Syncs the inputs with the initial TNS selection.
    toggleTextInputs();
  }

  @Override
  public void clear()
  {
    // A null selection clears the combo box, so generateProperties then writes an empty URL until
    // an alias is picked.
    cbxTnsName.setSelectedItem(null);
    btnTns.setSelected(true);
    tfdSqlNetName.setText("");
  }


  private void toggleTextInputs()
  {
    // If neither button is selected nothing changes.
    if(btnTns.isSelected())
    {
      tfdSqlNetName.setEnabled(false);
      tfdSqlNetName.setBackground(Color.LIGHT_GRAY);
      cbxTnsName.setEnabled(true);
      cbxTnsName.setBackground(Color.WHITE);
    } else if(btnSqlNet.isSelected())
    {
      tfdSqlNetName.setOpaque(true);
      tfdSqlNetName.setEnabled(true);
      tfdSqlNetName.setBackground(Color.WHITE);
      cbxTnsName.setEnabled(false);
      cbxTnsName.setBackground(Color.LIGHT_GRAY);
    }
  }

  @Override
  public void setDefaultPrompts()
  {
    clear();
  }

  @Override
  public Component getPanel()
  {
    return this;
  }

  @Override
  public OracleConnectionType getConnectionType()
  {
    return OracleConnectionType.TNS;
  }

  @Override
  public void setOwner(OracleConnectionPanel panel)
  {
      // nothing
  }
    

}
