/*
 * Stores a plain string property in the string map under the property's name key, with no
 * validation and an empty string as default.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

class StringArchiver extends Archiver<String> {

    @Override
    String load(PropertyName name, Map<String, String> map) {
        // Returns null when the key is absent, not the empty default.
        return map.get(name.get());
    }

    @Override
    String getDefault(ChartPropertyManagerImpl impl) {
        return "";
    }

    @Override
    void verifyValue(ChartPropertyManagerImpl  impl, String value) {
    }

    @Override
    public void save(PropertyName name, Map<String, String> map, String value) {
        map.put(name.get(), value);
    }

    @Override
    Class primitiveClass() {
        return String.class;
    }

}
