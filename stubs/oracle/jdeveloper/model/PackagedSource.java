// Stand-in for the IDE host API (not rebuilt here): a source that belongs to a package (only its type is used).
package oracle.jdeveloper.model;

public interface PackagedSource
{
}
