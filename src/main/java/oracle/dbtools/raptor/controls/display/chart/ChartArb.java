/*
 * Serves the chart display's localized text and resources through static methods that share one
 * private instance. Each public constant is a lookup key, and its string value is exactly its
 * field name. Callers pass one of these keys to getString, get, format, getImage, getIcon or
 * getInteger, and each call goes unchanged to the matching inherited Impl method of that single
 * instance. The instance is built once, during class initialization, from the bundle name and
 * ChartArb's own class loader, so every lookup from any caller shares the same MessagesBase state.
 * Nothing here caches, checks or changes a key or a result.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Adds only key constants and static forwarders to MessagesBase. All real lookup, formatting and
 * missing-key handling therefore happens in the parent's Impl methods, and any change in that
 * behaviour belongs there, not in this class.
 */
public class ChartArb extends MessagesBase {

  /**
   * Every key is a compile-time String constant, so the compiler copies its value into each
   * calling class. If a value changes here, the callers must be recompiled to see it. The value,
   * not the field name, is what the bundle has to contain.
   */
  public static final String XAXIS_LABEL = "XAXIS_LABEL";

  public static final String SERIES_OPTIONS_LABEL = "SERIES_OPTIONS_LABEL";

  public static final String FOREGROUND_BUTTON_LABEL = "FOREGROUND_BUTTON_LABEL";

  /**
   * The ROTATION_ keys are spread through the list rather than grouped. Declaration order has no
   * effect on lookup, so searching by prefix is the reliable way to find the whole set.
   */
  public static final String ROTATION_HORIZ_90 = "ROTATION_HORIZ_90";

  /**
   * The GRAPH_TYPE_ keys are scattered in the same way. Several of them share an ending with a
   * LINE_TYPE_ key but remain distinct strings, and each needs its own bundle entry.
   */
  public static final String GRAPH_TYPE_LINE = "GRAPH_TYPE_LINE";

  public static final String TOP_LABEL = "TOP_LABEL";

  /**
   * SLICE_LABEL_TYPE_ keys differ only in their suffix, for example SERIES_LABEL against
   * SERIES_LABEL_AND_VALUE. Lookup matches the whole string, so the shorter key is not a prefix
   * match for the longer one.
   */
  public static final String SLICE_LABEL_TYPE_SERIES_LABEL = "SLICE_LABEL_TYPE_SERIES_LABEL";

  public static final String SLICE_LABEL_TYPE_SERIES_LABEL_AND_VALUE = "SLICE_LABEL_TYPE_SERIES_LABEL_AND_VALUE";

  public static final String THREED_LABEL = "THREED_LABEL";

  public static final String SCALE_LOG_LABEL = "SCALE_LOG_LABEL";

  public static final String SLICE_TYPE_LABEL = "SLICE_TYPE_LABEL";

  /**
   * The MARKER_SHAPE_ keys are scattered through the list, including the AUTOMATIC and NONE
   * entries. Find the full set by prefix rather than by position.
   */
  public static final String MARKER_SHAPE_SQUARE = "MARKER_SHAPE_SQUARE";

  public static final String REFERENCE_OBJECTS_LABEL = "REFERENCE_OBJECTS_LABEL";

  /**
   * CHART_TYPE_ suffixes are spelled more than one way, for instance BAR_VERT_STACK2Y beside
   * BAR_HORIZ_STACK_2Y and the SPLIT2Y forms. Each value must match its bundle entry character for
   * character. Respelling one here without changing the bundle entry in step makes that lookup use
   * a key the bundle may lack.
   */
  public static final String CHART_TYPE_AREA_VERT_STACK_SPLIT2Y = "CHART_TYPE_AREA_VERT_STACK_SPLIT2Y";

  public static final String SUBTITLE_LABEL = "SUBTITLE_LABEL";

  public static final String TITLES_LABEL = "TITLES_LABEL";

  /**
   * DATATIPS_ keys, like the other families, have no shared structure in code. The link between
   * them exists only in their prefix and in whatever the bundle holds.
   */
  public static final String DATATIPS_CUMULATIVE_VALUE_LABEL = "DATATIPS_CUMULATIVE_VALUE_LABEL";

