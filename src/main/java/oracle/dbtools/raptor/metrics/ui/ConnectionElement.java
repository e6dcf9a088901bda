/*
 * Represents one database connection as a tree node with an icon, whose children are the
 * connection's sources; the connection's table lists those sources with their path, connection
 * state, interval and last connection error. addSource wraps each reported source and hands it to
 * the inherited addChildElement, which links its tree item and registers it in the shared lookup.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXSource;

class ConnectionElement extends CacheElement {

    private final StringProperty connectionDisplayNameProperty;
    private final StringProperty connectionTypeNameProperty;
    
    ConnectionElement(CacheElementLookup lookup, URI connectionUri, String connectionDisplayName) {
        super(lookup, connectionUri);
        connectionDisplayNameProperty = new SimpleStringProperty(connectionDisplayName);
        // The type name is derived once from this connection's own URI and is never changed
        // afterwards.
        connectionTypeNameProperty = new SimpleStringProperty(DXIds.getConnectionTypeName(getId()));
    }

    /**
     * Until the first source with an id is added, the inherited row list is null, so getTableRows
     * returns null for this connection.
     */
    void addSource(URI sourceUri, DXSource source) {
        addChildElement(new SourceElement(getLookup(), sourceUri, source));
    }

    StringProperty connectionDisplayNameProperty() {
        return connectionDisplayNameProperty;
    }    

	StringProperty connectionTypeNameProperty() {
		return connectionTypeNameProperty;
	}
    
	@Override
	List<TableColumn<? extends CacheElement, String>> getTableColumns() {
        
        List<TableColumn<? extends CacheElement, String>> columns = new ArrayList<>();

        // Each column reads a property of a SourceElement row; the first gets the lead width of
        // 150 and the others 100.
        columns.add(
            this.<SourceElement>createTableLeadColumn(MetricsResources.get("METRICS_UI_SOURCE_PATH"),
                cellData -> cellData.getValue().pathProperty()));
        // asString turns the non-string property into a string binding, so it fits the String
        // column type and still refreshes the cell when the value changes.
        columns.add(
            this.<SourceElement>createTableColumn(MetricsResources.get("METRICS_UI_CONNECTED"),
                cellData -> cellData.getValue().connectedProperty().asString()));
        columns.add(
            this.<SourceElement>createTableColumn(MetricsResources.get("METRICS_UI_INTERVAL"),
                cellData -> cellData.getValue().minimumIntervalProperty().asString()));
        columns.add(
            this.<SourceElement>createTableColumn(MetricsResources.get("METRICS_UI_CONNECTION_EXCEPTION"),
                cellData -> cellData.getValue().lastConnectionAttemptExceptionProperty()));

        return columns;
	}

    String getIconPath() {
        return "/oracle/dbtools/raptor/images/db.png";
    }

	public String toString() {
		return connectionDisplayNameProperty.get();
	}

}
