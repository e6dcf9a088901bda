// Stand-in for the IDE host API (not rebuilt here): a label whose text wraps at word boundaries.
package oracle.ide.controls;

public class JWrappedLabel extends JMultiLineLabel
{
  public JWrappedLabel()
  {
    super();
  }

  public JWrappedLabel(String text)
  {
    super(text);
  }
}
