// Stand-in for the maker's EWT widget library (not rebuilt here): shows help for a component.
package oracle.bali.ewt.help;

import java.awt.Component;

public interface HelpProvider
{
  void showHelp(Component component) throws HelpUnavailableException;
}
