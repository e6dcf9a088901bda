package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The base class of the type objects built from the metrics definitions: source types, job and
 * operation types, item types and triggers. A type has a name and a path within its source type
 * ("/" for the source type, "/job" for a job, "/job/item" for an item).
 */
public abstract class AbstractTypeObject extends AbstractEngineObject {

    private String name;
    private String path;
    private URI typeId;

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    protected void setPath(String path) {
        this.path = path;
        typeId = null;
    }

    public URI getTypeId() {
        if (typeId == null) {
            typeId = createTypeId(getPath());
        }
        return typeId;
    }

    public abstract String getCategoryName();

    protected abstract Logger getLogger();

    /**
     * The property of the instance with that id that this type defines, or null.
     */
    public abstract <T> InstanceProperty<T> getInstanceProperty(URI id, Class<T> type, String propertyName);

    /**
     * This type or the nearest type enclosing it that is of the given class, or null.
     */
    abstract AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> type);

    /**
     * The instance of this type the handle names, or null when there is none.
     */
    abstract AbstractEngineObject findInstance(ObjectManager manager, Handle handle);

    abstract URI createTypeId(String typeName);

    Context getContext() {
        SourceType sourceType = (SourceType) getEnclosingType(SourceType.class);
        return sourceType != null ? sourceType.getSourceContext() : null;
    }

    /**
     * The instance properties of a new instance of this type, each defaulting to the type's value.
     */
    List<InstanceProperty<?>> createInstanceProperties(AbstractEngineObject instance) {
        List<InstanceProperty<?>> properties = new ArrayList<InstanceProperty<?>>();
        URI id = instance instanceof JobInstance ? ((JobInstance) instance).getId() : ((SourceInstance) instance).getId();
        for (EngineObjectProperty<?> property : getProperties()) {
            properties.add(createInstanceProperty((TypeProperty<?>) property, instance, id));
        }
        return properties;
    }

    private static <T> InstanceProperty<T> createInstanceProperty(TypeProperty<T> property, AbstractEngineObject instance, URI id) {
        return new InstanceProperty<T>(property, instance, id);
    }
}