  /**
   * FETCH_COLUMN_NAMES_ has MESSAGE, LABEL and TITLE variants, and the CLEAR_COLUMN_NAMES_ and
   * RESET_TO_STYLE_ families follow the same pattern. Each variant is a separate key that needs
   * its own entry.
   */
  public static final String FETCH_COLUMN_NAMES_MESSAGE = "FETCH_COLUMN_NAMES_MESSAGE";

  public static final String CHART_TYPE_THREED_CUBE = "CHART_TYPE_THREED_CUBE";

  public static final String DECIMAL_PLACES_LABEL = "DECIMAL_PLACES_LABEL";

  /**
   * SCALE_FACTOR_ keys run from NONE through QUADRILLIONS but appear out of order. No code here
   * ranks them; they are only strings.
   */
  public static final String SCALE_FACTOR_TRILLIONS = "SCALE_FACTOR_TRILLIONS";

  public static final String SCALE_MIN_AUTO_LABEL = "SCALE_MIN_AUTO_LABEL";

  public static final String CHART_TYPE_LINE_VERT_STACK_SPLIT2Y = "CHART_TYPE_LINE_VERT_STACK_SPLIT2Y";

  /**
   * FITLINE_TYPE_ keys include NONE, LINEAR, EXPONENTIAL and LOGARITHMIC, and all of them are
   * plain lookup strings.
   */
  public static final String FITLINE_TYPE_EXPONENTIAL = "FITLINE_TYPE_EXPONENTIAL";

  public static final String MARKER_SHAPE_UP_TRIANGLE = "MARKER_SHAPE_UP_TRIANGLE";

  public static final String FETCH_COLUMN_NAMES_LABEL = "FETCH_COLUMN_NAMES_LABEL";

  public static final String CHART_TYPE_BAR_VERT_CLUST_SPLIT2Y = "CHART_TYPE_BAR_VERT_CLUST_SPLIT2Y";

  public static final String SLICE_LABEL_TYPE_PERCENT_VALUE = "SLICE_LABEL_TYPE_PERCENT_VALUE";

  /**
   * The LABEL_SKIP_MODE_ keys (AUTOMATIC, MANUAL, NO_SKIP) are scattered across the list.
   */
  public static final String LABEL_SKIP_MODE_MANUAL = "LABEL_SKIP_MODE_MANUAL";

  public static final String GRAPH_TYPE_STEPPED_LINE = "GRAPH_TYPE_STEPPED_LINE";

  public static final String SCALE_FACTOR_QUADRILLIONS = "SCALE_FACTOR_QUADRILLIONS";

  public static final String RGRID_LABEL = "RGRID_LABEL";

  public static final String CHART_TYPE_THREED_SURFACE = "CHART_TYPE_THREED_SURFACE";

  /**
   * LINE_TYPE_LINE, STEPPED_LINE, CENTERED_STEPPED_LINE and SMOOTH_LINE match GRAPH_TYPE_ keys
   * with the same endings. The two prefixes make them different keys, so renaming one family does
   * not affect the other.
   */
  public static final String LINE_TYPE_LINE = "LINE_TYPE_LINE";

  public static final String CHART_TYPE_BAR_VERT_STACK_SPLIT2Y = "CHART_TYPE_BAR_VERT_STACK_SPLIT2Y";

  public static final String CHART_TYPE_AREA_VERT_STACK = "CHART_TYPE_AREA_VERT_STACK";

  public static final String GRADIENT_LABEL = "GRADIENT_LABEL";

  public static final String SCALE_INCREMENT_LABEL = "SCALE_INCREMENT_LABEL";

  public static final String AUTOMATIC_LABEL = "AUTOMATIC_LABEL";

  public static final String CURRENCY_SYMBOL_LABEL = "CURRENCY_SYMBOL_LABEL";

  public static final String MAPPING_LABEL = "MAPPING_LABEL";

  public static final String THOUSANDS_SEPARATOR_LABEL = "THOUSANDS_SEPARATOR_LABEL";

  public static final String LINE_TYPE_CENTERED_STEPPED_LINE = "LINE_TYPE_CENTERED_STEPPED_LINE";

  public static final String SCALE_FACTOR_MILLIONS = "SCALE_FACTOR_MILLIONS";

  public static final String CHART_TYPE_BAR_VERT_CLUST2Y = "CHART_TYPE_BAR_VERT_CLUST2Y";

  public static final String DATA_LABEL = "DATA_LABEL";

