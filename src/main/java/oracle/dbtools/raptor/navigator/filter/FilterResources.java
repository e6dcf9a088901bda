package oracle.dbtools.raptor.navigator.filter;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A static facade over a single MessagesBase instance. The constants are bundle keys whose text
 * must match the bundle entries exactly.
 */
public class FilterResources extends MessagesBase
{

  public static final String LABEL_MATCH_ANY = "LABEL_MATCH_ANY"; // NOI18N

  public static final String TOOLTIP_MOVE_CRITERIA_UP = "TOOLTIP_MOVE_CRITERIA_UP"; // NOI18N

  public static final String LABEL_CASE_SENSITIVE = "LABEL_CASE_SENSITIVE"; // NOI18N

  public static final String SCHEMA_FILTER_TITLE = "SCHEMA_FILTER_TITLE"; // NOI18N

  public static final String TOOLTIP_ADD_CRITERIA = "TOOLTIP_ADD_CRITERIA"; // NOI18N

  public static final String TOOLTIP_MOVE_CRITERIA_DOWN = "TOOLTIP_MOVE_CRITERIA_DOWN"; // NOI18N

  public static final String NAME_PREDICATE = "NAME_PREDICATE"; // NOI18N

  public static final String TOOLTIP_REMOVE_CRITERIA = "TOOLTIP_REMOVE_CRITERIA"; // NOI18N

  public static final String SCHEMA_FILTER_NAME_ATTRIBUTE_LABEL = "SCHEMA_FILTER_NAME_ATTRIBUTE_LABEL"; // NOI18N

  public static final String MSG_BOUNDS_REQUIRED = "MSG_BOUNDS_REQUIRED"; // NOI18N

  public static final String NAME_CRITERIA = "NAME_CRITERIA"; // NOI18N

  public static final String NAME_LOWER_BOUND = "NAME_LOWER_BOUND"; // NOI18N

  public static final String LABEL_FILTER_INSTRUCTIONS = "LABEL_FILTER_INSTRUCTIONS"; // NOI18N

  public static final String LABEL_OVERRIDE_FILTER = "LABEL_OVERRIDE_FILTER"; // NOI18N

  /**
   * The key is used as spelled; changing the text breaks the lookup unless the bundle changes with
   * it.
   */
  public static final String LABEL_MATH_ALL = "LABEL_MATH_ALL"; // NOI18N

  public static final String NAME_VALUE = "NAME_VALUE"; // NOI18N

  public static final String LABEL_AND = "LABEL_AND"; // NOI18N

  public static final String NAME_UPPER_BOUND = "NAME_UPPER_BOUND"; // NOI18N
  
  public static final String LABEL_INCLUDE_SYNS = "LABEL_INCLUDE_SYNS"; // NOI18N
  

  /** Bundle this is wrapper for */
  private static final String BUNDLE_NAME = FilterResources.class.getName();

  /** Singleton */
  private static final FilterResources INSTANCE = new FilterResources();


  private FilterResources()
  {
    // This class's loader is used so the bundle is found alongside this class rather than through
    // another loader.
    super( BUNDLE_NAME, FilterResources.class.getClassLoader() );
  }


  /**
   * Obtain the bundle
   * @return bundle being wrapped
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }


  /**
   * <B>From MessagesBase</B>
   * Obtain a String instance.
   * @param key to find
   * @return String instance
   */
  public static String getString( String key )
  {
    return INSTANCE.getStringImpl( key );
  }
  
  
  /**
   * <B>From MessagesBase</B>
   * Obtain a String instance.
   * @param key to find
   * @return String instance
   */
  public static String get( String key )
  {
    // This is a shorter alias for getString with identical behaviour.
    return getString( key );
  }


  /**
   * <B>From MessagesBase</B>
   * Obtain a Image instance.
   * @param key to find
   * @return Image instance
   */
  public static Image getImage( String key )
  {
    return INSTANCE.getImageImpl( key );
  }


  /**
   * <B>From MessagesBase</B>
   * Obtain a formatted String instance, using given key, and passed objects.
   * @param key to find
   * @param args format params
   * @return formatted String instance
   */
  public static String format( String key, Object... args )
  {
    return INSTANCE.formatImpl( key, args );
  }


  /**
   * <B>From MessagesBase</B>
   * Obtain a icon instance.
   * @param key to find
   * @return icon instance
   */
  public static Icon getIcon( String key )
  {
    return INSTANCE.getIconImpl( key );
  }


  /**
   * <B>From MessagesBase</B>
   * Obtain a Integer instance.
   * @param key to find
   * @return Integer instance
   */
  public static Integer getInteger( String key )
  {
    return INSTANCE.getIntegerImpl( key );
  }
}
