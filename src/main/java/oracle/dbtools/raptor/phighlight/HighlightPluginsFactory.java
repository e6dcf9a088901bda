/*
 * Supplies editor plugins for PL/SQL nodes only: a HighlightEditorPlugin and a Query, both
 * registered as tooltip sources with one shared TooltipPlugin; other nodes get an empty list.
 */
package oracle.dbtools.raptor.phighlight;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.ceditor.EditorPluginsFactory;

public final class HighlightPluginsFactory implements EditorPluginsFactory {
	/**
	 * Replaced on every PL/SQL call, so it holds the latest one.
	 */
	public TooltipPlugin ttPlugin;

	@Override
	public List createPlugins(Context context) {
		List pluginList = new ArrayList();
		if (context.getNode() instanceof PlSqlNode) {

			HighlightEditorPlugin plugin = new HighlightEditorPlugin();
			pluginList.add(plugin);
			ttPlugin = new TooltipPlugin();
			pluginList.add(ttPlugin);
			ttPlugin.addTooltip(plugin);
			
			Query queryPlugin = new Query();
			pluginList.add(queryPlugin);
			ttPlugin.addTooltip(queryPlugin);
		}
		return pluginList;
	}

}
