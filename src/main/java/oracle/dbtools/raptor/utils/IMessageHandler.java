package oracle.dbtools.raptor.utils;

import java.awt.Component;

/**
 * Shows messages to the user; details, when given, can be expanded by the user.
 */
public interface IMessageHandler
{
  boolean confirm(Component parent, String title, String message, String hint, String details);

  /**
   * @return 1 for yes, 0 for no, -1 for cancel
   */
  int confirmOrCancel(Component parent, String title, String message, String hint);

  void information(Component parent, String title, String message, String hint, String details);

  void error(Component parent, String title, String message, String hint, String details);

  void critical(Component parent, String title, String message, String hint, String details);
}
