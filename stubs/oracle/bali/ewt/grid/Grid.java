// Stand-in for the maker's EWT widget library (not rebuilt here): a grid of cells (only its type is used).
package oracle.bali.ewt.grid;

import javax.swing.JComponent;

public class Grid extends JComponent
{
}
