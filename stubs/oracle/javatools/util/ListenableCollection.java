// Stand-in for the IDE host API (not rebuilt here): a collection that tells listeners of changes.
package oracle.javatools.util;

import java.util.Collection;

public interface ListenableCollection<E> extends Collection<E>
{
}
