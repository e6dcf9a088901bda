/*
 * Renders result-set column headers and, where filtering applies, wraps the base header in a panel
 * with a small filter button on the right. The button appears on the column the filterable header
 * is tracking when auto-filter is allowed, and on any column whose model filter is enabled. It is
 * enabled only when that filter is active. A single shared instance is exposed through INSTANCE.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.JTableHeader;

import oracle.ide.controls.SmallSquareButton;
import oracle.javatools.icons.OracleIcons;

public class FilterableColumnHeaderCellRenderer extends ResultSetColumnHeaderCellRenderer {
	public static final FilterableColumnHeaderCellRenderer INSTANCE = new FilterableColumnHeaderCellRenderer();
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		ResultSetTable rsTable = (ResultSetTable)table;
		JTableHeader header = rsTable.getTableHeader();
		
		ResultSetTableModel rstm = rsTable.getGridModel();
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if( rstm != null ){
			// Filters are kept per model column, so the view index is converted before the lookup.
			RaptorGridFilter rgf = rstm.getFilter(rsTable.convertColumnIndexToModel(column));
			boolean hasFilterActive = (rgf != null && rgf.isEnabled());
			boolean canDoFilter = canDoFilter(table,column);

			// the filter button is only offered on the header column the header tracks
			if( canDoFilter ){
				
				if( header instanceof ResultSetTable.FilterableColumnHeader ){
					
					int viewCol = ((ResultSetTable.FilterableColumnHeader)header).getViewCol();
					// Columns other than the tracked one keep the button only while they have an
					// active filter.
					if( viewCol != column ){
						canDoFilter = hasFilterActive;
					}
				}
				else {
					canDoFilter = false;
				}
			}
			
			if( hasFilterActive || canDoFilter ){
				JPanel p = new JPanel( new BorderLayout() );
				// This renderer, already configured by the super call, fills the centre of the
				// panel.
				p.add(this, BorderLayout.CENTER);
				SmallSquareButton button = new SmallSquareButton();
				button.setName("filterButton");
				button.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
				button.setIcon(OracleIcons.getIcon("filter.png"));
				p.add(button, BorderLayout.EAST);
				if( hasFilterActive == false ){
					button.setEnabled(false);
				}
				return p;
			}
			return c;	
		}
		else {
			return c;
		}
	}
	protected boolean canDoFilter(JTable table, int column) {
		boolean result = false;
		if( table instanceof ResultSetTable ){
			ResultSetTable crt = (ResultSetTable)table;
			// Vertical display and a column resize in progress both hide the filter button;
			// otherwise the table's canAutoFilter decides.
			if( crt.isVerticalDisplay() ) {
				return false;
			}
			if( crt.getTableHeader().getResizingColumn() != null ) return false;
			result = crt.canAutoFilter(column);
		}
		return result;
	}
}