  public static final String CHART_TYPE_LINE_VERT_ABS_SPLIT2Y = "CHART_TYPE_LINE_VERT_ABS_SPLIT2Y";

  public static final String QUERYING_LIVE_DATA = "QUERYING_LIVE_DATA";

  public static final String GRAPH_TYPE_CENTERED_STEPPED_LINE = "GRAPH_TYPE_CENTERED_STEPPED_LINE";

  public static final String VALUE_LABEL = "VALUE_LABEL";

  public static final String CHART_TYPE_LINE_VERT_ABS = "CHART_TYPE_LINE_VERT_ABS";

  public static final String CHART_TYPE_BAR_HORIZ_CLUST = "CHART_TYPE_BAR_HORIZ_CLUST";

  public static final String EDIT_COLOR = "EDIT_COLOR";

  public static final String LINE_TYPE_SMOOTH_LINE = "LINE_TYPE_SMOOTH_LINE";

  public static final String CHART_TYPE_BAR_VERT_CLUST = "CHART_TYPE_BAR_VERT_CLUST";

  public static final String AUTO_ROTATE_LABEL = "AUTO_ROTATE_LABEL";

  public static final String MARKER_SHAPE_AUTOMATIC = "MARKER_SHAPE_AUTOMATIC";

  public static final String MARKER_SHAPE_PLUS = "MARKER_SHAPE_PLUS";

  public static final String BASE_LINE_VALUE = "BASE_LINE_VALUE";

  public static final String MARKER_SHAPE_DOWN_TRIANGLE = "MARKER_SHAPE_DOWN_TRIANGLE";

  public static final String FITLINE_TYPE_LINEAR = "FITLINE_TYPE_LINEAR";

  public static final String CHART_TYPE_BAR_HORIZ_STACK_SPLIT2Y = "CHART_TYPE_BAR_HORIZ_STACK_SPLIT2Y";

  public static final String CHART_TYPE_BAR_VERT_FLOAT_STACK = "CHART_TYPE_BAR_VERT_FLOAT_STACK";

  public static final String CHART_TYPE_PIE_MULTI = "CHART_TYPE_PIE_MULTI";

  public static final String TICK_LABELS_LABEL = "TICK_LABELS_LABEL";

  public static final String CHART_TYPE_THREED_AREA = "CHART_TYPE_THREED_AREA";

  public static final String EDIT_NUMBER_FORMATS = "EDIT_NUMBER_FORMATS";

  public static final String CHART_TYPE_STOCK_OHLC_CANDLE = "CHART_TYPE_STOCK_OHLC_CANDLE";

  public static final String VGRID_LABEL = "VGRID_LABEL";

  /**
   * LINE_WIDTH_ keys run from THINNEST to THICKEST across several scattered declarations. Like
   * every other key, their order and any sense of size live only in the names.
   */
  public static final String LINE_WIDTH_THINNER = "LINE_WIDTH_THINNER";

  public static final String CHART_TYPE_PIE_BAR = "CHART_TYPE_PIE_BAR";

  public static final String GRAPH_TYPE_SMOOTH_LINE = "GRAPH_TYPE_SMOOTH_LINE";

  public static final String COLOR_BUTTON_LABEL = "COLOR_BUTTON_LABEL";

  public static final String MARKER_SHAPE_NONE = "MARKER_SHAPE_NONE";

  public static final String CHART_TYPE_RADAR = "CHART_TYPE_RADAR";

  public static final String SKIP_MODE_LABEL = "SKIP_MODE_LABEL";

  public static final String TEXT_LABEL = "TEXT_LABEL";

  public static final String RIGHT_LABEL = "RIGHT_LABEL";

  public static final String GRAPH_TYPE_AREA = "GRAPH_TYPE_AREA";

  public static final String DATALABELS_LABEL = "DATALABELS_LABEL";

  public static final String SKIP_FIRST_LABEL = "SKIP_FIRST_LABEL";

  public static final String LINE_TYPE_STEPPED_LINE = "LINE_TYPE_STEPPED_LINE";

  public static final String LABEL_POSITION_LABEL = "LABEL_POSITION_LABEL";

  public static final String ROTATION_LABEL = "ROTATION_LABEL";

  public static final String LINE_LABEL = "LINE_LABEL";

