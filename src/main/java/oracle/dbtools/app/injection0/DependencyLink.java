package oracle.dbtools.app.injection0;

/**
 * One step of a data flow: the text at tokens begin..end (inclusive) takes its value from the
 * previous step; the first step of a chain is a subprogram parameter.
 */
public class DependencyLink {
  private final String name;
  private final int begin;
  private final int end;

  public DependencyLink( String name, int begin, int end ) {
    this.name = name;
    this.begin = begin;
    this.end = end;
  }

  /** the variable, parameter or statement of the step */
  public String getName() {
    return name;
  }

  public int getBegin() {
    return begin;
  }

  public int getEnd() {
    return end;
  }

  @Override
  public String toString() {
    return name + "[" + begin + "," + end + "]";
  }
}
