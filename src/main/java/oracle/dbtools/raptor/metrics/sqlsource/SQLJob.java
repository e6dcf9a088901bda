/*
 * Definition side of a SQL job. It holds an observable list of Query definitions and a
 * textProcessing flag. createTypeObject builds a fresh SQLJobType, and initializeTypeObject copies
 * the definition into it: the base part first, then the queries with library references resolved,
 * then the flag. Each call builds a new ObjectQueries from the list, so edits to the list after a
 * type is created do not reach that type.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.AbstractJob;

/**
 * Definition of a job that loads its data with a query against the source's connection, e.g.
 * {@code <SQLJob name="sessions"><queries><Query>select ...</Query></queries><ValueItem .../></SQLJob>}.
 * With textProcessing, the query's directives (%ROWS, %ORDERBY, %TEXT) are expanded.
 */
public class SQLJob extends AbstractJob<SQLJobType, SQLSourceType, SQLOperationType> {

    /**
     * The list order is the order of the "query" elements handed to ObjectQueries.
     */
    private final ObservableList<Query> queries = FXCollections.observableArrayList();
    private final BooleanProperty textProcessingProperty = new SimpleBooleanProperty(this, "textProcessing");

    public ObservableList<Query> getQueries() {
        return queries;
    }

    public boolean isTextProcessing() {
        return textProcessingProperty.get();
    }

    public void setTextProcessing(boolean textProcessing) {
        textProcessingProperty.set(textProcessing);
    }

    public BooleanProperty textProcessingProperty() {
        return textProcessingProperty;
    }

    @Override
    public SQLJobType createTypeObject(ClassLoader classLoader, SQLSourceType container) {
        SQLJobType jobType = new SQLJobType();
        initializeTypeObject(classLoader, jobType);
        return jobType;
    }

    @Override
    protected void initializeTypeObject(ClassLoader classLoader, SQLJobType jobType) {
        super.initializeTypeObject(classLoader, jobType);
        // resolveLibraryRefs is applied to every query's SQL as the XML is built, so the type
        // never sees unresolved references.
        jobType.setObjectQueries(Query.createObjectQueries(queries, this::resolveLibraryRefs));
        jobType.setTextProcessing(isTextProcessing());
    }
}
