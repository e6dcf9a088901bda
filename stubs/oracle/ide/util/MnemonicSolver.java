// Stand-in for the IDE host API (not rebuilt here): gives the items of a menu distinct mnemonics.
package oracle.ide.util;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;

public class MnemonicSolver
{
  /** Each button without a mnemonic gets the first letter of its text not taken by another. */
  public void solve(Container container)
  {
    Set<Character> used = new HashSet<Character>();
    for (Component c : container.getComponents())
    {
      if (c instanceof AbstractButton && ((AbstractButton) c).getMnemonic() != 0)
      {
        used.add(Character.toUpperCase((char) ((AbstractButton) c).getMnemonic()));
      }
    }
    for (Component c : container.getComponents())
    {
      if (c instanceof AbstractButton && ((AbstractButton) c).getMnemonic() == 0 && ((AbstractButton) c).getText() != null)
      {
        for (char ch : ((AbstractButton) c).getText().toCharArray())
        {
          char u = Character.toUpperCase(ch);
          if (Character.isLetterOrDigit(ch) && used.add(u))
          {
            ((AbstractButton) c).setMnemonic(u);
            break;
          }
        }
      }
    }
  }
}
