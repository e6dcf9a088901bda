// Stand-in for the IDE host API (not rebuilt here): the choices a completion offers.
package oracle.javatools.editor.insight;

public interface InsightData
{
  /** Puts the choice into the text; true when the popup should close. */
  boolean complete(Object choice);

  void partialComplete();
}
