/*
 * Callback contract for opening a viewer on a URL, directly or through boolean-returning wait
 * variants.
 */
package oracle.dbtools.raptor.controls;

import java.net.URL;

/**
 * @hidden
 */
public interface ViewerOpener {
  public void open(URL url);

  public void open(URL url, int value0, int value1);
  
  public boolean waitOnOpen(URL url, int height, int width );

  public boolean waitOnOpen(URL url, String id);
}
