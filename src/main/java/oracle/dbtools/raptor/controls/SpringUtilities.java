package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the components of a container as a grid with SpringLayout.
 */
public final class SpringUtilities
{
  private SpringUtilities()
  {
  }

  /**
   * Puts the first rows * cols components of the container in a grid, row by row: each column as
   * wide as its widest component, each row as tall as its tallest, and the container as large as
   * the grid. The container's layout becomes a SpringLayout.
   *
   * @param initialX the left margin
   * @param initialY the top margin
   * @param xPad the gap between columns (and at the right)
   * @param yPad the gap between rows (and at the bottom)
   */
  public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
                                     int yPad)
  {
    SpringLayout layout;
    if (parent.getLayout() instanceof SpringLayout)
    {
      layout = (SpringLayout) parent.getLayout();
    }
    else
    {
      layout = new SpringLayout();
      parent.setLayout(layout);
    }
    int count = Math.min(rows * cols, parent.getComponentCount());

    Spring x = Spring.constant(initialX);
    for (int c = 0; c < cols; c++)
    {
      Spring width = Spring.constant(0);
      for (int r = 0; r < rows; r++)
      {
        Component comp = cell(parent, r, c, cols, count);
        if (comp != null)
        {
          width = Spring.max(width, layout.getConstraints(comp).getWidth());
        }
      }
      for (int r = 0; r < rows; r++)
      {
        Component comp = cell(parent, r, c, cols, count);
        if (comp != null)
        {
          SpringLayout.Constraints constraints = layout.getConstraints(comp);
          constraints.setX(x);
          constraints.setWidth(width);
        }
      }
      x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
    }

    Spring y = Spring.constant(initialY);
    for (int r = 0; r < rows; r++)
    {
      Spring height = Spring.constant(0);
      for (int c = 0; c < cols; c++)
      {
        Component comp = cell(parent, r, c, cols, count);
        if (comp != null)
        {
          height = Spring.max(height, layout.getConstraints(comp).getHeight());
        }
      }
      for (int c = 0; c < cols; c++)
      {
        Component comp = cell(parent, r, c, cols, count);
        if (comp != null)
        {
          SpringLayout.Constraints constraints = layout.getConstraints(comp);
          constraints.setY(y);
          constraints.setHeight(height);
        }
      }
      y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
    }

    SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
    parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    parentConstraints.setConstraint(SpringLayout.EAST, x);
  }

  private static Component cell(Container parent, int row, int col, int cols, int count)
  {
    int index = row * cols + col;
    return index < count ? parent.getComponent(index) : null;
  }
}
