/*
 * Represents one job type as a folder node whose table lists its item types with their paths and
 * change classes. The constructor wraps each entry of the job type's item type map in an
 * ItemTypeElement child, registering each in the shared lookup, and then copies the default
 * interval and default disabled flag into properties that later calls to update refresh.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXItemType;
import oracle.dbtools.raptor.metrics.listener.DXJobType;
import oracle.dbtools.raptor.metrics.listener.DXJobTypeUpdate;

class JobTypeElement extends CacheElement {

    private final StringProperty pathProperty;
	private final LongProperty defaultMinimumIntervalProperty;
	private final BooleanProperty defaultDisabledProperty;

    JobTypeElement(CacheElementLookup lookup, URI jobTypeUri, DXJobType jobType) {
        super(lookup, jobTypeUri);
        Map<URI,DXItemType> itemTypes = jobType.getItemTypes();
        // If the job type has no item types, addChildElement is never called, so the inherited row
        // list stays null and getTableRows returns null.
        for (URI itemTypeUri : itemTypes.keySet()) {
            DXItemType itemType = itemTypes.get(itemTypeUri);
            addChildElement(new ItemTypeElement(lookup, itemTypeUri, itemType));
        }
        sortChildren();
        pathProperty = new SimpleStringProperty(DXIds.getPath(jobTypeUri));
        defaultMinimumIntervalProperty = new SimpleLongProperty(jobType.getDefaultMinimumInterval());
        defaultDisabledProperty = new SimpleBooleanProperty(jobType.isDefaultDisabled());
    }
	
    /**
     * Only the two defaults change here; the path is taken once from the URI in the constructor.
     */
    void update(DXJobTypeUpdate jobTypeUpdate) {
    	defaultMinimumIntervalProperty.set(jobTypeUpdate.getDefaultMinimumInterval());
    	defaultDisabledProperty.set(jobTypeUpdate.isDefaultDisabled());
	}
	
    StringProperty pathProperty() {
        return pathProperty;
    }

    LongProperty defaultMinimumIntervalProperty() {
		return defaultMinimumIntervalProperty;
	}

	BooleanProperty defaultDisabledProperty() {
		return defaultDisabledProperty;
	}

	@Override
	List<TableColumn<? extends CacheElement, String>> getTableColumns() {
        
        List<TableColumn<? extends CacheElement, String>> columns = new ArrayList<>();

        // The path column gets the lead width of 150 and the change class column 100; both read
        // string properties of ItemTypeElement rows directly, so no asString conversion is needed.
        columns.add(
            this.<ItemTypeElement>createTableLeadColumn(MetricsResources.get("METRICS_UI_ITEM_TYPE_PATH"),
                cellData -> cellData.getValue().pathProperty()));
        columns.add(
            this.<ItemTypeElement>createTableColumn(MetricsResources.get("METRICS_UI_CHANGE_CLASS"),
                cellData -> cellData.getValue().changeClassProperty()));
		
		return columns;
	}

    String getIconPath() {
        return "/oracle/dbtools/raptor/images/jobsfolder.png";
    }

	public String toString() {
		return pathProperty.get();
	}

}
