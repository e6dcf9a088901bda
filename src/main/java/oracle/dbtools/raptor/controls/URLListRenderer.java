/*
 * Renders list entries that are URL objects as database object names with icons, using
 * DBURLFormatHelper to get the connection name, schema, name and icon. Any other value keeps the
 * default rendering.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;

/**
 * @hidden
 */
public class URLListRenderer extends DefaultListCellRenderer {
    
    public URLListRenderer() {
        super();
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      JLabel jlabel = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      
      if (value != null && value instanceof URL) {
        URL url = (URL)value;
        
        // Prepend the schema name if it is different from the one the connection
        // is made against.
        String connName = DBURLFormatHelper.getConnectionName(url);
        // Looks up the connection's "user" property. If that matches the URL's schema, or no user
        // is known, only the name is shown; otherwise the schema is prefixed, so user A, schema B
        // and name T give "B.T".
        String connUser = connName == null ? null : Connections.getInstance().getConnectionInfo(connName).getProperty("user");
        if (connUser == null || connUser.equals(DBURLFormatHelper.getSchema(url)))
          jlabel.setText(DBURLFormatHelper.getName(url));
        else
          jlabel.setText(DBURLFormatHelper.getSchema(url) + "." + DBURLFormatHelper.getName(url));
        
        // Keeps the URL itself on the label under the "URL" client property.
        jlabel.putClientProperty("URL", url);
        Icon icon = DBURLFormatHelper.getIcon(url);
        jlabel.setIcon(icon);
      }
      
      return jlabel;
    }
    
}
