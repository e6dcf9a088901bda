/*
 * Gathers string properties under an event id and source, then hands them as one usage record to
 * the IDE usage tracker when track is called.
 */
package oracle.dbtools.raptor.usage;

import oracle.ide.usages.UsageData;
import oracle.ide.usages.UsagesTracker;
import oracle.javatools.data.HashStructure;

/**
 * Generic usage collector.
 */
public class DBUsageTracker {
    private String _id;
    private String _source;
    private HashStructure _properties;
    
    public DBUsageTracker(String id, String source) {
        _id = id;
        _source = source;
        // Starts with an empty property set, and each tracker keeps that same set across all of
        // its track calls.
        _properties = HashStructure.newInstance();
    }

    /**
     * Add property to usage data.
     * @param name Property name.
     * @param value Property value.
     */
    public void addProperty(String name, String value) {
        _properties.putString(name, value);
    }

    /**
     * Collect usage data.
     */
    public void track() {
        UsagesTracker ut = UsagesTracker.getUsagesTracker();
        UsageData data = ut.createUsageData();
        // When the usage tracker supplies no data object, nothing is reported and the call returns
        // quietly.
        if (data != null) {
            data.setEventId(_id);
            data.setEventSource(_source);
            data.setProperties(_properties);
            ut.report(data);
        }
    }
}
