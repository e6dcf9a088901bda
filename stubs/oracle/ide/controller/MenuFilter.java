// Stand-in for the IDE host API (not rebuilt here): decides which items a context menu keeps.
package oracle.ide.controller;

import java.awt.Component;

public interface MenuFilter
{
  boolean accept(Component component);
}
