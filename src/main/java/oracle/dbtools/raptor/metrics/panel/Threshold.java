/*
 * Adds or removes a CSS pseudo-class on a bound Node so that it follows a boolean data object.
 * onStart gets the container Node from the context and turns the pseudo-class name into a
 * PseudoClass. It then registers a listener that copies the indicator's current value onto the
 * node, and applies that value once straight away. onStop removes that listener and clears the
 * pseudo-class. The listener field carries state from start to stop, so the indicator and
 * pseudo-class name should not change while the threshold is started.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.dataobject.BooleanDataObject;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;

/**
 * Naming "indicator" as the default property lets an FXML child element with no property tag be
 * assigned to the indicator.
 */
@DefaultProperty("indicator")
public class Threshold extends AbstractContextObject {

    public Threshold() {
    }

    /**
     * Holds the name of the CSS pseudo-class to toggle; onStart and onStop each turn it into a
     * PseudoClass, and JavaFX returns the same PseudoClass instance for the same name.
     */
    private final StringProperty pseudoClassProperty = new SimpleStringProperty(this, "pseudoClass");

    public String getPseudoClass() {
        return pseudoClassProperty.get();
    }

    public void setPseudoClass(String pseudoClass) {
        pseudoClassProperty.set(pseudoClass);
    }

    public StringProperty pseudoClassProperty() {
        return pseudoClassProperty;
    }

    /**
     * Holds the boolean source; its observable must hold a Boolean, because start and stop cast it
     * that way.
     */
    private final ObjectProperty<BooleanDataObject> indicatorProperty = new SimpleObjectProperty<>(this, "indicator");

    public BooleanDataObject getIndicator() {
        return indicatorProperty.get();
    }

    public void setIndicator(BooleanDataObject indicator) {
        indicatorProperty.set(indicator);
    }

    public ObjectProperty<BooleanDataObject> indicatorProperty() {
        return indicatorProperty;
    }

    @Override
    protected Class<?>[] getBindToClasses() {
        return new Class<?>[] { Node.class };
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return Threshold.class;
    }

    @Override
    protected int getBindCardinality() {
        // Returns the largest int, so the cardinality passed to the base class is effectively
        // unbounded.
        return Integer.MAX_VALUE;
    }

    @Override
    protected List<DataObject> getDataObjects(Context context) {
        // The indicator is the only data object reported; if it is unset, the list holds a single
        // null.
        return Collections.<DataObject>singletonList(getIndicator());
    }

    private ChangeListener<Boolean> listener;

    @Override
    protected void onStart(Context context) {
        final Node container = context.<Node>getContainer(Node.class);
        final PseudoClass pseudoClass = PseudoClass.getPseudoClass(getPseudoClass());
        // The listener ignores oldValue and newValue and re-reads the observable, so the node
        // always shows the value held at that moment.
        listener = (observable, oldValue, newValue) ->
                container.pseudoClassStateChanged(pseudoClass, getIndicator().<Boolean>getObservable().get());
        getIndicator().<Boolean>getObservable().addListener(listener);
        // Listeners fire only on changes, so the value at start must be applied by hand or the
        // node stays unstyled until the first change.
        container.pseudoClassStateChanged(pseudoClass, getIndicator().<Boolean>getObservable().get());
    }

    @Override
    protected void onStop(Context context) {
        final Node container = context.<Node>getContainer(Node.class);
        final PseudoClass pseudoClass = PseudoClass.getPseudoClass(getPseudoClass());
        // The null check keeps a stop without a matching start, or a second stop, from failing on
        // removal.
        if (listener != null) {
            getIndicator().<Boolean>getObservable().removeListener(listener);
            listener = null;
        }
        // Clears the state unconditionally, so a stopped threshold never leaves the pseudo-class
        // switched on.
        container.pseudoClassStateChanged(pseudoClass, false);
    }
}
