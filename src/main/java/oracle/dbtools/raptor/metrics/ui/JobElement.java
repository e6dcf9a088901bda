/*
 * Represents one job as a tree node whose table lists the job's items. The constructor turns each
 * entry of the job's item map into an ItemElement child, which registers it in the shared lookup,
 * and then copies the job's flags and interval into observable properties. Later, update refreshes
 * those flags from a job update, and setJobRunFinishArgs records the outcome of a run; the path
 * never changes.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXItem;
import oracle.dbtools.raptor.metrics.listener.DXJob;
import oracle.dbtools.raptor.metrics.listener.DXJobUpdate;

class JobElement extends CacheElement {

    private final StringProperty pathProperty;
    private final BooleanProperty disabledProperty;
    private final BooleanProperty pinnedProperty;
	private final BooleanProperty runningProperty;
	private final LongProperty minimumIntervalProperty;
	private final DoubleProperty lastRunElapsedTimeProperty;
    private final DoubleProperty lastRunCPUTimeProperty;
    private final StringProperty lastRunExceptionProperty;
	
    JobElement(CacheElementLookup lookup, URI jobUri, DXJob job) {
        super(lookup, jobUri);
        Map<URI, DXItem> items = job.getItems();
        // Items are added in the map's iteration order; if the map is empty, addChildElement never
        // runs and the inherited row list stays null.
        for (URI itemUri : items.keySet()) {
            DXItem item = items.get(itemUri);
            addChildElement(new ItemElement(lookup, itemUri, item));
        }
        sortChildren();
        pathProperty = new SimpleStringProperty(DXIds.getPath(jobUri));
        disabledProperty = new SimpleBooleanProperty(job.isDisabled());
        pinnedProperty = new SimpleBooleanProperty(job.isPinned());
        runningProperty = new SimpleBooleanProperty(job.isRunning());
        minimumIntervalProperty = new SimpleLongProperty(job.getMinimumInterval());
        // The last-run values start at -1000.0 and an empty message, and keep them until
        // setJobRunFinishArgs is first called.
        lastRunElapsedTimeProperty = new SimpleDoubleProperty(-1000.0);
        lastRunCPUTimeProperty = new SimpleDoubleProperty(-1000.0);
        lastRunExceptionProperty = new SimpleStringProperty("");
    }

    /**
     * Only the four state properties are replaced; the path and the last-run values are left as
     * they were.
     */
    void update(DXJobUpdate jobUpdate) {
    	disabledProperty.set(jobUpdate.isDisabled());
    	pinnedProperty.set(jobUpdate.isPinned());
    	runningProperty.set(jobUpdate.isRunning());
    	minimumIntervalProperty.set(jobUpdate.getMinimumInterval());
	}

    void setJobRunFinishArgs(long elapsedTime, long cpuTime, DXException e) {
        // The long times are widened to double for the properties, so an elapsed time of 250
        // becomes 250.0.
        lastRunElapsedTimeProperty.set(elapsedTime);
        lastRunCPUTimeProperty.set(cpuTime);
        // A run without an exception clears the previous message to an empty string instead of
        // leaving the old one in place.
        lastRunExceptionProperty.set(e != null ? e.getLocalizedMessage() : "");
    }
    
    StringProperty pathProperty() {
        return pathProperty;
    }

    BooleanProperty disabledProperty() {
		return disabledProperty;
	}
    
    BooleanProperty pinnedProperty() {
		return pinnedProperty;
	}

	BooleanProperty runningProperty() {
		return runningProperty;
	}

	LongProperty minimumIntervalProperty() {
		return minimumIntervalProperty;
	}

	DoubleProperty lastRunElapsedTimeProperty() {
        return lastRunElapsedTimeProperty;
    }
	
	DoubleProperty lastRunCPUTimeProperty() {
        return lastRunCPUTimeProperty;
    }
	
	StringProperty lastRunExceptionProperty() {
        return lastRunExceptionProperty;
    }
	
	@Override
	List<TableColumn<? extends CacheElement, String>> getTableColumns() {
        
        List<TableColumn<? extends CacheElement, String>> columns = new ArrayList<>();

        // Columns are typed for ItemElement, matching the rows this element's table gets from its
        // children; the pinned flag is shown through asString.
        columns.add(
            this.<ItemElement>createTableLeadColumn(MetricsResources.get("METRICS_UI_ITEM_PATH"),
                cellData -> cellData.getValue().pathProperty()));
        columns.add(
            this.<ItemElement>createTableColumn(MetricsResources.get("METRICS_UI_PINNED"),
                cellData -> cellData.getValue().pinnedProperty().asString()));
		
		return columns;
	}

    String getIconPath() {
        return "/oracle/dbtools/raptor/images/job.png";
    }

    public String toString() {
		return pathProperty.get();
	}

}
