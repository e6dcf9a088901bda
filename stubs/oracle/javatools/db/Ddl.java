// Stand-in for the IDE host API (not rebuilt here): generated DDL, statement text by object name in order.
package oracle.javatools.db;

import java.util.LinkedHashMap;

public class Ddl extends LinkedHashMap<String, String>
{
}
