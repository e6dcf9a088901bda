// Stand-in for the maker's shared NLS helpers (not rebuilt here): labels whose mnemonic is marked with '&' ("&&" is a plain '&').
package oracle.bali.share.nls;

import java.awt.event.KeyEvent;

public final class StringUtils
{
  private StringUtils()
  {
  }

  /** The label without its mnemonic marker: "Sa&ve" gives "Save", "A && B" gives "A & B". */
  public static String stripMnemonic(String label)
  {
    if (label == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder(label.length());
    for (int i = 0; i < label.length(); i++)
    {
      char c = label.charAt(i);
      if (c == '&' && i + 1 < label.length())
      {
        c = label.charAt(++i);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** The key code of the character after the marker ("Sa&ve" gives VK_V), or 0 when there is none. */
  public static int getMnemonicKeyCode(String label)
  {
    int i = getMnemonicIndex(label);
    return i < 0 ? 0 : KeyEvent.getExtendedKeyCodeForChar(label.charAt(i + 1));
  }

  private static int getMnemonicIndex(String label)
  {
    if (label == null)
    {
      return -1;
    }
    for (int i = 0; i + 1 < label.length(); i++)
    {
      if (label.charAt(i) == '&')
      {
        if (label.charAt(i + 1) != '&')
        {
          return i;
        }
        i++;
      }
    }
    return -1;
  }
}
