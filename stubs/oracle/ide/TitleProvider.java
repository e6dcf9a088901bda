// Stand-in for the IDE host API (not rebuilt here): supplies the main window's title for the active view.
package oracle.ide;

import oracle.ide.view.View;

public interface TitleProvider
{
  String getTitle(View view);
}
