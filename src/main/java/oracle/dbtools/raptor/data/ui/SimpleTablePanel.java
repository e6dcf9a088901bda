package oracle.dbtools.raptor.data.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A titled, scrolling table of an updatable model, to which progress rows are added.
 */
public class SimpleTablePanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final AbstractUpdatableTableModel _model;

  /**
   * @param width the preferred width
   * @param title the border title, or null for none
   */
  public SimpleTablePanel(int width, String title, AbstractUpdatableTableModel model)
  {
    super(new BorderLayout());
    _model = model;
    JTable table = new JTable(model);
    table.setFillsViewportHeight(true);
    JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(width, Math.max(100, width / 4)));
    add(scroll, BorderLayout.CENTER);
    if (title != null)
    {
      setBorder(BorderFactory.createTitledBorder(title));
    }
  }

  /**
   * Adds or updates the row the item stands for.
   */
  public void updateProgress(Object row)
  {
    _model.update(row);
  }
}