  public static final String CANCEL_BUTTON_LABEL = "CANCEL_BUTTON_LABEL";

  public static final String NUMBER_FORMATS_BUTTON_LABEL = "NUMBER_FORMATS_BUTTON_LABEL";

  public static final String AXIS_TITLE_LABEL = "AXIS_TITLE_LABEL";

  public static final String CHART_TYPE_POLAR = "CHART_TYPE_POLAR";

  public static final String SCALE_INCREMENT_AUTO_LABEL = "SCALE_INCREMENT_AUTO_LABEL";

  /**
   * ALIGNMENT_ keys cover LEFT, CENTER and RIGHT, and ALIGNMENT_LABEL shares the prefix. Searching
   * by prefix therefore finds the label key as well as the options.
   */
  public static final String ALIGNMENT_CENTER = "ALIGNMENT_CENTER";

  public static final String CHART_TYPE_LABEL = "CHART_TYPE_LABEL";

  public static final String REFRESH_LIVE_SQL_LABEL = "REFRESH_LIVE_SQL_LABEL";

  public static final String DATATIPS_PERCENT_LABEL = "DATATIPS_PERCENT_LABEL";

  public static final String LINE_WIDTH_THINNEST = "LINE_WIDTH_THINNEST";

  public static final String ASSIGNED_TO_Y2_LABEL = "ASSIGNED_TO_Y2_LABEL";

  public static final String SLICE_LABEL_TYPE_VALUE = "SLICE_LABEL_TYPE_VALUE";

  public static final String DEFAULT_NUMBER_FORMATS_BUTTON_LABEL = "DEFAULT_NUMBER_FORMATS_BUTTON_LABEL";

  public static final String GROUP_LABEL = "GROUP_LABEL";

  public static final String CHART_TYPE_RING = "CHART_TYPE_RING";

  public static final String CLEAR_COLUMN_NAMES_TITLE = "CLEAR_COLUMN_NAMES_TITLE";

  public static final String CHART_TYPE_LINE_VERT_STACK_2Y = "CHART_TYPE_LINE_VERT_STACK_2Y";

  public static final String CHART_TYPE_STOCK_OHLC = "CHART_TYPE_STOCK_OHLC";

  public static final String LABEL_SKIP_MODE_AUTOMATIC = "LABEL_SKIP_MODE_AUTOMATIC";

  public static final String SCALE_FACTOR_NONE = "SCALE_FACTOR_NONE";

  public static final String GRAPH_TYPE_LABEL = "GRAPH_TYPE_LABEL";

  /**
   * The NUMBER_TYPE_ keys also share their prefix with a _LABEL key, NUMBER_TYPE_LABEL.
   */
  public static final String NUMBER_TYPE_CURRENCY = "NUMBER_TYPE_CURRENCY";

  public static final String CHART_TYPE_THREED_RIBBON = "CHART_TYPE_THREED_RIBBON";

  public static final String LINE_WIDTH_THICK = "LINE_WIDTH_THICK";

  public static final String FITLINE_TYPE_NONE = "FITLINE_TYPE_NONE";

  public static final String BOTTOM_LABEL = "BOTTOM_LABEL";

  public static final String TRANSPARENT_LABEL = "TRANSPARENT_LABEL";

  public static final String BOLD_LABEL = "BOLD_LABEL";

  public static final String DEFAULT_GRID_WIDTH_LABEL = "DEFAULT_GRID_WIDTH_LABEL";

  public static final String MARKER_SHAPE_CIRCLE = "MARKER_SHAPE_CIRCLE";

  public static final String CLEAR_COLUMN_NAMES_LABEL = "CLEAR_COLUMN_NAMES_LABEL";

  public static final String CHART_TYPE_BAR_HORIZ_CLUST_SPLIT2Y = "CHART_TYPE_BAR_HORIZ_CLUST_SPLIT2Y";

  public static final String CLEAR_COLUMN_NAMES_MESSAGE = "CLEAR_COLUMN_NAMES_MESSAGE";

  public static final String SCALE_LOG_BASE_LABEL = "SCALE_LOG_BASE_LABEL";

  public static final String CONNECTION_LABEL = "CONNECTION_LABEL";

  public static final String CHART_TYPE_AREA_VERT_ABS_SPLIT2Y = "CHART_TYPE_AREA_VERT_ABS_SPLIT2Y";

