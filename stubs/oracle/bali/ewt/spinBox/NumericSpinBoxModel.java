// Stand-in for the maker's EWT widget library (not rebuilt here): the bounded whole number of a spin box.
package oracle.bali.ewt.spinBox;

import javax.swing.SpinnerNumberModel;

public class NumericSpinBoxModel extends SpinnerNumberModel
{
  public NumericSpinBoxModel(int min, int max)
  {
    super(Math.max(min, Math.min(0, max)), min, max, 1);
  }

  /** The step of one arrow press. */
  public void skip(int step)
  {
    setStepSize(step);
  }

  public void setValue(int value)
  {
    setValue(Integer.valueOf(value));
  }

  public int getIntValue()
  {
    return getNumber().intValue();
  }
}
