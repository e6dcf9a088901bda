/*
 * Collects the JavaScript and CSS content that generators contribute, each read from a stream.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceGenerationContext extends AbstractGenerationContext {
    public void appendJavaScript(InputStream is) throws IOException;
    public void appendStyleSheet(InputStream is) throws IOException;
}