  public static final String CHART_TYPE_BAR_HORIZ_CLUST_2Y = "CHART_TYPE_BAR_HORIZ_CLUST_2Y";

  public static final String ROTATION_AUTOMATIC = "ROTATION_AUTOMATIC";

  public static final String FOOTNOTE_LABEL = "FOOTNOTE_LABEL";

  public static final String NUMBER_TYPE_NUMBER = "NUMBER_TYPE_NUMBER";

  public static final String CHART_TYPE_STOCK_OC_CANDLE_VOLUME = "CHART_TYPE_STOCK_OC_CANDLE_VOLUME";

  public static final String CHART_TYPE_LINE_VERT_STACK = "CHART_TYPE_LINE_VERT_STACK";

  public static final String SERIES_LABEL = "SERIES_LABEL";

  public static final String CHART_TYPE_COMBINATION_VERT_ABS = "CHART_TYPE_COMBINATION_VERT_ABS";

  public static final String MARKER_SHAPE_DIAMOND = "MARKER_SHAPE_DIAMOND";

  public static final String GENERAL_LABEL = "GENERAL_LABEL";

  public static final String TEXT_STYLE_LABEL = "TEXT_STYLE_LABEL";

  public static final String VISIBLE_LABEL = "VISIBLE_LABEL";

  public static final String DATATIPS_TEXT_LABEL = "DATATIPS_TEXT_LABEL";

  public static final String FONT_LABEL = "FONT_LABEL";

  public static final String SCALE_MAX_LABEL = "SCALE_MAX_LABEL";

  public static final String LABEL_SKIP_MODE_NO_SKIP = "LABEL_SKIP_MODE_NO_SKIP";

  public static final String RESET_TO_STYLE_BUTTON_LABEL = "RESET_TO_STYLE_BUTTON_LABEL";

  public static final String CHART_TYPE_RING_BAR = "CHART_TYPE_RING_BAR";

  public static final String ROTATION_HORIZONTAL = "ROTATION_HORIZONTAL";

  public static final String ROTATION_HORIZ_270 = "ROTATION_HORIZ_270";

  public static final String SCALE_MAX_AUTO_LABEL = "SCALE_MAX_AUTO_LABEL";

  /**
   * This key, SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE and SLICE_LABEL_POSITION_OUTSIDE_SLICE
   * extend one another. Each is matched as a whole string, so all three are independent entries.
   */
  public static final String SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE_IF = "SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE_IF";

  public static final String CHART_TYPE_THREED_BAR = "CHART_TYPE_THREED_BAR";

  public static final String CHART_TYPE_BAR_VERT_STACK = "CHART_TYPE_BAR_VERT_STACK";

  public static final String UNDERLINE_LABEL = "UNDERLINE_LABEL";

  public static final String LINE_WIDTH_THICKER = "LINE_WIDTH_THICKER";

  public static final String RESET_TO_STYLE_TITLE = "RESET_TO_STYLE_TITLE";

  public static final String BACKGROUND_BUTTON_LABEL = "BACKGROUND_BUTTON_LABEL";

  public static final String SCALE_FACTOR_THOUSANDS = "SCALE_FACTOR_THOUSANDS";

  public static final String SCALE_FACTOR_BILLIONS = "SCALE_FACTOR_BILLIONS";

  public static final String CHART_TYPE_LINE_VERT_ABS_2Y = "CHART_TYPE_LINE_VERT_ABS_2Y";

  public static final String CHART_TYPE_AREA_VERT_ABS = "CHART_TYPE_AREA_VERT_ABS";

  public static final String CHART_TYPE_STOCK_HLC = "CHART_TYPE_STOCK_HLC";

  public static final String LINE_WIDTH_THICKEST = "LINE_WIDTH_THICKEST";

  public static final String Y1AXIS_LABEL = "Y1AXIS_LABEL";

  public static final String CHART_TYPE_SCATTER = "CHART_TYPE_SCATTER";

  public static final String LEFT_LABEL = "LEFT_LABEL";

  public static final String CHART_TYPE_COMBINATION_VERT_ABS_2Y = "CHART_TYPE_COMBINATION_VERT_ABS_2Y";

  public static final String FETCH_COLUMN_NAMES_TITLE = "FETCH_COLUMN_NAMES_TITLE";

