/*
 * Turns the configured list of queries into an ObjectQueries set for the operation type.
 * createTypeObject builds a new SQLOperationType and initializes it, and initialization first runs
 * the base setup and then attaches the queries. The queries are written into an XML document: a
 * "queries" root holding one "query" element per entry, each with its version range and its SQL
 * text.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.AbstractOperation;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;

/**
 * Base class describing an operation available on an SQLSource.
 * This class is intended for subclassing whenever custom underlying runnable is to be provided.
 */
public class SQLOperation extends AbstractOperation<SQLOperationType,SQLSourceType,SQLJobType> {
    
    /**
     * Each entry becomes one "query" element, in list order, when the type object is created.
     */
    private final ObservableList<Query> queries = FXCollections.observableArrayList();

    public ObservableList<Query> getQueries() {
        return queries;
    }

    @Override
    public SQLOperationType createTypeObject(ClassLoader classLoader, SQLSourceType container) {
        SQLOperationType operationType = new SQLOperationType(container);
        initializeTypeObject(classLoader, operationType);
        return operationType;
    }
    
    @Override
    protected void initializeTypeObject(ClassLoader classLoader, SQLOperationType operationType) {
        super.initializeTypeObject(classLoader, operationType);
        operationType.setObjectQueries(createObjectQueries());
    }

    private ObjectQueries createObjectQueries() {
        XMLDocument srcDoc = new XMLDocument();
        Element qsElem = srcDoc.createElement("queries");
        srcDoc.appendChild(qsElem);
        for (Query query : queries) {
            Element qElem = srcDoc.createElement("query");
            qElem.setAttribute("minversion", query.getMinVersion());
            qElem.setAttribute("maxversion", query.getMaxVersion());
            Element sqlElem = srcDoc.createElement("sql");
            // Library references are replaced before the SQL becomes element text.
            sqlElem.setTextContent(resolveLibraryRefs(query.getSql()));  // replace any library refs with their values
            qElem.appendChild(sqlElem);
            qsElem.appendChild(qElem);
        }
        // The root "queries" element is passed, so ObjectQueries receives every query child.
        return new ObjectQueries((XMLNode) qsElem);
    }

}
