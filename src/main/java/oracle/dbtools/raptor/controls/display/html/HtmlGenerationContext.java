/*
 * Supplies one report render with its numeric id, display model, bind values, database connection
 * and its name, resource path lookup, a sink for per-row child bindings, and the output writer.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.Writer;
import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.raptor.controls.display.DisplayModel;

public interface HtmlGenerationContext extends AbstractGenerationContext {

    int id();

    DisplayModel model();

    boolean isChildReport();

    Map<String, Object> binds();

    String connectionName();

    Connection connection();

    String resourcePath(String resource);

    void addChildBinding(Map<String, Object> binding);

    Writer writer();
}
