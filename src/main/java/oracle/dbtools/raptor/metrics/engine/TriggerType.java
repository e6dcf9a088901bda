/*
 * Links an operation path to a job path within one source type. A trigger has no instances of its
 * own, so its instance property and instance lookup both return null. Its logger, enclosing-type
 * search and type id come from the source type, and its change events name the source type's id as
 * their parent.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * Makes a job of a source run again as soon as an operation of that source has been carried out.
 */
public class TriggerType extends AbstractTypeObject {

    private final SourceType sourceType;
    private final String operationPath;
    private final String jobPath;

    TriggerType(SourceType sourceType, String name, String operationPath, String jobPath) {
        this.sourceType = sourceType;
        this.operationPath = operationPath;
        this.jobPath = jobPath;
        setName(name);
        // The path is the name under the root, so a trigger named t gets the path /t; triggers
        // with the same name share a path.
        setPath("/" + name);
    }

    String getOperationPath() {
        return operationPath;
    }

    String getJobPath() {
        return jobPath;
    }

    @Override
    public String getCategoryName() {
        return "Trigger";
    }

    @Override
    protected Logger getLogger() {
        return sourceType.getLogger();
    }

    @Override
    public <T> InstanceProperty<T> getInstanceProperty(URI id, Class<T> type, String propertyName) {
        return null;
    }

    @Override
    AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> type) {
        // Matches itself first, then hands the search to the source type, where it ends.
        return type.isAssignableFrom(getClass()) ? this : sourceType.getEnclosingType(type);
    }

    @Override
    AbstractEngineObject findInstance(ObjectManager manager, Handle handle) {
        return null;
    }

    @Override
    URI createTypeId(String typeName) {
        return DXIds.newTypeId(sourceType.getConnectionTypeName(), typeName);
    }

    @Override
    protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
        return new EngineObjectChange(changeType, "Trigger", getTypeId(), sourceType.getTypeId(), propertyValues);
    }
}
