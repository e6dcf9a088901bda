/*
 * Draws a dial from two arcs and a text, redrawn whenever value, min or max changes. update sets
 * the value arc's length and the text, then asks for layout; layoutChildren centers the arcs and
 * the text in the region's content area. Both arcs start at 225 degrees and run clockwise, since
 * their lengths are negative, over at most 270 degrees. This leaves the gap at the bottom.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

/**
 * A dial showing a number between min and max: a 270 degree track, a value arc filled in
 * proportion to the value, and the value as text in the middle. Style classes: "gauge",
 * "gauge-track", "gauge-value", "gauge-text".
 */
public class Gauge extends Region {

    /**
     * Degrees covered by the full track; the value arc covers the value's fraction of it.
     */
    private static final double SWEEP = 270.0;

    private final DoubleProperty valueProperty = new SimpleDoubleProperty(this, "value");
    private final DoubleProperty minProperty = new SimpleDoubleProperty(this, "min", 0.0);
    private final DoubleProperty maxProperty = new SimpleDoubleProperty(this, "max", 100.0);

    private final Arc track = new Arc();
    private final Arc valueArc = new Arc();
    private final Text text = new Text();

    public Gauge() {
        getStyleClass().add("gauge");
        track.getStyleClass().add("gauge-track");
        valueArc.getStyleClass().add("gauge-value");
        text.getStyleClass().add("gauge-text");
        for (Arc arc : new Arc[] { track, valueArc }) {
            arc.setType(ArcType.OPEN);
            arc.setFill(null);
            arc.setStrokeWidth(8.0);
            // 225 degrees is the lower left. Both arcs share this start, so the value arc overlays
            // the track from the same point.
            arc.setStartAngle(225.0);
        }
        track.setStroke(Color.LIGHTGRAY);
        valueArc.setStroke(Color.STEELBLUE);
        track.setLength(-SWEEP);
        getChildren().addAll(track, valueArc, text);
        valueProperty.addListener((o, oldValue, newValue) -> update());
        minProperty.addListener((o, oldValue, newValue) -> update());
        maxProperty.addListener((o, oldValue, newValue) -> update());
        setPrefSize(120.0, 120.0);
        update();
    }

    public double getValue() {
        return valueProperty.get();
    }

    public void setValue(double value) {
        valueProperty.set(value);
    }

    public DoubleProperty valueProperty() {
        return valueProperty;
    }

    public double getMin() {
        return minProperty.get();
    }

    public void setMin(double min) {
        minProperty.set(min);
    }

    public DoubleProperty minProperty() {
        return minProperty;
    }

    public double getMax() {
        return maxProperty.get();
    }

    public void setMax(double max) {
        maxProperty.set(max);
    }

    public DoubleProperty maxProperty() {
        return maxProperty;
    }

    private void update() {
        double range = getMax() - getMin();
        // Example: min 0, max 200 and value 50 give 0.25, so the arc is -67.5 degrees. A range of
        // zero or below gives an empty arc instead of dividing by zero. Values outside the range
        // are clamped, so the arc never passes the end of the track.
        double fraction = range > 0 ? (getValue() - getMin()) / range : 0.0;
        fraction = Math.max(0.0, Math.min(1.0, fraction));
        valueArc.setLength(-SWEEP * fraction);
        double value = getValue();
        // Whole numbers show without decimals, e.g. 42.0 as "42"; others show two, e.g. 3.14159 as
        // "3.14". String.format uses the default locale, so the decimal mark can vary.
        text.setText(value == Math.rint(value) ? Long.toString((long) value) : String.format("%.2f", value));
        // The text width may have changed, so layout is requested to center it again.
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        double width = getWidth() - snappedLeftInset() - snappedRightInset();
        double height = getHeight() - snappedTopInset() - snappedBottomInset();
        // The stroke width is subtracted so the 8-pixel stroke, which is centered on the radius,
        // stays inside. A 120 by 120 area gives radius 52. An area that is too small gives radius
        // zero rather than a negative one.
        double radius = Math.max(0.0, Math.min(width, height) / 2.0 - track.getStrokeWidth());
        double centerX = snappedLeftInset() + width / 2.0;
        double centerY = snappedTopInset() + height / 2.0;
        for (Arc arc : new Arc[] { track, valueArc }) {
            arc.setCenterX(centerX);
            arc.setCenterY(centerY);
            arc.setRadiusX(radius);
            arc.setRadiusY(radius);
        }
        // Centered by the text's layout bounds, which reflect the text just set by update.
        text.relocate(centerX - text.getLayoutBounds().getWidth() / 2.0, centerY - text.getLayoutBounds().getHeight() / 2.0);
    }

}
