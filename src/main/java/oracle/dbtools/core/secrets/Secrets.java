package oracle.dbtools.core.secrets;

import java.util.Arrays;

/**
 * Makes secrets.
 */
public class Secrets
{
  private static final Secrets INSTANCE = new Secrets();

  protected Secrets()
  {
  }

  public static Secrets instance()
  {
    return INSTANCE;
  }

  /**
   * @param wipeSource wipe the given array once the secret holds its own copy
   */
  public TextSecret of(char[] chars, boolean wipeSource)
  {
    if (chars == null)
    {
      return new TextSecret(null);
    }
    TextSecret secret = new TextSecret(Arrays.copyOf(chars, chars.length));
    if (wipeSource)
    {
      Arrays.fill(chars, '\0');
    }
    return secret;
  }
}
