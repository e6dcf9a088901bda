// Stand-in for the IDE host API (not rebuilt here): one side of a comparison.
package oracle.javatools.compare;

public interface CompareContributor
{
  /** The text of this side. */
  String getText() throws CompareFailedException;
}
