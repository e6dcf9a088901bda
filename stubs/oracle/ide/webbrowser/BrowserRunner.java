// Stand-in for the IDE host API (not rebuilt here): opens URLs in the system's web browser.
package oracle.ide.webbrowser;

import java.awt.Desktop;
import java.net.URL;

public final class BrowserRunner
{
  private static final BrowserRunner INSTANCE = new BrowserRunner();

  private BrowserRunner()
  {
  }

  public static BrowserRunner getBrowserRunner()
  {
    return INSTANCE;
  }

  /** Opens the URL; the browser and its options are the system's. */
  public void runBrowserOnURL(URL url, String browser, String options) throws Exception
  {
    if (!Desktop.isDesktopSupported())
      throw new UnsupportedOperationException("no web browser on this system");
    Desktop.getDesktop().browse(url.toURI());
  }
}
