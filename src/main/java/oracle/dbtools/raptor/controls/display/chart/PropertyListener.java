/*
 * Callback for property changes; PropertyEditorPanel uses one to react to chart type changes.
 */
package oracle.dbtools.raptor.controls.display.chart;

public interface PropertyListener {
    void onChange(PropertyEvent event);
}
