/*
 * Combines several child data objects into one formatted string that stays live. initialize first
 * initializes each child in list order. It then collects their observable values as positional
 * arguments and ANDs their available and connected flags. Finally it builds a string binding that
 * re-runs Formatter.format with the format and the current argument values whenever any child
 * value changes. Listener registration and removal are passed straight through to every child.
 * initialize must run before getObservable, getAvailable or getConnected return anything but null.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

@DefaultProperty(value = "items")
public class FormattedString extends StringExpressionDataObject {

    private final StringProperty formatProperty;
    private final ObservableList<DataObject> items;
    private ObservableStringValue observable;
    private BooleanExpression available;
    private BooleanExpression connected;

    public FormattedString() {
        // The default format "%s" has no leading {Name}, so Formatter sends it to its Default
        // entry.
        formatProperty = new SimpleStringProperty(this, "format", "%s");
        items = FXCollections.observableArrayList();
    }

    public String getFormat() {
        return formatProperty.get();
    }

    public void setFormat(String value) {
        formatProperty.set(value);
    }

    public StringProperty formatProperty() {
        return formatProperty;
    }

    public ObservableList<DataObject> getItems() {
        return items;
    }

    @Override
    public ObservableStringValue getObservable() {
        return observable;
    }

    @Override
    public BooleanExpression getConnected() {
        return connected;
    }

    @Override
    public BooleanExpression getAvailable() {
        return available;
    }

    @Override
    public void initialize() {
        String format = getFormat();
        int i = 0;
        ObservableValue[] values = new ObservableValue[items.size()];
        for (DataObject dobj : items) {
            dobj.initialize();
            values[i++] = dobj.getObservable();
            // The first child seeds both flags and each later child is ANDed in, so the result is
            // true only while every child is available or connected; with no items both stay null.
            if (available == null) {
                available = dobj.getAvailable();
                connected = dobj.getConnected();
            } else {
                available = available.and(dobj.getAvailable());
                connected = connected.and(dobj.getConnected());
            }
        }
        // A null format leaves observable null; an empty item list still yields a binding, just
        // with no arguments.
        if (format != null) {
            observable = createBinding(format, values);
        }
    }

    @Override
    public void registerListener(String sessionName, DXListenerList listenerList) {
        for (DataObject dobj : items) {
            dobj.registerListener(sessionName, listenerList);
        }
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        for (DataObject dobj : items) {
            dobj.unregisterListener(listenerList);
        }
    }

    private StringBinding createBinding(String f, ObservableValue[] dependencies) {
        return new StringBinding() {
            final String format = f;
            final ObservableValue[] observables = dependencies;

            {
                // Binding to all child observables marks this value invalid whenever any one of
                // them changes, so computeValue reruns lazily on the next read.
                super.bind(observables);
            }

            @Override
            public void dispose() {
                super.unbind(observables);
            }

            @Override
            protected String computeValue() {
                Object[] values = new Object[observables.length];
                for (int i = 0; i < values.length; ++i) {
                    values[i] = observables[i].getValue();
                }
                // Arguments keep item order, so their positions match the order of the items list.
                return Formatter.format(format, values);
            }

            @Override
            public ObservableList<Observable> getDependencies() {
                return FXCollections.unmodifiableObservableList(FXCollections.observableArrayList(observables));
            }
        };
    }
}
