// Stand-in for the IDE host API (not rebuilt here): makes code peeks.
package oracle.ide.peek;

import java.awt.Component;
import java.awt.Rectangle;

public final class PeekHelper
{
  private PeekHelper()
  {
  }

  /** A peek of text beside rect of owner; uid names the peeked place and language may be null. */
  public static CodePeek createCodePeek(Component owner, String uid, String text, String language, Rectangle rect)
  {
    return new CodePeek(owner, text, rect);
  }
}