  public static final String CHART_TYPE_BAR_HORIZ_STACK_2Y = "CHART_TYPE_BAR_HORIZ_STACK_2Y";

  public static final String CHART_TYPE_PIE = "CHART_TYPE_PIE";

  public static final String MARKER_LABEL = "MARKER_LABEL";

  public static final String CHART_TYPE_LINE_VERT_PERCENT = "CHART_TYPE_LINE_VERT_PERCENT";

  public static final String COLORS_LABEL = "COLORS_LABEL";

  public static final String NUMBER_TYPE_LABEL = "NUMBER_TYPE_LABEL";

  public static final String DEFAULT_FONT_BUTTON_LABEL = "DEFAULT_FONT_BUTTON_LABEL";

  public static final String SCALE_LABEL = "SCALE_LABEL";

  public static final String CHART_TYPE_BAR_HORIZ_STACK = "CHART_TYPE_BAR_HORIZ_STACK";

  public static final String CHART_TYPE_STOCK_OC_CANDLE = "CHART_TYPE_STOCK_OC_CANDLE";

  public static final String CHART_TYPE_PARETO = "CHART_TYPE_PARETO";

  public static final String PREVIEW_LABEL = "PREVIEW_LABEL";

  public static final String FONT_BUTTON_LABEL = "FONT_BUTTON_LABEL";

  public static final String LEGEND_LABEL = "LEGEND_LABEL";

  public static final String LINE_TYPE_LABEL = "LINE_TYPE_LABEL";

  public static final String HGRID_LABEL = "HGRID_LABEL";

  public static final String CHART_TYPE_AREA_VERT_PERCENT = "CHART_TYPE_AREA_VERT_PERCENT";

  public static final String BORDER_BUTTON_LABEL = "BORDER_BUTTON_LABEL";

  public static final String ITALIC_LABEL = "ITALIC_LABEL";

  public static final String RESET_TO_STYLE_MESSAGE = "RESET_TO_STYLE_MESSAGE";

  public static final String FITLINE_LABEL = "FITLINE_LABEL";

  public static final String SCALE_FACTOR_LABEL = "SCALE_FACTOR_LABEL";

  public static final String CHART_TYPE_BUBBLE = "CHART_TYPE_BUBBLE";

  public static final String SAMPLE_TEXT = "SAMPLE_TEXT";

  public static final String LINE_WIDTH_THIN = "LINE_WIDTH_THIN";

  public static final String DEFAULT_GRID_LABEL = "DEFAULT_GRID_LABEL";

  public static final String CHART_TYPE_SCATTER_2Y = "CHART_TYPE_SCATTER_2Y";

  public static final String COLOR_LABEL = "COLOR_LABEL";

  public static final String CHART_TYPE_BAR_VERT_STACK2Y = "CHART_TYPE_BAR_VERT_STACK2Y";

  public static final String LINE_WIDTH_LABEL = "LINE_WIDTH_LABEL";

  public static final String DATATIPS_LABEL = "DATATIPS_LABEL";

  public static final String CHART_TYPE_BUBBLE_2Y = "CHART_TYPE_BUBBLE_2Y";

  public static final String ALIGNMENT_LABEL = "ALIGNMENT_LABEL";

  public static final String OK_BUTTON_LABEL = "OK_BUTTON_LABEL";

  public static final String DEFAULT_COLORS_LABEL = "DEFAULT_COLORS_LABEL";

  public static final String Y2AXIS_LABEL = "Y2AXIS_LABEL";

  public static final String CHART_TYPE_STOCK_HLC_VOLUME = "CHART_TYPE_STOCK_HLC_VOLUME";

  public static final String NUMBER_TYPE_PERCENT = "NUMBER_TYPE_PERCENT";

  public static final String SKIP_COUNT_LABEL = "SKIP_COUNT_LABEL";

  public static final String CHART_TYPE_BAR_VERT_PERCENT = "CHART_TYPE_BAR_VERT_PERCENT";

  public static final String SCALE_MIN_LABEL = "SCALE_MIN_LABEL";

  public static final String TITLE_LABEL = "TITLE_LABEL";

  public static final String ALIGNMENT_LEFT = "ALIGNMENT_LEFT";

  public static final String CHART_TYPE_STOCK_OHLC_CANDLE_VOLUME = "CHART_TYPE_STOCK_OHLC_CANDLE_VOLUME";

