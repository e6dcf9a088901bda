/*
 * Defines the tree node that groups all source types and supplies the table columns, icon and
 * label the metrics UI shows for it. Both columns cast each row to SourceTypeElement, so only rows
 * of that type can be listed under this node.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.MetricsResources;

/**
 * Tree Element representing a collection of all supported source types.
 */
class SourceTypesElement extends CacheElement {
    
    /**
     * Root constructor.
     * 
     * @param lookup cache lookup.
     */
    SourceTypesElement(final CacheElementLookup lookup) {
        // Passes null for the second super constructor argument, so this node is built from the
        // lookup alone.
        super(lookup, null);
    }

    @Override
    List<TableColumn<? extends CacheElement, String>> getTableColumns() {
        final List<TableColumn<? extends CacheElement, String>> columns = new ArrayList<>();
        // The lead column shows each source type's path property directly.
        columns.add(createTableLeadColumn(MetricsResources.get("METRICS_UI_SOURCE_TYPE_PATH"),
                (features) -> ((SourceTypeElement) features.getValue()).pathProperty()));
        // The interval is a non-string property, so asString converts it to fit a String-typed
        // column.
        columns.add(createTableColumn(MetricsResources.get("METRICS_UI_DEFAULT_INTERVAL"),
                (features) -> ((SourceTypeElement) features.getValue()).defaultMinimumIntervalProperty()
                        .asString()));
        return columns;
    }

    @Override
    String getIconPath() {
        return "/oracle/dbtools/raptor/images/package_folder.png";
    }

    @Override
    public String toString() {
        return MetricsResources.get("METRICS_UI_SOURCE_TYPES");
    }
}
