// Stand-in for the IDE host API (not rebuilt here): makes comparison models.
package oracle.javatools.compare;

public final class CompareModelFactory
{
  private CompareModelFactory()
  {
  }

  public static CompareModel createCompareModel(CompareContributor first, CompareContributor second)
    throws CompareFailedException
  {
    return new CompareModel(first.getText(), second.getText());
  }
}
