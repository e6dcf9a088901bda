// Stand-in for the IDE host API (not rebuilt here): a map that keeps the order its keys were put in.
package oracle.javatools.util;

import java.util.LinkedHashMap;

public class ArrayMap<K, V> extends LinkedHashMap<K, V>
{
}
