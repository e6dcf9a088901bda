/*
 * Holds a query's version bounds and SQL text as JavaFX properties; "sql" is the default property,
 * so an element's content sets the text. createObjectQueries turns a list of these into a
 * "queries" XML tree that ObjectQueries reads, and version selection happens later on that result.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.util.List;
import java.util.function.UnaryOperator;

import javafx.beans.DefaultProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;

/**
 * A query of a SQL job or operation for a range of database versions; the SQL text is the
 * element's content, e.g. {@code <Query minVersion="10">select ... from v$session</Query>}.
 */
@DefaultProperty("sql")
public class Query {

    /**
     * Both bounds default to empty text, so an unset bound is written as an empty attribute rather
     * than left out.
     */
    private final StringProperty minVersionProperty = new SimpleStringProperty(this, "minVersion", "");
    private final StringProperty maxVersionProperty = new SimpleStringProperty(this, "maxVersion", "");
    /**
     * The SQL text has no default and stays null until content is set; that null is what the
     * resolver then receives.
     */
    private final StringProperty sqlProperty = new SimpleStringProperty(this, "sql");

    public String getMinVersion() {
        return minVersionProperty.get();
    }

    public void setMinVersion(String minVersion) {
        minVersionProperty.set(minVersion);
    }

    public StringProperty minVersionProperty() {
        return minVersionProperty;
    }

    public String getMaxVersion() {
        return maxVersionProperty.get();
    }

    public void setMaxVersion(String maxVersion) {
        maxVersionProperty.set(maxVersion);
    }

    public StringProperty maxVersionProperty() {
        return maxVersionProperty;
    }

    public String getSql() {
        return sqlProperty.get();
    }

    public void setSql(String sql) {
        sqlProperty.set(sql);
    }

    public StringProperty sqlProperty() {
        return sqlProperty;
    }

    /**
     * The version-selected queries of a list of query definitions, their text passed through the
     * resolver (e.g. to replace library references).
     */
    static ObjectQueries createObjectQueries(List<Query> queries, UnaryOperator<String> resolver) {
        // The document is built only to feed ObjectQueries: one "query" element per definition, in
        // list order, with lowercase "minversion"/"maxversion" attributes and an "sql" child. An
        // empty list yields a "queries" element with no children.
        XMLDocument srcDoc = new XMLDocument();
        Element qsElem = srcDoc.createElement("queries");
        srcDoc.appendChild(qsElem);
        for (Query query : queries) {
            Element qElem = srcDoc.createElement("query");
            qElem.setAttribute("minversion", query.getMinVersion());
            qElem.setAttribute("maxversion", query.getMaxVersion());
            Element sqlElem = srcDoc.createElement("sql");
            // Each text passes through the resolver before it is stored, so the resulting
            // ObjectQueries holds resolved SQL.
            sqlElem.setTextContent(resolver.apply(query.getSql()));
            qElem.appendChild(sqlElem);
            qsElem.appendChild(qElem);
        }
        return new ObjectQueries((XMLNode) qsElem);
    }
}
