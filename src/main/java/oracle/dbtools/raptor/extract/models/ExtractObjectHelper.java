/*
 * Builds Swing labels and plain strings that name an extract object for display. Each method reads
 * the object's database URL. The first label method shows the bare object name with the URL's
 * icon. The second label method and getDisplayName qualify the name with the schema, and
 * optionally the connection display name, or describe a navigator folder instead of a single
 * object. The branches for a missing database object fall back to the table name.
 */
package oracle.dbtools.raptor.extract.models;

import javax.swing.JLabel;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.ddl.DDLTypesHelper;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

public class ExtractObjectHelper {
	
    /**
     * Plain-name label whose text is the object name and whose icon comes from its URL. With no
     * database object, the text is the table name only when both the table and its name are set;
     * otherwise an empty label with no icon is returned.
     */
    public static JLabel getLabel(ExtractObject extractObject) {
        JLabel label = new JLabel();
        BasicDBObject oraObject = extractObject.getDBObject();
        if (oraObject != null) {
            label.setText(oraObject.getObjectName());
            label.setIcon(DBURLFormatHelper.getIcon(oraObject.getURL()));
        } else {
            if (extractObject.getTable() != null) {
                if (extractObject.getTableName() != null) {
                    label.setText(extractObject.getTableName());
                }
            }
        }

        return label;
    }
    
    public static JLabel getLabel(ExtractObject extractObject, boolean fullName) {
        JLabel label = new JLabel();
        DBObject oraObject = new DBObject(extractObject.getDBObject().getURL());
        if (oraObject != null) {
            String itemName = oraObject.getObjectName();
            label.setIcon(DBURLFormatHelper.getIcon(oraObject.getURL()));
            String catalogName = DBURLFormatHelper.getCatalog(oraObject.getURL());
            // Turns the catalog into a prefix: null or empty gives nothing and "CAT" gives "CAT.",
            // so names read connection.schema or connection.CAT.schema.
            catalogName = (catalogName == null) ? "" : catalogName.isEmpty() ? catalogName : catalogName + ".";
            // A navigator folder node is described as a whole, and its folder icon replaces the
            // URL icon set just above.
            if (oraObject.getElement() != null && oraObject.getElement() instanceof ObjectFolder){
                label.setText(ExtractResources.format("FOR_FOLDER", new Object[] {DDLTypes.getFolderName(oraObject.getObjectFolderType()), 
                                                      Connections.getDisplayName(oraObject.getConnectionName()) + "." + catalogName + oraObject.getSchemaName()}));
                label.setIcon(DDLTypesHelper.getFolderIcon(oraObject.getObjectFolderType()));
            } else {
                label.setIcon(DBURLFormatHelper.getIcon(oraObject.getURL()));
                // Example: connection display name "Dev", catalog "CAT", schema "HR" and object
                // "EMP" give "Dev.CAT.HR.EMP" when fullName is true and "HR.EMP" otherwise; the
                // short form never shows the catalog.
                label.setText((fullName) ? Connections.getDisplayName(oraObject.getConnectionName()) + "." + catalogName + oraObject.getSchemaName() + "." + itemName :
                                                                                                                            oraObject.getSchemaName() + "." + itemName);
            }
        } else {
            if (extractObject.getTable() != null) {
                if (extractObject.getTableName() != null) {
                    label.setText(extractObject.getTableName());
                }
            }
        }

        return label;
    }

    /**
     * Get the display name of an ExtractObject
     */
    public static String getDisplayName(ExtractObject extractObject, boolean fullName) {
        String displayName;
        DBObject oraObject = new DBObject(extractObject.getDBObject().getURL());
        if (oraObject != null) {
            displayName = oraObject.getObjectName();
            if (oraObject.getElement() != null && oraObject.getElement() instanceof ObjectFolder){
                // A folder is named by its folder type name followed by the localized FOLDER word,
                // and it still receives the schema prefix below.
                displayName = DDLTypes.getFolderName(oraObject.getObjectFolderType()) + " " + ExtractResources.getString("FOLDER");
            }
            // Unlike the label method, no catalog is included here: fullName yields
            // connection.schema.name, otherwise schema.name.
            displayName = (fullName) ? Connections.getDisplayName(oraObject.getConnectionName()) + "." + oraObject.getSchemaName() + "." + displayName :
                                       oraObject.getSchemaName() + "." + displayName;
        } else {
            // Both fallbacks end in a table name or an empty string, so this branch never returns
            // null.
            if (extractObject.getTable() != null) {
                if (extractObject.getTableName() != null) {
                    displayName = extractObject.getTableName();
                } else {
                    displayName = "";
                }
            }
            else {
                displayName = "";
            }
        }

        return displayName;
    }

}
