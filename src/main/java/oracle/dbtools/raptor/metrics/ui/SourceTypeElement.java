/*
 * A tree node for a source type whose children are JobTypeElements, one per job type, with
 * observable path and default minimum interval. It is first built from a DXSourceType. Later,
 * merge events from MonitorCache add more job types and update events replace the default
 * interval. Its table lists each job type's path, default disabled flag and default interval.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXJobType;
import oracle.dbtools.raptor.metrics.listener.DXSourceType;
import oracle.dbtools.raptor.metrics.listener.DXSourceTypeUpdate;

class SourceTypeElement extends CacheElement
{
    private final StringProperty pathProperty;
    private final LongProperty defaultMinimumIntervalProperty;

    SourceTypeElement(CacheElementLookup lookup, URI id, DXSourceType sourceType)
    {
        super(lookup, id);

        // The initial job types use the same merge routine as later merge events. sortChildren is
        // called only here, not from mergeJobTypes.
        mergeJobTypes(lookup, sourceType.getJobTypes());
        sortChildren();

        this.pathProperty = new SimpleStringProperty(DXIds.getPath(id));
        this.defaultMinimumIntervalProperty = new SimpleLongProperty(sourceType.getDefaultMinimumInterval());
    }

    /**
     * Each entry creates a new JobTypeElement with the shared lookup and adds it. Whether a
     * repeated id is rejected or duplicated is left to addChildElement.
     */
    void mergeJobTypes(CacheElementLookup lookup, Map<URI, DXJobType> jobTypes)
    {
        for(URI jobTypeId: jobTypes.keySet())
        {
            DXJobType jobType = jobTypes.get(jobTypeId);
            addChildElement(new JobTypeElement(lookup, jobTypeId, jobType));
        }
    }

    void update(final DXSourceTypeUpdate update)
    {
        // Only the default interval is taken from the update, and the path never changes.
        this.defaultMinimumIntervalProperty.set(update.getDefaultMinimumInterval());
    }

    StringProperty pathProperty()
    {
        return this.pathProperty;
    }

    LongProperty defaultMinimumIntervalProperty()
    {
        return this.defaultMinimumIntervalProperty;
    }

    @Override
    List<TableColumn<? extends CacheElement, String>> getTableColumns()
    {
        List<TableColumn<? extends CacheElement, String>> tableColumns = new ArrayList<TableColumn<? extends CacheElement, String>>();
        // Each cell factory casts its row to JobTypeElement, so this table expects job-type rows
        // only.
        tableColumns.add(createTableLeadColumn(MetricsResources.get("METRICS_UI_JOB_TYPE_PATH"),
                featues -> ((JobTypeElement) featues.getValue()).pathProperty()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_DEFAULT_DISABLED"),
                featues -> ((JobTypeElement) featues.getValue()).defaultDisabledProperty().asString()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_DEFAULT_INTERVAL"),
                featues -> ((JobTypeElement) featues.getValue()).defaultMinimumIntervalProperty().asString()));
        return tableColumns;
    }

    @Override
    String getIconPath()
    {
        return "/oracle/dbtools/raptor/images/package_folder.png";
    }

    @Override
    public String toString()
    {
        // This path text is what the default tree cell shows for the node.
        return this.pathProperty.get();
    }
}
