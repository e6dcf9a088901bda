// Stand-in for the maker's EWT widget library (not rebuilt here): help ids and providers kept on components.
package oracle.bali.ewt.help;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Keeps help ids and providers as client properties: getHelpID takes the nearest id up the parent
 * chain, and showHelp searches depth-first down the children for a provider, only logging
 * HelpUnavailableException.
 */
public final class HelpUtils
{
  public static final String HELP_ID_PROPERTY = "JEWT.HelpID";
  public static final String HELP_PROVIDER_PROPERTY = "JEWT.HelpProvider";

  private HelpUtils()
  {
  }

  public static void setHelpID(JComponent component, String helpId)
  {
    component.putClientProperty(HELP_ID_PROPERTY, helpId);
  }

  public static String getHelpID(Component component)
  {
    for (Component c = component; c != null; c = c.getParent())
    {
      if (c instanceof JComponent && ((JComponent) c).getClientProperty(HELP_ID_PROPERTY) != null)
      {
        return (String) ((JComponent) c).getClientProperty(HELP_ID_PROPERTY);
      }
    }
    return null;
  }

  /** Asks the first help provider found on component or inside it. */
  public static void showHelp(Component component)
  {
    HelpProvider provider = findProvider(component);
    if (provider != null)
    {
      try
      {
        provider.showHelp(component);
      }
      catch (HelpUnavailableException e)
      {
        Logger.getLogger(HelpUtils.class.getName()).log(Level.INFO, e.getMessage(), e);
      }
    }
  }

  private static HelpProvider findProvider(Component c)
  {
    if (c instanceof JComponent)
    {
      Object p = ((JComponent) c).getClientProperty(HELP_PROVIDER_PROPERTY);
      if (p instanceof HelpProvider)
      {
        return (HelpProvider) p;
      }
    }
    if (c instanceof java.awt.Container)
    {
      for (Component child : ((java.awt.Container) c).getComponents())
      {
        HelpProvider p = findProvider(child);
        if (p != null)
        {
          return p;
        }
      }
    }
    return null;
  }
}
