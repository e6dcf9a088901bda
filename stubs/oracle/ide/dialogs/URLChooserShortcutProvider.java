// Stand-in for the IDE host API (not rebuilt here): offers shortcuts to file choosers.
package oracle.ide.dialogs;

import java.util.Collection;

import oracle.ide.Context;

public interface URLChooserShortcutProvider
{
  Collection<URLChooserShortcut> createShortcuts(Context context);
}
