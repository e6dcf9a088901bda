package oracle.dbtools.proformatter.treePreferences.style;

import oracle.dbtools.proformatter.treePreferences.SQLSourcePreferences;
import oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions;

/**
 * This is the interface that allows access to the SQL formatter preference
 * values and the member order settings.
 */

public interface CodingStyleSQLOptions extends ICodingStyleSQLOptions {
  /**
   * Adds a Coding Style property changes listener
   * 
   * @param listener the CodingStyleSQLOptionsListener to be added
   */
  public void addCodingStyleOptionsListener(CodingStyleSQLOptionsListener listener);

  /**
   * Removes a Coding Style property changes listener previously added to this
   * CodingStyleSQLOptions by the addCodingStyleOptionsListener method.
   * 
   * @param listener the CodingStyleSQLOptionsListener to be removed
   */
  public void removeCodingStyleOptionsListener(CodingStyleSQLOptionsListener listener);
  // Returns the SQL source preferences
   public SQLSourcePreferences getSourcePreferences() ;

  /**
   * Get the order for a member.
   * 
   * @param member index for member, see @MEMBER_FIELD_PUBLIC_STATIC, etc.
   * @return the order of the member
   */
  public byte getMemberOrder(int member);
  /**
   * Set the order for a member.
   * 
   * @param member index for member, see @MEMBER_FIELD_PUBLIC_STATIC, etc.
   * @param n the order of the member
   */
  public void setMemberOrder(int member, byte n);

  /**
   * Formats the given text.
   */
  public String format(String text);

  /**
   * For field with public and static modifiers.
   */
  public static final int MEMBER_FIELD_PUBLIC_STATIC = 0;
  /**
   * For field with protected and static modifiers.
   */
  public static final int MEMBER_FIELD_PROTECTED_STATIC = 1;
  /**
   * For field with static modifier only.
   */
  public static final int MEMBER_FIELD_PACKAGE_STATIC = 2;
  /**
   * For field with private and static modifiers.
   */
  public static final int MEMBER_FIELD_PRIVATE_STATIC = 3;
  /**
   * For field with public modifier only.
   */
  public static final int MEMBER_FIELD_PUBLIC = 4;
  /**
   * For field with protected modifier only.
   */
  public static final int MEMBER_FIELD_PROTECTED = 5;
  /**
   * For field with default modifier (i.e., no modifier).
   */
  public static final int MEMBER_FIELD_PACKAGE = 6;
  /**
   * For field with private modifier only.
   */
  public static final int MEMBER_FIELD_PRIVATE = 7;
  /**
   * For constructor.
   */
  public static final int MEMBER_CONSTRUCTOR = 8;
  /**
   * For method.
   */
  public static final int MEMBER_METHOD = 9;
  /**
   * For inner class.
   */
  public static final int MEMBER_CLASS = 10;
}
