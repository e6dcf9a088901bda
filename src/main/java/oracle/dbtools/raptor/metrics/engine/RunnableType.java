/*
 * Holds what job and operation types share: the source type they belong to and their parameter
 * set, which starts empty until setParameterTypes replaces it. The logger, the enclosing-type
 * search and the type id all come from the source type, so getLogger and createTypeId need it set
 * first, either by the constructor or by setSourceType.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Collections;
import java.util.logging.Logger;

/**
 * The type of something a source runs: a job or an operation. It belongs to a source type and
 * takes the parameters its type defines.
 */
public abstract class RunnableType extends ContainerTypeObject {

    private SourceType sourceType;
    private ParameterTypes parameterTypes = new ParameterTypes(Collections.<ParameterType>emptySet());

    protected RunnableType() {
    }

    protected RunnableType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public ParameterTypes getParameterTypes() {
        return parameterTypes;
    }

    void setParameterTypes(ParameterTypes parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    @Override
    protected Logger getLogger() {
        return sourceType.getLogger();
    }

    @Override
    AbstractTypeObject getEnclosingType(Class<? extends AbstractTypeObject> type) {
        // Returns itself when the requested class is its own class or a supertype of it; otherwise
        // the search goes on to the source type, and yields null when there is none.
        if (type.isAssignableFrom(getClass())) {
            return this;
        }
        return sourceType != null ? sourceType.getEnclosingType(type) : null;
    }

    @Override
    URI createTypeId(String typeName) {
        return DXIds.newTypeId(sourceType.getConnectionTypeName(), typeName);
    }
}
