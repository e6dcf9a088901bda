package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

/**
 * A property of an instance; without a value of its own it has the value of the same property of
 * its type.
 */
public class InstanceProperty<T> extends EngineObjectProperty<T> {

    private final TypeProperty<T> typeProperty;
    private final AbstractEngineObject instance;
    private final URI instanceId;

    InstanceProperty(TypeProperty<T> typeProperty, AbstractEngineObject instance, URI instanceId) {
        super(typeProperty.getMetaProperty());
        this.typeProperty = typeProperty;
        this.instance = instance;
        this.instanceId = instanceId;
    }

    @Override
    URI getOwnerId() {
        return instanceId;
    }

    @Override
    Context getContext() {
        return typeProperty.getContext();
    }

    @Override
    T getDefaultValue() {
        return typeProperty.getValue();
    }

    @Override
    void valueChanged() {
        if (instance != null) {
            getContext().getActivityListenerService().addEngineObjectChange(instance, oracle.dbtools.raptor.metrics.listener.ChangeType.UPDATE);
        }
    }
}
