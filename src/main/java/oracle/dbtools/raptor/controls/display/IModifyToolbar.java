package oracle.dbtools.raptor.controls.display;

import java.util.Map;

import oracle.ide.controls.Toolbar;

/**
 * Adds controls to a report's toolbar; a report names its class under "ToolbarExtra".
 */
public interface IModifyToolbar
{
  void modifyToolbar(Toolbar toolbar);

  /**
   * @param binds the bind values the report runs with
   */
  void modifyToolbar(Toolbar toolbar, Map<String, Object> binds);
}
