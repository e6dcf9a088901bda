package oracle.dbtools.core.secrets;

import java.util.function.Function;

/**
 * A secret text (a password) kept as characters, never as a String.
 */
public class TextSecret
{
  private char[] m_chars;

  TextSecret(char[] chars)
  {
    m_chars = chars;
  }

  /**
   * @return true when the secret holds a value
   */
  public boolean isPresent()
  {
    return m_chars != null;
  }

  /**
   * @return what the function makes of the characters (it must not keep the array)
   */
  public <R> R map(Function<char[], R> function)
  {
    return m_chars != null ? function.apply(m_chars) : null;
  }
}