  public static final String MARKER_SHAPE_HUMAN = "MARKER_SHAPE_HUMAN";

  public static final String ALIGNMENT_RIGHT = "ALIGNMENT_RIGHT";

  public static final String SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE = "SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE";

  public static final String CHART_TYPE_STOCK_OHLC_VOLUME = "CHART_TYPE_STOCK_OHLC_VOLUME";

  public static final String NEGATIVE_NUMBERS_LABEL = "NEGATIVE_NUMBERS_LABEL";

  public static final String CHART_TYPE_FUNNEL = "CHART_TYPE_FUNNEL";

  public static final String SLICE_LABEL_POSITION_INSIDE_SLICE = "SLICE_LABEL_POSITION_INSIDE_SLICE";

  public static final String CHART_TYPE_RING_MULTI = "CHART_TYPE_RING_MULTI";

  public static final String GRAPH_TYPE_BAR = "GRAPH_TYPE_BAR";

  /**
   * The BAR_LABEL_POSITION_ keys (ABOVE, CENTERED) are separate from the SLICE_LABEL_POSITION_
   * family, even though their endings look alike.
   */
  public static final String BAR_LABEL_POSITION_ABOVE = "BAR_LABEL_POSITION_ABOVE";

  public static final String SLICE_LABEL_POSITION_OUTSIDE_SLICE = "SLICE_LABEL_POSITION_OUTSIDE_SLICE";

  public static final String PLOT_AREA_LABEL = "PLOT_AREA_LABEL";

  public static final String SIZE_LABEL = "SIZE_LABEL";

  public static final String DATATIPS_VALUE_LABEL = "DATATIPS_VALUE_LABEL";

  public static final String CHART_TYPE_BAR_HORIZ_PERCENT = "CHART_TYPE_BAR_HORIZ_PERCENT";

  public static final String CGRID_LABEL = "CGRID_LABEL";

  public static final String FITLINE_TYPE_LOGARITHMIC = "FITLINE_TYPE_LOGARITHMIC";

  public static final String BAR_LABEL_POSITION_CENTERED = "BAR_LABEL_POSITION_CENTERED";

  public static final String LIVE_DATA_LABEL = "LIVE_DATA_LABEL";

  public static final String STYLE_LABEL = "STYLE_LABEL";

  public static final String EDIT_FONT = "EDIT_FONT";

  /**
   * INSTANCE is declared before BUNDLE_NAME, yet building it here works. BUNDLE_NAME is a constant
   * variable set from a literal, so its value is already in place when static initialization runs
   * this constructor. If that literal became a computed expression, it would only be assigned
   * after this line, and the constructor would receive null.
   */
  private static final ChartArb INSTANCE = new ChartArb();

  /**
   * This is the fully qualified name of this class. It is used only as the first argument to the
   * parent constructor, so how it is resolved into resources is decided entirely by MessagesBase.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.display.chart.ChartArb";

  /**
   * The constructor is private, so INSTANCE is the only object of this class and every static
   * method reaches the same state. It gives the parent the class loader that loaded ChartArb, not
   * a caller's loader.
   */
  private ChartArb() {
    super(BUNDLE_NAME, ChartArb.class.getClassLoader());
  }

  /**
   * Gives callers the shared instance's bundle for needs the forwarders below don't cover, such as
   * walking its keys through the standard ResourceBundle API. The object returned is whatever
   * getResourceBundle supplies.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Passes the key through unchanged. For example, getString(OK_BUTTON_LABEL) asks the parent for
   * the entry under the string OK_BUTTON_LABEL. What comes back for an absent or null key depends
   * only on getStringImpl.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * A shorter alias that calls getString. For the same key the two always go through the same
   * path, so changing getString changes this method too.
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * Forwards to getImageImpl with the key as given. The key names a bundle entry, and turning that
   * entry into an Image is the parent's work.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Through varargs, format(SAMPLE_TEXT, 3) passes the array [3], and format(key) with no extra
   * arguments passes an empty array, not null. formatImpl receives that array as it is and does
   * the substitution.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Forwards to getIconImpl, so icons are looked up by key through the same shared instance as
   * text and images.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Returns a boxed Integer, not an int. A caller that assigns the result to an int unboxes it and
   * would get a NullPointerException if getIntegerImpl returned null.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
