/*
 * A tree node for one source that holds one JobElement child per job, along with observable path,
 * connected flag, minimum interval and last connection error text. MonitorCache passes update and
 * disconnect events into it. Its table columns read JobElement properties, so its table rows are
 * expected to be JobElements.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXJob;
import oracle.dbtools.raptor.metrics.listener.DXSource;
import oracle.dbtools.raptor.metrics.listener.DXSourceUpdate;

class SourceElement extends CacheElement
{
    private final StringProperty pathProperty;
    private final BooleanProperty connectedProperty;
    private final LongProperty minimumIntervalProperty;
    private final StringProperty lastConnectionAttemptExceptionProperty;

    SourceElement(CacheElementLookup lookup, URI id, DXSource source)
    {
        super(lookup, id);

        // Job children are built and sorted once, here, before the properties are created.
        Map<URI, DXJob> jobs = source.getJobs();
        for (URI jobId : jobs.keySet())
        {
            DXJob job = jobs.get(jobId);
            addChildElement(new JobElement(lookup, jobId, job));
        }
        sortChildren();

        // The displayed path is derived from the source id, not taken from the DXSource.
        this.pathProperty = new SimpleStringProperty(DXIds.getPath(id));
        this.connectedProperty = new SimpleBooleanProperty(source.isConnected());
        this.minimumIntervalProperty = new SimpleLongProperty(source.getMinimumInterval());
        // Holds empty text until a disconnect event carries an exception.
        this.lastConnectionAttemptExceptionProperty = new SimpleStringProperty("");
    }

    /**
     * Both the connected flag and the interval are overwritten from every update, whichever event
     * sent it.
     */
    void update(DXSourceUpdate update)
    {
        this.connectedProperty.set(update.isConnected());
        this.minimumIntervalProperty.set(update.getMinimumInterval());
    }

    void setSourceDisconnectArgs(final DXException exception)
    {
        // A null exception resets the text to empty. Otherwise the exception's localized message
        // is shown.
        this.lastConnectionAttemptExceptionProperty.set(exception != null ? exception.getLocalizedMessage() : "");
    }

    StringProperty pathProperty()
    {
        return this.pathProperty;
    }

    BooleanProperty connectedProperty()
    {
        return this.connectedProperty;
    }

    LongProperty minimumIntervalProperty()
    {
        return this.minimumIntervalProperty;
    }

    StringProperty lastConnectionAttemptExceptionProperty()
    {
        return this.lastConnectionAttemptExceptionProperty;
    }

    @Override
    List<TableColumn<? extends CacheElement, String>> getTableColumns()
    {
        List<TableColumn<? extends CacheElement, String>> tableColumns = new ArrayList<TableColumn<? extends CacheElement, String>>();
        // Every cell factory casts the row value to JobElement, so a row of any other element type
        // would throw ClassCastException when rendered.
        tableColumns.add(createTableLeadColumn(MetricsResources.get("METRICS_UI_JOB_PATH"),
                featues -> ((JobElement) featues.getValue()).pathProperty()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_DISABLED"),
                featues -> ((JobElement) featues.getValue()).disabledProperty().asString()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_PINNED"),
                featues -> ((JobElement) featues.getValue()).pinnedProperty().asString()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_RUNNING"),
                featues -> ((JobElement) featues.getValue()).runningProperty().asString()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_INTERVAL"),
                featues -> ((JobElement) featues.getValue()).minimumIntervalProperty().asString()));
        // The elapsed and CPU times are shown divided by 1000, not as stored on the job element.
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_RUN_ELAPSED_TIME"),
            featues ->
                Bindings.divide(((JobElement) featues.getValue()).lastRunElapsedTimeProperty(), 1000).asString()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_RUN_CPU_TIME"),
            featues -> Bindings.divide(((JobElement) featues.getValue()).lastRunCPUTimeProperty(), 1000).asString()));
        tableColumns.add(createTableColumn(MetricsResources.get("METRICS_UI_RUN_EXCEPTION"),
                featues -> ((JobElement) featues.getValue()).lastRunExceptionProperty()));
        return tableColumns;
    }

    @Override
    String getIconPath()
    {
        return "/oracle/dbtools/raptor/images/package.png";
    }

    @Override
    public String toString()
    {
        // With no cell factory set on the tree, the default cell uses this text, so the node is
        // labelled with its path.
        return this.pathProperty.get();
    }
}
