/*
 * Groups all connections of one connection type under a folder node. Its first child is a
 * SourceTypesElement that collects the type's source types, and the remaining children are
 * ConnectionElements added through addConnection. Source types are routed to that holder rather
 * than to this node, and the custom comparator keeps the holder at the top when the children are
 * sorted.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXSourceType;

class ConnectionTypeElement extends CacheElement {

    private final StringProperty connectionTypeNameProperty;
    private final SourceTypesElement sourceTypesElement;

    ConnectionTypeElement(CacheElementLookup lookup, URI connectionTypeUri) {
        super(lookup, connectionTypeUri);
        sourceTypesElement = new SourceTypesElement(lookup);
        // addChildElement needs this node's tree item, which the super constructor has already
        // created because getIconPath here returns a non-null path.
        addChildElement(sourceTypesElement);
        connectionTypeNameProperty = new SimpleStringProperty(DXIds.getConnectionTypeName(getId()));
    }

	StringProperty connectionTypeNameProperty() {
		return connectionTypeNameProperty;
	}
	
    void addSourceType(URI sourceTypeUri, DXSourceType sourceType) {
        // Source types go under the holder, so they show up in its tree branch and rows, not in
        // this element's table.
        sourceTypesElement.addChildElement(new SourceTypeElement(getLookup(), sourceTypeUri, sourceType));
    }

    void addConnection(URI connectionUri, String connectionDisplayName) {
        addChildElement(new ConnectionElement(getLookup(), connectionUri, connectionDisplayName));
    }

	@Override
	Comparator<CacheElement> getChildElementComparator() {
		
		// keeps the SourceTypesElement ahead of all other children:
		return (c1, c2) -> {
			// For example, sorting the children "B", holder, "A" gives holder, "A", "B"; the
			// connections after the holder are ordered by their display names.
			if (c1 == sourceTypesElement) { 
				return -1; 
			} else if (c2 == sourceTypesElement) { 
				return 1; 
			} else { 
				return c1.toString().compareTo(c2.toString()); 
			}
		};
	}

	@Override
	List<TableColumn<? extends CacheElement, String>> getTableColumns() {
        
        List<TableColumn<? extends CacheElement, String>> columns = new ArrayList<>();

        columns.add(
            this.<ConnectionElement>createTableLeadColumn(MetricsResources.get("METRICS_UI_CONNECTION_NAME"),
                cellData -> cellData.getValue().connectionDisplayNameProperty()));
        columns.add(
            this.<ConnectionElement>createTableColumn(MetricsResources.get("METRICS_UI_CONNECTION_TYPE"),
                cellData -> cellData.getValue().connectionTypeNameProperty()));
		
		return columns;
	}

    String getIconPath() {
        return "/oracle/dbtools/raptor/images/connections_folder.png";
    }

	public String toString() {
		return connectionTypeNameProperty.get();
	}

}
