package oracle.dbtools.raptor.utils;

/**
 * Labels of the bundles mark their mnemonic with "&amp;" ("&amp;Save" for "Save" with S). "&amp;&amp;" stands
 * for a plain "&amp;".
 */
public final class MnemonicUtil
{
  private MnemonicUtil()
  {
  }

  /**
   * @return the label without its mnemonic mark
   */
  public static String extractLabelTextWithoutMnemonic(String label)
  {
    if (label == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder(label.length());
    for (int i = 0; i < label.length(); i++)
    {
      char c = label.charAt(i);
      if (c == '&')
      {
        if (i + 1 < label.length() && label.charAt(i + 1) == '&')
        {
          sb.append('&');
          i++;
        }
        continue;
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
