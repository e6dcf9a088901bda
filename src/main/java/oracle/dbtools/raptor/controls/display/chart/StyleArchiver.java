/*
 * Persists the chart style choice as its type string under the property's name and rebuilds it
 * with the enum's getFromType lookup; the default is the DEFAULT style.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

import oracle.dbtools.raptor.controls.display.DisplayConstants;

class StyleArchiver extends Archiver<DisplayConstants.CHART_STYLES> {

    @Override
    DisplayConstants.CHART_STYLES load(PropertyName name, Map<String, String> map) {
        String type = map.get(name.get());
        // A missing key yields null rather than DEFAULT.
        return type != null ? DisplayConstants.CHART_STYLES.getFromType(type) : null;
    }

    @Override
    void verifyValue(ChartPropertyManagerImpl impl, DisplayConstants.CHART_STYLES value) {
    }

    @Override
    DisplayConstants.CHART_STYLES getDefault(ChartPropertyManagerImpl impl) {
        return DisplayConstants.CHART_STYLES.DEFAULT;
    }

    @Override
    void save(PropertyName name, Map<String, String> map, DisplayConstants.CHART_STYLES value) {
        // value must be non-null here, since getType is called on it.
        map.put(name.get(), value.getType());
    }

    @Override
    Class primitiveClass() {
        return DisplayConstants.CHART_STYLES.class;
    }

}
