/*
 * Stores a ChartFont as six separate map entries, one per member, each under the property name
 * extended with a member key and handled by the archiver for that member's type. It also copies
 * fonts to and from GraphFont, packing the three style flags into one bit field. Loading gives
 * null when no member was saved at all, and otherwise fills the missing members from the ChartFont
 * defaults.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.util.Map;

import oracle.dss.graph.GraphFont;

class ChartFontArchiver extends Archiver<ChartFont> {
    /**
     * Key suffixes for the six members: WEIGHT holds the bold flag and POSTURE holds the italic
     * flag.
     */
    static enum Members {
        NAME, SIZE, WEIGHT, POSTURE, UNDERLINE, COLOR
    }
    private StringArchiver nameArchiver = new StringArchiver();
    private IntegerArchiver sizeArchiver = new IntegerArchiver();
    private BooleanArchiver boldArchiver = new BooleanArchiver();
    private BooleanArchiver italicArchiver = new BooleanArchiver();
    private BooleanArchiver underlineArchiver = new BooleanArchiver();
    private ColorArchiver colorArchiver = new ColorArchiver();

    @Override
    ChartFont load(PropertyName propName, Map<String, String> saved) {
        String name = nameArchiver.load(propName.add(Members.NAME), saved);
        Integer size = sizeArchiver.load(propName.add(Members.SIZE), saved);
        Boolean bold = boldArchiver.load(propName.add(Members.WEIGHT), saved);
        Boolean italic = italicArchiver.load(propName.add(Members.POSTURE), saved);
        Boolean underline = underlineArchiver.load(propName.add(Members.UNDERLINE), saved);
        Color color = colorArchiver.load(propName.add(Members.COLOR), saved);
        // Stays null only when every member lookup gave null, so the font counts as unsaved; a
        // single saved member is enough to build a font.
        ChartFont font = null;
        if (name != null || size != null || bold != null || italic != null || underline != null ||
            color != null) {
            font = new ChartFont(name, size, bold, italic, underline, color);     
        }
        return font;
    }

    @Override
    ChartFont getDefault(ChartPropertyManagerImpl mgr) {
        return new ChartFont();
    }
    
    @Override
    void verifyValue(ChartPropertyManagerImpl mgr, ChartFont value) {
        //no verification
    }

    @Override
    void save(PropertyName propName, Map<String, String> saved, ChartFont value) {
        // Writes all six members, including those still at their defaults; value must not be null,
        // since its getters are called directly.
        nameArchiver.save(propName.add(Members.NAME), saved, value.name());
        sizeArchiver.save(propName.add(Members.SIZE), saved, value.size());
        boldArchiver.save(propName.add(Members.WEIGHT), saved, value.bold());
        italicArchiver.save(propName.add(Members.POSTURE), saved, value.italic());
        underlineArchiver.save(propName.add(Members.UNDERLINE), saved, value.underline());
        colorArchiver.save(propName.add(Members.COLOR), saved, value.color());
    }

    // style bits: 2 = bold, 1 = italic, 4 = underline
    void applyValue(ChartFont fromValue, GraphFont toFont) {
        toFont.setGraphFontTypeface(fromValue.name());
        toFont.setGraphFontSize(fromValue.size());
        // Example: bold and underlined but not italic gives 2 | 0 | 4 = 6.
        toFont.setGraphFontStyle((fromValue.bold() ? 2 : 0) |
                                 (fromValue.italic() ? 1 : 0) |
                                 (fromValue.underline() ? 4 : 0));
        toFont.setGraphFontColor(fromValue.color());
    }

    ChartFont retrieveValue(GraphFont fromFont) {
        // Each flag is read back by masking its bit, so a style of 6 gives bold and underline but
        // not italic.
        return new ChartFont(fromFont.getGraphFontTypeface(),
                   fromFont.getGraphFontSize(),
                   (fromFont.getGraphFontStyle() & 2) != 0,
                   (fromFont.getGraphFontStyle() & 1) != 0,
                   (fromFont.getGraphFontStyle() & 4) != 0,
                   fromFont.getGraphFontColor());
    }

    @Override
    Class primitiveClass() {
        return ChartFont.class;
    }
}
