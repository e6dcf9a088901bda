/*
 * Declares what each generation context offers: an error handler, and a way to store a named
 * resource stream.
 */
package oracle.dbtools.raptor.controls.display.html;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.raptor.controls.display.IErrorHandler;

public interface AbstractGenerationContext {
  
  public IErrorHandler errorHandler();
  
  public void addResource(String resourceName, InputStream resource) throws IOException;

}
