/*
 * Turns a numeric channel item into a rate of change per second and writes it into a double
 * property. onChange only records the latest value. At each job end a timestamped sample is taken
 * on the FX thread. Once smoothBy earlier samples are held, the oldest is dropped and the slope
 * across that window is set.
 */
package oracle.dbtools.raptor.metrics.value;

import java.util.Deque;
import java.util.LinkedList;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.util.Pair;

import oracle.dbtools.raptor.metrics.listener.DXJobEvent;

class DerivativeChangeAdapter extends ItemChangeAdapter<Number> {
 
    private final Deque<Pair<Long, Number>> deque;

    private final DoubleProperty property;

    private final int smoothBy;

    private Number currentValue;

    DerivativeChangeAdapter(final DoubleProperty property, final int smoothBy) {
        this.property = property;
        this.smoothBy = smoothBy;
        deque = new LinkedList<>();
    }

    @Override
    void onChange(final long tStamp, final Number currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    public void onJobEnd(final DXJobEvent event) {
        // Queued with runLater like onChange in the base class, so the value recorded for the job
        // is applied before this sample is taken.
        Platform.runLater(() -> setDerivative(event.getTStamp()));
    }
    
    private void setDerivative(final long tStamp) {
        // Removing one sample before adding one keeps the deque at most smoothBy long. For
        // example, with smoothBy 2 and samples (0, 10) and (1000, 20), a job ending at 2000 with
        // value 40 gives (40-10)/2.0 = 15.
        if (deque.size() == smoothBy) {
            final Pair<Long, Number> header = deque.removeLast();
            final double tDiff = (tStamp - header.getKey())/1000d;
            final double vDiff = currentValue.doubleValue() - header.getValue().doubleValue();
            property.setValue(vDiff/tDiff);
            setAvailable();
        }
        deque.addFirst(new Pair<>(tStamp, currentValue));
    }

}
