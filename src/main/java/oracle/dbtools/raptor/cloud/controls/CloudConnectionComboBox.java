/*
 * Lazily builds a combo box that lists the connection names of one session type, plus any database
 * connections whose properties mark them as "CLOUD", with an empty entry meaning no selection.
 * getComboBox creates the model and combo once and caches them. getCurrentConnectionName returns
 * null until that has happened. createCombo and createModel are protected so subclasses can change
 * the control or its contents.
 */
package oracle.dbtools.raptor.cloud.controls;

import java.text.Collator;
import java.util.Comparator;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.raptor.connections.ConnectionComboRenderer;
import oracle.dbtools.raptor.controls.Bug4199622Fix;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.SortedComboBoxModel;

public class CloudConnectionComboBox
{
  public CloudConnectionComboBox()
  {
    this(CloudConnectionType.getInstance());
  }
  
  public CloudConnectionComboBox(SessionType type)
  {
    m_type = type;
  }

  /**
   * Returns a JComboBox containing the available connections.
   */
  public final JComboBox getComboBox()
  {
    // The model is filled only on this first call, so later calls return the same combo with the
    // connections that existed at that time.
    if (m_combo == null)
    {
      m_model = createModel();
      m_combo = createCombo(m_model);
    }
    return m_combo;
  }

  protected JComboBox createCombo(ComboBoxModel model)
  {
    JComboBox combo = new JComboBox(model);

    combo.setToolTipText(CloudBrowserResources.getString("SELECTOR_TOOLTIP"));
    combo.addActionListener(Bug4199622Fix.INSTANCE);
    combo.addPopupMenuListener(Bug4199622Fix.INSTANCE);
    combo.setRenderer(new ConnectionComboRenderer());
    return combo;
  }
  
  protected DefaultComboBoxModel createModel()
  {
    SortedComboBoxModel model = new SortedComboBoxModel();

    // Add the "no selection" option       
    model.addElement("");

    model.setComparator(new Comparator<Object>()
    {
        public int compare(Object o1, Object o2)
        {
            // Collator.getInstance uses the default locale, so names sort in locale-aware order
            // instead of by character code; Collator's Object comparison casts both arguments to
            // String.
            return Collator.getInstance().compare(o1, o2);
        }
    });
    String conNames[] = 
        CConnections.getInstance(m_type).listConnections();
    for (String cName : conNames)
    {
        model.addElement(cName);
    }

    // Add database connections of cloud type
    Connections cons = Connections.getInstance();
    conNames = cons.getConnNames();
    for(String cName:conNames)
    {
      Properties props = cons.getConnectionInfo(cName);
      // Connections with no properties are skipped, and only the exact value "CLOUD" is added.
      if(props!=null)
      {
        String ct = props.getProperty("OracleConnectionType");
        if("CLOUD".equals(ct)) {
           model.addElement(cName);
        }
      }
    }
    return model;
  }

  public String getCurrentConnectionName()
  {
    // Returns null until getComboBox has built the combo; the cast assumes every item is a String,
    // and the empty entry means no connection was chosen.
    if (m_combo != null && m_combo.getItemCount() > 0 )
      return (String)m_combo.getSelectedItem();
    else
      return null;
  }

  private JComboBox m_combo;
  private DefaultComboBoxModel m_model;
  private SessionType m_type;
}
