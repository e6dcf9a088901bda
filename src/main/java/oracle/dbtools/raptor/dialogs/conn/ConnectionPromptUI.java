package oracle.dbtools.raptor.dialogs.conn;

import java.awt.Component;
import java.util.Properties;

import oracle.ide.panels.TraversalException;

/**
 * The panel that asks for what a connection still needs before it opens (e.g. user and
 * password). It reads the connection's properties and writes the answers back into them.
 */
public interface ConnectionPromptUI
{
  void init(Properties props);

  /**
   * @throws TraversalException when an answer is missing or wrong; the dialog stays open
   */
  void commit(Properties props) throws TraversalException;

  Component getComponent();

  Component getInitialFocus();
}
