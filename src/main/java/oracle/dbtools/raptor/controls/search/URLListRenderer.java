/*
 * Renders database object URLs in a list as HTML labels showing the object name, with the schema
 * prefix when it differs from the connection user. When the URL carries a catalog, it is decoded
 * into comma-separated fields that add search-match highlighting, the object type and a position
 * pair. Icons are cached per URL in a static map, and removeIcon drops an entry from it.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;
import oracle.javatools.icons.OracleIcons;

public class URLListRenderer extends DefaultListCellRenderer {
    public URLListRenderer() {
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Values that are not URLs keep the default rendering from DefaultListCellRenderer.
        if (value != null && value instanceof URL) {
            URL url = (URL)value;
            String connectionName = DBURLFormatHelper.getConnectionName(url);
            String user = null; 
            if (connectionName != null) {
                // The connection's user is used below to decide whether to show the schema prefix.
                Properties props = Connections.getInstance().getConnectionInfo(connectionName);
                if (props != null) {
                    user = props.getProperty("user");
                }
            }
            
            String v2 = Service.from2chars(DBURLFormatHelper.getCatalog(url));
            String name = DBURLFormatHelper.getName(url);
            String schema = DBURLFormatHelper.getSchema(url);
            String txt = "";
            int x = -1;
            int y = -1;
            if (v2 != null) {
                int i = v2.indexOf(',');
                int i1 = Integer.parseInt(v2.substring(0, i));
                // x and y are both derived from the leading number by Service, and are appended to
                // the text further down.
                x = Service.X(i1);
                y = Service.Y(i1);
                v2 = v2.substring(i+1);
                String tmp = v2;
                i = tmp.indexOf(',');
                String type = tmp.substring(0, i);
                String objectType = tmp.substring(i+1);
                v2 = objectType;
                i = v2.indexOf(',');
                objectType = v2.substring(0, i);
                v2 = v2.substring(i+1);
                
                i = v2.indexOf('\uffff');
                String actualName = v2.substring(0, i).trim();
                String searchKeyword = v2.substring(i+1);
                // wildcard search keywords may carry a % at either end
                if (searchKeyword.endsWith("%")) {
                    searchKeyword = searchKeyword.substring(0, searchKeyword.length()-1);
                }
                if (searchKeyword.startsWith("%")) {
                    searchKeyword = searchKeyword.substring(1);
                }
                // The match position is found case-insensitively, so keyword "name" in "EMP_NAME"
                // gives i=4, and "EMP_" is shaded grey while "NAME" is shaded green.
                i = actualName.toUpperCase().indexOf(searchKeyword.toUpperCase());
                String output = actualName;
                if (i >= 0) {
                    output = "<font bgcolor=#dddddd>"+
                            actualName.substring(0, i)+
                        "</font><font bgcolor=#bbffbb>"+
                            actualName.substring(i, i+searchKeyword.length())+
                        "</font><font bgcolor=#dddddd>"+
                            actualName.substring(i+searchKeyword.length())+
                        "</font>";
                }
                
                // The string "null" in the type field means there is no sub-type, so the text
                // reads "name in OBJECTTYPE" rather than "name OBJECTTYPE type in".
                if ("null".equals(type)) {
                    txt += output+" in "+objectType+" ";                
                } else {
                    txt += output+" "+objectType+" "+type+" in ";                
                }
            }                    
            String tmp;
            if (user != null && !user.equalsIgnoreCase(schema)) {
                tmp = txt+"<b>"+schema+"."+name+"</b>";
            } else {
                tmp = txt+"<b>"+name+"</b>";
            }
            // The object type appears URL-encoded, with a plus sign for the space, so a plain
            // substring check detects body objects.
            if (url.toString().contains("PACKAGE+BODY") || url.toString().contains("TYPE+BODY")) {
                tmp += ControlsArb.getString("URLListRenderer.Body");
            }
            // At this point v2 holds the name and keyword remainder, so the x and y pair is
            // appended only when a catalog was decoded and that remainder is not empty.
            if (v2 != null && !v2.equals("")) {
                tmp += ControlsArb.getString("URLListRenderer.22")+x+ControlsArb.getString("URLListRenderer.23")+y;
            }
                
            label.setText("<html>"+tmp+"</html>");
            // Keeps the URL on the label so that code reading the rendered component can recover
            // which object it shows.
            label.putClientProperty("URL", url);
            // A dot in the name marks a column entry, which gets the column icon instead of a
            // cached lookup.
            if (name.indexOf('.') >= 0) {
                // column is special case
                label.setIcon(OracleIcons.getIcon("column.png"));
            } else {
                label.setIcon(getIcon(url));
            }
            label.setToolTipText(schema+"."+name+"@"+Connections.getDisplayName(connectionName));
        }
        return label;
    }

    /**
     * The first call for a URL asks DBURLFormatHelper for the icon, falling back to the partition
     * icon for table partition URLs, and stores the result in the cache.
     */
    private static Icon getIcon(URL url) {
        Icon icon = s_iconCache.get(url);
        if (icon == null) {
            icon = DBURLFormatHelper.getIcon(url);
            if (icon == null && url.toString().contains("TABLE+PARTITION")) {
                icon = RaptorImagesArb.getIcon("PARTITION");
            }
            s_iconCache.put(url, icon);
        }
        return icon;
    }
    
    public static void removeIcon(URL url) {
        s_iconCache.remove(url);
    }
    
    /**
     * Static cache, shared by every renderer instance, that maps each URL to its icon.
     */
    private static Map<URL, Icon> s_iconCache = new HashMap<URL, Icon>();
}
