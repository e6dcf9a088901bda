package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Definition of a trigger: after the named operation of a source has been carried out, the named
 * job of that source runs again at once, e.g. {@code <Trigger name="t" operation="kill" job="sessions"/>}.
 */
public class Trigger<S extends SourceType, J extends JobType, O extends OperationType> implements SourceContentObject<TriggerType, S, J, O> {

    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    private final StringProperty operationProperty = new SimpleStringProperty(this, "operation");
    private final StringProperty jobProperty = new SimpleStringProperty(this, "job");

    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }

    public String getOperation() {
        return operationProperty.get();
    }

    public void setOperation(String operation) {
        operationProperty.set(operation);
    }

    public StringProperty operationProperty() {
        return operationProperty;
    }

    public String getJob() {
        return jobProperty.get();
    }

    public void setJob(String job) {
        jobProperty.set(job);
    }

    public StringProperty jobProperty() {
        return jobProperty;
    }

    @Override
    public void setContainingSource(AbstractSource<S, J, O> source) {
        // a trigger refers to jobs and operations by name only
    }

    @Override
    public TriggerType createTypeObject(ClassLoader loader, S sourceType) {
        String name = getName() != null ? getName() : getOperation() + "->" + getJob();
        return new TriggerType(sourceType, name, "/" + getOperation(), "/" + getJob());
    }
}
