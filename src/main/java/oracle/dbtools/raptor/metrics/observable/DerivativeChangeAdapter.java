package oracle.dbtools.raptor.metrics.observable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;

import oracle.dbtools.raptor.metrics.listener.DXItemUpdateEvent;

/**
 * Writes the n-th derivative, per second, of a number item into a property. The item is sampled at
 * the end of every run of its job; the value is available from the (n+1)-th sample on. For n = 1,
 * samples 100 at t=0 s and 250 at t=3 s give 50.
 */
class DerivativeChangeAdapter extends ItemChangeAdapter<Number> {

    private final DoubleProperty property;
    private final int n;
    private final Deque<double[]> samples = new ArrayDeque<double[]>();
    private Number current;

    DerivativeChangeAdapter(DoubleProperty property, int n) {
        this.property = property;
        this.n = Math.max(1, n);
    }

    @Override
    Class<Number> getItemClass() {
        return Number.class;
    }

    @Override
    void onChange(long tStamp, Number data) {
        current = data;
        if (current != null) {
            samples.addLast(new double[] { tStamp / 1000d, current.doubleValue() });
            while (samples.size() > n + 1) {
                samples.removeFirst();
            }
            if (samples.size() == n + 1) {
                property.set(derivative());
                setAvailable();
            }
        }
    }

    /**
     * Samples every run, changed or not, so the time between samples is the run interval.
     */
    @Override
    public void onUpdate(final DXItemUpdateEvent<Number> event) {
        Platform.runLater(() -> {
            try {
                onChange(event.getTStamp(), event.getValue());
            } catch (RuntimeException exc) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error thrown by metrics event handler", exc);
            }
        });
    }

    /**
     * Repeated differences: each step turns k samples (time, value) into k-1 rates at the middle
     * times.
     */
    private double derivative() {
        double[][] points = samples.toArray(new double[0][]);
        for (int order = 0; order < n; order++) {
            double[][] next = new double[points.length - 1][];
            for (int i = 0; i < next.length; i++) {
                double dt = points[i + 1][0] - points[i][0];
                double rate = dt > 0 ? (points[i + 1][1] - points[i][1]) / dt : 0;
                next[i] = new double[] { (points[i + 1][0] + points[i][0]) / 2, rate };
            }
            points = next;
        }
        return points[0][1];
    }
}
