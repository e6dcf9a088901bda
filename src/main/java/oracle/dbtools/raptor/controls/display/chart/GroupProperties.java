/*
 * Registers the group-level default properties for grid visibility and width, background and
 * foreground colors, font and number formats. Every one is available for all chart types. Each
 * definition owns its own archiver, which loads and saves its value. Per-element definitions, such
 * as the legend's, name one of these types through groupPropertyType.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.Map;

class GroupProperties extends PropertyGroup {

	void register(Map<PropertyType, PropertyDef> propertyDefMap) {
        BitSet all = ChartType.all();
		// GRID and GRID_WIDTH share one BitSet instance.
		propertyDefMap.put(PropertyType.GRID, new GroupPropertyDef<Boolean>(all) {
			private BooleanArchiver archiver = new BooleanArchiver();
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		propertyDefMap.put(PropertyType.GRID_WIDTH, new GroupPropertyDef<LineWidth>(all) {
			private EnumArchiver<LineWidth> archiver = new EnumArchiver<LineWidth>(LineWidth.class, LineWidth.values());
			Archiver<LineWidth> archiver() {
				return archiver;
			}
		});
		// The color, font and number-format definitions each get a separate ChartType.all()
		// result, except NUMBER_FORMATS, which reuses FONT's set.
		BitSet colorAll = ChartType.all();
		propertyDefMap.put(PropertyType.BACKGROUND_COLOR, new GroupPropertyDef<TransparentColor>(colorAll) {
			private TransparentColorArchiver archiver = new TransparentColorArchiver();
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		propertyDefMap.put(PropertyType.FOREGROUND_COLOR, new GroupPropertyDef<TransparentColor>(colorAll) {
			private TransparentColorArchiver archiver = new TransparentColorArchiver();
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
        BitSet fontAll = ChartType.all();
		propertyDefMap.put(PropertyType.FONT, new GroupPropertyDef<ChartFont>(fontAll) {
			private ChartFontArchiver archiver = new ChartFontArchiver();
			Archiver<ChartFont> archiver() {
				return archiver;
			}
		});
		propertyDefMap.put(PropertyType.NUMBER_FORMATS, new GroupPropertyDef<NumberFormats>(fontAll) {
			private NumberFormatsArchiver archiver = new NumberFormatsArchiver();
			Archiver<NumberFormats> archiver() {
				return archiver;
			}
		});
	}
}
