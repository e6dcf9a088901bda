// Stand-in for the maker's change-manager library (not used here): the options of comparing and scripting object definitions.
package oracle.sysman.dbTarget.db.changemgr.emo.docaccess;

import java.util.HashMap;
import java.util.Map;

public class XMLAccessorSettings
{
  private final Map<String, Boolean> options = new HashMap<>();
  /** 1: compare and script changes. */
  private int changeMode;

  public void setGenerateConstraintIndexes(boolean value)
  {
    options.put("GenerateConstraintIndexes", value);
  }

  public void setGenerateConstraints(boolean value)
  {
    options.put("GenerateConstraints", value);
  }

  public void setGeneratePasswordValue(boolean value)
  {
    options.put("GeneratePasswordValue", value);
  }

  public void setGenerateRefConstraints(boolean value)
  {
    options.put("GenerateRefConstraints", value);
  }

  public void setGenerateSQLTerminator(boolean value)
  {
    options.put("GenerateSQLTerminator", value);
  }

  public void setIgnorePhysicalAttributes(boolean value)
  {
    options.put("IgnorePhysicalAttributes", value);
  }

  public void setIgnoreSegmentAttributes(boolean value)
  {
    options.put("IgnoreSegmentAttributes", value);
  }

  public void setIgnoreStorage(boolean value)
  {
    options.put("IgnoreStorage", value);
  }

  public void setIgnoreTableColumnPosition(boolean value)
  {
    options.put("IgnoreTableColumnPosition", value);
  }

  public void setIgnoreTablespace(boolean value)
  {
    options.put("IgnoreTablespace", value);
  }

  public void setMatchConstraintsByName(boolean value)
  {
    options.put("MatchConstraintsByName", value);
  }

  public void setReportConstraintNameDifferences(boolean value)
  {
    options.put("ReportConstraintNameDifferences", value);
  }

  public void setGenerateComments(boolean value)
  {
    options.put("GenerateComments", value);
  }

  public void setStatistics(boolean value)
  {
    options.put("Statistics", value);
  }

  public void setIgnorePartitioning(boolean value)
  {
    options.put("IgnorePartitioning", value);
  }

  public void setIgnoreHighValues(boolean value)
  {
    options.put("IgnoreHighValues", value);
  }

  public void setLogicalCompare(boolean value)
  {
    options.put("LogicalCompare", value);
  }

  public void setSuppressSchema(boolean value)
  {
    options.put("SuppressSchema", value);
  }

  public void setChangeMode(int changeMode)
  {
    this.changeMode = changeMode;
  }

  public int getChangeMode()
  {
    return changeMode;
  }

  /** An option by its name as in its setter, e.g. "SuppressSchema"; false when never set. */
  boolean is(String option)
  {
    return Boolean.TRUE.equals(options.get(option));
  }
}
