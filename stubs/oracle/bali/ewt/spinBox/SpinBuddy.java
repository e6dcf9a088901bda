// Stand-in for the maker's EWT widget library (not rebuilt here): the editor shown beside a spin box's arrows.
package oracle.bali.ewt.spinBox;

public interface SpinBuddy
{
}
