package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.metrics.listener.ChangeType;

/**
 * A type object that holds other types (a source type its jobs, a job type its items) and has
 * properties that its instances take over.
 */
public abstract class ContainerTypeObject extends AbstractTypeObject {

    /**
     * A property of a container type, bound to it when the type lists its properties.
     */
    public static class Property<T> extends TypeProperty<T> {

        private ContainerTypeObject owner;

        Property(MetaProperty<T> metaProperty) {
            super(metaProperty);
        }

        void setOwner(ContainerTypeObject owner) {
            this.owner = owner;
        }

        @Override
        URI getOwnerId() {
            return owner.getTypeId();
        }

        @Override
        Context getContext() {
            return owner.getContext();
        }

        @Override
        T getDefaultValue() {
            return getMetaProperty().getHardDefault();
        }

        @Override
        void valueChanged() {
            getContext().getActivityListenerService().addEngineObjectChange(owner, ChangeType.UPDATE);
        }
    }

    /**
     * Adds the properties of this type to the list.
     */
    protected void enumerateProperties(List<TypeProperty<?>> properties) {
        // a container type of its own has no properties; subclasses add theirs
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> EngineObjectProperty<T> getProperty(Class<T> valueType, String name) {
        for (EngineObjectProperty<?> property : getProperties()) {
            if (property.getName().equals(name) && valueType.isAssignableFrom(property.getValueType())) {
                return (EngineObjectProperty<T>) property;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> InstanceProperty<T> getInstanceProperty(URI id, Class<T> type, String propertyName) {
        EngineObjectProperty<T> property = getProperty(type, propertyName);
        return property != null ? new InstanceProperty<T>((TypeProperty<T>) property, null, id) : null;
    }

    @Override
    public List<? extends EngineObjectProperty<?>> getProperties() {
        List<TypeProperty<?>> properties = new ArrayList<TypeProperty<?>>();
        enumerateProperties(properties);
        for (TypeProperty<?> property : properties) {
            ((Property<?>) property).setOwner(this);
        }
        return properties;
    }
}
