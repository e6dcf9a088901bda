package oracle.dbtools.raptor.oviewer.recent;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.ide.Context;
import oracle.ide.ceditor.EditorPluginsFactory;

/**
 * An EditorPluginsFactory that attaches an IdentifierDefinitionLookup
 * plugin to interested IDE editors.
 */
final class IDLFactory implements EditorPluginsFactory
{
  @Override
  public List createPlugins(Context context)
  {
    return Collections.singletonList(new IdentifierDefinitionLookup(context));
  }
}
