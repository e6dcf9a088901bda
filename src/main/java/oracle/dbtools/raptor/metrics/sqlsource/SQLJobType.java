package oracle.dbtools.raptor.metrics.sqlsource;

import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.query.ObjectQueries;

/**
 * The type of a job that loads its data with a query; with text processing on, the query's
 * directives (%ROWS, %ORDERBY, %TEXT) are expanded before it runs.
 */
public class SQLJobType extends JobType {

    private ObjectQueries queries;
    private boolean textProcessing;

    SQLJobType() {
        super();
    }

    ObjectQueries getQueries() {
        return queries;
    }

    void setObjectQueries(ObjectQueries queries) {
        this.queries = queries;
    }

    boolean isTextProcessing() {
        return textProcessing;
    }

    void setTextProcessing(boolean textProcessing) {
        this.textProcessing = textProcessing;
    }
}
