/*
 * Expands "RaptorPackagedLabel." macros to labels from a resource bundle, choosing a packaged or
 * standalone form of the key depending on whether the product is JDeveloper; the bundle class name
 * comes from the element's scope data.
 */
package oracle.dbtools.raptor.macros;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.ide.extension.ElementContext;
import javax.ide.extension.ElementVisitor;

import oracle.ide.extension.macros.ExtensionMacroByPrefix;
import oracle.ideri.util.Product;

public class LabelReplacementMacro extends ExtensionMacroByPrefix 
{
      private static final String PREFIX = "RaptorPackagedLabel.";
  
  private static final String PACKAGED_PREFIX = "PACKAGED_";
  private static final String STANDALONE_PREFIX = "STANDALONE_";
  
  public LabelReplacementMacro() 
  {
    super();
  }

  public String expandMacro(String expr, ElementContext elementContext) 
  {
    ClassLoader cl = ElementVisitor.getClassLoader(elementContext);
    String result = null;
    String key = expr.substring(PREFIX.length());
    boolean isJDev = Product.isJDeveloper();
    // For expr "RaptorPackagedLabel.Title", the key becomes "PACKAGED_Title" under JDeveloper and
    // "STANDALONE_Title" otherwise.
    key = (isJDev == true ? PACKAGED_PREFIX + key : STANDALONE_PREFIX + key);

    String rsbundle = (String) 
      elementContext.getScopeData().get("rsbundleclass");
    if (rsbundle != null)
    {
        // The bundle is loaded as a properties file through the extension's class loader, and
        // getString throws if the key is absent.
        ResourceBundle rb = 
          ResourceBundle.getBundle(rsbundle,
                                            Locale.getDefault(), cl,
                                            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
      if (rb != null) 
        result = rb.getString(key);
    }
    // Without a bundle class, the prefixed key itself is returned.
    return result != null ? result : key;
  }

  public String getPrefix() 
  {
    return PREFIX;
  }
}
