/*
 * Two-operand arithmetic node. Subclasses supply the operation in createObservable. This class
 * initializes both operands, combines their connected and available flags with logical AND, and
 * sends listener registration to both sides. Left and right must both be set before initialize.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

public abstract class BinaryArithmeticDataObject extends ArithmeticDataObject {

    private final ObjectProperty<NumberDataObject> leftProperty = new SimpleObjectProperty<>(this, "left");
    public NumberDataObject getLeft() {
        return leftProperty.get();
    }
    public void setLeft(NumberDataObject left) {
        this.leftProperty.set(left);
    }
    public ObjectProperty<NumberDataObject> leftProperty() {
        return leftProperty;
    }

    private final ObjectProperty<NumberDataObject> rightProperty = new SimpleObjectProperty<>(this, "right");
    public NumberDataObject getRight() {
        return rightProperty.get();
    }
    public void setRight(NumberDataObject right) {
        this.rightProperty.set(right);
    }
    public ObjectProperty<NumberDataObject> rightProperty() {
        return rightProperty;
    }

    /**
     * Both are null until initialize. Each is true only while both operands are.
     */
    private BooleanBinding available;
    private BooleanBinding  connected;

    @Override
    public void initialize() {
        // Operands are initialized first because their flags are read on the next lines and their
        // observables are read in createObservable. super.initialize runs last for the same
        // reason.
        getLeft().initialize();
        getRight().initialize();
        available = getLeft().getAvailable().and(getRight().getAvailable());
        connected = getLeft().getConnected().and(getRight().getConnected());
        super.initialize();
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
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        // Both sides get the same parent container name, and each derives its own id from it.
        getLeft().registerListener(parentContainerName, listenerList);
        getRight().registerListener(parentContainerName, listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        getLeft().unregisterListener(listenerList);
        getRight().unregisterListener(listenerList);
    }
}
