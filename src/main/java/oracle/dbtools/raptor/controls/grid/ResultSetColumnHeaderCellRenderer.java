/*
 * Chooses a column header's sort icon from the kind of its SQL type. Result set columns report
 * their own type, and any other column passes -1 to DataTypesUtil. Character, numeric, temporal
 * and interval kinds get their own ascending and descending icons. Other kinds, and headers with
 * no sort direction, use the base renderer's icon.
 */
package oracle.dbtools.raptor.controls.grid;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.BaseRaptorImages;
import oracle.dbtools.raptor.utils.DataTypesUtil;

/**
 * ResultSetColumnHeaderCellRenderer
 * This extension of ColumnHeaderCellRenderer uses the column sqlType
 * as an extra to determine the appropriate sort icon.
 */
public class ResultSetColumnHeaderCellRenderer extends ColumnHeaderCellRenderer {
	/**
	 * A single shared renderer; the class keeps no per-call state, so one instance can serve every
	 * header.
	 */
	public static final ResultSetColumnHeaderCellRenderer INSTANCE = new ResultSetColumnHeaderCellRenderer();

	@Override
	protected Icon getSortIcon(GridColumnSortParameter.SortDir dir, GridColumn column) {
		if (dir != null) {
			// A plain GridColumn has no SQL type here, so -1 is passed and the resulting kind
			// decides the icon, usually the default branch.
			int sqlType = column instanceof ResultSetGridColumn ? ((ResultSetGridColumn)column).getSqlType() : -1;
			DataTypesUtil.DataTypeKind dataTypeKind = DataTypesUtil.getDataTypeKind(sqlType);
			switch (dataTypeKind) {
			case CHARACTER:
				if (dir == GridColumnSortParameter.SortDir.ASCENDING) {
					return BaseRaptorImages.getIcon("SORTALPHAASCENDING_ENA");
				} else if (dir == GridColumnSortParameter.SortDir.DESCENDING) {
					return BaseRaptorImages.getIcon("SORTALPHADESCENDING_ENA");
				}
			case NUMERIC:
				if (dir == GridColumnSortParameter.SortDir.ASCENDING) {
					return BaseRaptorImages.getIcon("SORTNUMERICASCENDING_ENA");
				} else if (dir == GridColumnSortParameter.SortDir.DESCENDING) {
					return BaseRaptorImages.getIcon("SORTNUMERICDESCENDING_ENA");
				}
			case TEMPORAL:
				if (dir == GridColumnSortParameter.SortDir.ASCENDING) {
					return BaseRaptorImages.getIcon("SORTTEMPORALASCENDING_ENA");
				} else if (dir == GridColumnSortParameter.SortDir.DESCENDING) {
					return BaseRaptorImages.getIcon("SORTTEMPORALDESCENDING_ENA");
				}
			case INTERVAL:
				if (dir == GridColumnSortParameter.SortDir.ASCENDING) {
					return BaseRaptorImages.getIcon("SORTINTERVALASCENDING_ENA");
				} else if (dir == GridColumnSortParameter.SortDir.DESCENDING) {
					return BaseRaptorImages.getIcon("SORTINTERVALDESCENDING_ENA");
				}
			// Kinds with no dedicated icon set keep the generic sort arrow from
			// ColumnHeaderCellRenderer.
			default:
				return super.getSortIcon(dir, column);
			}
		} else {
			// A null direction means the column is unsorted, so the base class decides what to
			// show.
			return super.getSortIcon(dir, column);
		}
	}

}
