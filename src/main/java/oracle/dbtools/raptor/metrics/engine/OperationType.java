package oracle.dbtools.raptor.metrics.engine;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.EngineObjectChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * The type of an action a source carries out on request, e.g. a statement on its connection.
 */
public abstract class OperationType extends RunnableType {

    protected OperationType(SourceType sourceType) {
        super(sourceType);
    }

    @Override
    public String getCategoryName() {
        return "Operation";
    }

    /**
     * Carries out the operation on the source; called on a worker thread.
     *
     * @param parameters the parameters of the request, with their defaults applied
     */
    protected abstract void invoke(SourceInstance source, Map<String, String> parameters);

    @Override
    SourceInstance findInstance(ObjectManager manager, Handle handle) {
        return manager.getEnclosingSourceInstance(handle);
    }

    @Override
    protected EngineObjectChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
        return new EngineObjectChange(changeType, "OperationType", getTypeId(), getSourceType().getTypeId(), propertyValues);
    }
}
