package oracle.dbtools.raptor.cloud.connection.ui;

import java.net.URI;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.util.URIUtils;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

/**
 * Wizard panel that shows Public Host dialog.
 */
public class PublicHostPanel extends HostPanel
{
  private JTextField m_svcName = new JTextField();
  private JButton m_btnAdv = new JButton();
  /**
   * Path appended to the entered homepage to form the service URI. It starts as the default and
   * may be replaced in onEntry.
   */
  private String m_svcKey = DEFAULT_SERVICE_KEY;

  private static final String DEFAULT_SERVICE_KEY = "_sqldev/";

  public PublicHostPanel()
  {
    super();
  }


  public void onEntry(TraversableContext cntx)
  {
    // If we're editing a previous connection, pull out the service URL from the
    // context
    String service = null;

    URI root = (URI)cntx.get("Cloud.Root");
    if (root != null)
    {
      // The whole root URI is shown in the single service field.
      service = root.toString(); 
      
      // Next, pull out the service key that follows the root
      URI svc = (URI)cntx.get("Cloud.ServiceURI");
      if (svc!=null)
      {
        String svcPath = svc.toString();

        // The service URI's full string is compared with the root's full string, including scheme and host. The
        // key is taken only on a match; otherwise m_svcKey keeps its current value, even across
        // later entries.
        if (svcPath.startsWith(service))
          m_svcKey = svcPath.substring(service.length());
      }
    }

    // With no stored root, service is null and the field is cleared.
    m_svcName.setText(service);
  }


  public void onExit(TraversableContext cntx) throws TraversalException
  {
    // In public case, verify that at least Service URI is entered.
    String svcStr = m_svcName.getText();
    URI uri = getServiceURI(svcStr);
   
    // Blank text gives a null URI, so the panel cannot be left without a homepage.
    if (uri == null)
      throw new TraversalException(CloudBrowserResources.getString("NEW_CONN_MISSING_SERVICE_HOME"));

    // Generate the ServiceURI by appending the m_svcKey to the homepage
    URI svcURI = URIUtils.newURI(uri, m_svcKey);

    cntx.put("Cloud.Root", uri);
    cntx.put("Cloud.ServiceURI", svcURI);
  }


  @Override
  String getLabel()
  {
    return CloudBrowserResources.getString("NEW_PUBLIC_CONN_LABEL");
  }

  @Override
  JComponent createComponent()
  {
    JPanel pnl = LayoutControl.GBC.createPanel();

    // This label only carries the text and mnemonic bound to m_svcName.
    JLabel label = new JLabel(); // mnemonic holder
    ResourceUtils.resLabel(label, m_svcName, CloudBrowserResources.getString("NEW_PUBLIC_CONN_SERVICE"));
    m_svcName.setColumns(30);
    ResourceUtils.resButton(m_btnAdv, CloudBrowserResources.getString("NEW_PUBLIC_CONN_ADVANCED"));

    pnl.add(label, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    pnl.add(m_svcName, LayoutControl.GBC.gbc(1, 0, 1, 1,
                                   LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                   LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    pnl.add(m_btnAdv, LayoutControl.GBC.gbc(2, 0, 1, 1,
                                  LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
                                  LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
    LayoutControl.GBC.addVSpring(pnl, 1);
    return pnl;
  }

  private URI getServiceURI(String svcStr)
  {
    return (ModelUtil.hasLength(svcStr)) ? URIUtils.newURI(svcStr, true) : null;
  }

}
