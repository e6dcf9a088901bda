// Stand-in for the IDE host API (not rebuilt here): puts a text with an &-marked mnemonic on a button or label.
package oracle.ide.util;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

public final class ResourceUtils
{
  private ResourceUtils()
  {
  }

  public static void resButton(AbstractButton button, String text)
  {
    int i = mnemonicIndex(text);
    button.setText(strip(text, i));
    if (i >= 0)
    {
      button.setMnemonic(Character.toUpperCase(text.charAt(i + 1)));
      button.setDisplayedMnemonicIndex(i);
    }
  }

  public static void resLabel(JLabel label, Component labelFor, String text)
  {
    int i = mnemonicIndex(text);
    label.setText(strip(text, i));
    label.setLabelFor(labelFor);
    if (i >= 0)
    {
      label.setDisplayedMnemonic(Character.toUpperCase(text.charAt(i + 1)));
      label.setDisplayedMnemonicIndex(i);
    }
  }

  /** Where the mnemonic's '&' is ("&&" is a plain '&'), or -1. */
  private static int mnemonicIndex(String text)
  {
    if (text == null)
    {
      return -1;
    }
    for (int i = 0; i < text.length() - 1; i++)
    {
      if (text.charAt(i) == '&')
      {
        if (text.charAt(i + 1) != '&')
        {
          return i;
        }
        i++;
      }
    }
    return -1;
  }

  private static String strip(String text, int index)
  {
    if (text == null)
    {
      return null;
    }
    String s = index >= 0 ? text.substring(0, index) + text.substring(index + 1) : text;
    return s.replace("&&", "&");
  }
}
