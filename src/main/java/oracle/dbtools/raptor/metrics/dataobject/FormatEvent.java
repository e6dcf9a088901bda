/*
 * JavaFX event that carries numeric values to a handler. The handler may replace the default text
 * with its own through setFormatted.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class FormatEvent extends Event {


    public static final EventType<FormatEvent> FORMAT =
            new EventType<FormatEvent>(Event.ANY, "FORMAT");

    private final List<Number> values;

    private String formatted;

    public FormatEvent(List<Number> values) {
        super(FORMAT);
        this.values = values;
        // Needs at least one value, since an empty list throws here. The default text is the first
        // value as a double, so 5 becomes "5.0".
        this.formatted = Double.toString(values.get(0).doubleValue());
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public Number getValue(int index) {
        return values.get(index);
    }

    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }

    public String getFormatted() {
        return formatted;
    }
}
