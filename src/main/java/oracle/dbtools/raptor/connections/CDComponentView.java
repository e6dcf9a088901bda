package oracle.dbtools.raptor.connections;

import java.util.Properties;

/**
 * Interface for Connection Panels
 */
public interface CDComponentView {
  /** Update the properties object with the values from the panel fields
   * @param p (out) properties
   */
  void generateProperties(Properties p);

  /**
   * Fill the panel fields from saved properties, the reverse of generateProperties.
   */
  void updatePrompts(Properties p);

  /**
   * Remove all texts from the components in the panel
   */
  void clear();

  /**
   * Set the default prompts in the text boxes of the panel.
   */
  void setDefaultPrompts();

}
