// Stand-in for the IDE host API (not rebuilt here): a holder of a settings structure (preferences, projects).
package oracle.javatools.data;

public interface PropertyStorage
{
  HashStructure getProperties();
}
