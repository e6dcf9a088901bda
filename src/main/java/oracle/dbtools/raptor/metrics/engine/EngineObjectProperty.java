package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * A property of one engine object. A value set persistently is kept in the user's settings; a
 * property without a value of its own has its default.
 */
public abstract class EngineObjectProperty<T> {

    private final MetaProperty<T> metaProperty;
    private T value;
    private boolean loaded;

    EngineObjectProperty(MetaProperty<T> metaProperty) {
        this.metaProperty = metaProperty;
    }

    public String getName() {
        return metaProperty.getName();
    }

    public String getDisplayName() {
        return metaProperty.getDisplayName();
    }

    public Class<T> getValueType() {
        return metaProperty.getValueType();
    }

    MetaProperty<T> getMetaProperty() {
        return metaProperty;
    }

    /**
     * The id the stored value is kept under.
     */
    abstract URI getOwnerId();

    abstract Context getContext();

    /**
     * The value the property has without a value of its own.
     */
    abstract T getDefaultValue();

    /**
     * Told after the value changed.
     */
    abstract void valueChanged();

    private void load() {
        if (!loaded) {
            loaded = true;
            String text = getContext().getPropertyService().get(getOwnerId(), getName(), (String) null);
            if (!text.isEmpty()) {
                try {
                    value = metaProperty.parse(text);
                } catch (RuntimeException e) {
                    getContext().getLogger().warning("ignoring stored value '" + text + "' of property " + getName() + " of " + getOwnerId());
                }
            }
        }
    }

    public T getValue() {
        load();
        return value != null ? value : getDefaultValue();
    }

    /**
     * @throws IllegalArgumentException for a value the property does not accept
     */
    public void setValue(T newValue, boolean persistent) {
        metaProperty.validate(newValue);
        load();
        value = newValue;
        getContext().getPropertyService().set(getOwnerId(), getName(), newValue.toString(), persistent);
        valueChanged();
    }

    /**
     * Drops the property's own value.
     */
    public void useDefault(boolean persistent) {
        load();
        value = null;
        getContext().getPropertyService().set(getOwnerId(), getName(), "", persistent);
        valueChanged();
    }

    public PropertyValue<T> createPropertyValue() {
        return new PropertyValue<T>(getName(), getDisplayName(), getValueType(), getValue());
    }
}
