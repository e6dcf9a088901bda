// Stand-in for the IDE host API (not rebuilt here): a text made of runs with their own attributes.
package oracle.javatools.ui.simplestyle;

import java.util.ArrayList;
import java.util.List;

public class StyledTextModel
{
  private final List<String> _texts = new ArrayList<String>();
  private final List<StyledTextAttribute> _attributes = new ArrayList<StyledTextAttribute>();

  public StyledTextModel()
  {
  }

  public StyledTextModel(String text, StyledTextAttribute attribute)
  {
    addText(text, attribute);
  }

  public void addText(String text, StyledTextAttribute attribute)
  {
    _texts.add(text);
    _attributes.add(attribute);
  }

  public int getRunCount()
  {
    return _texts.size();
  }

  public String getRunText(int i)
  {
    return _texts.get(i);
  }

  public StyledTextAttribute getRunAttribute(int i)
  {
    return _attributes.get(i);
  }

  public String getText()
  {
    return String.join("", _texts);
  }

  @Override
  public String toString()
  {
    return getText();
  }
}
