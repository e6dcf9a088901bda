/*
 * Mutable filter options for a navigator listing: the query attribute conditions, whether any or
 * all of them must match, and flags for synonyms and for overriding the schema filter. copyTo
 * gives the target its own ArrayList, so adding or removing arguments on a copy leaves the source
 * unchanged. The QueryAttributeInstance elements themselves are shared between the two.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.javatools.util.Copyable;

public final class FilterArguments implements Copyable {
  private List<QueryAttributeInstance> m_args;
  private boolean m_matchAny;
  private boolean m_includeSyns;
  private boolean m_supportsSyns;
  private boolean m_override;

  public void setQueryArguments(QueryAttributeInstance[] args) {
    // A null array is stored as an empty list, so isFiltered then reports false.
    if (args == null) args = new QueryAttributeInstance[0];
    m_args = new ArrayList<QueryAttributeInstance>(Arrays.asList(args));
  }

  public QueryAttributeInstance[] getQueryArguments() {
    return (m_args != null ? m_args.toArray(new QueryAttributeInstance[0]) :
            new QueryAttributeInstance[0]);
  }

  public boolean isMatchAny() {
    return m_matchAny;
  }

  public void setMatchAny(boolean any) {
    m_matchAny = any;
  }

  /**
   * An argument list that was never set and an empty one both count as unfiltered.
   */
  public boolean isFiltered() {
    return (this.m_args != null) && (this.m_args.size() > 0);
  }

  public void setIncludeSynonyms(boolean synonyms) {
    m_includeSyns = synonyms;
  }

  public boolean isIncludeSynonyms() {
    return m_includeSyns;
  }

  public void setOverrideSchemaFilter(boolean or) {
    m_override = or;
  }

  public boolean isOverrideSchemaFilter() {
    return m_override;
  }

  public Object copyTo(Object to) {
    // Reuses the target when it is a FilterArguments; any other object passed in is ignored and a
    // new one is filled and returned.
    FilterArguments filterArgs = to instanceof FilterArguments ? (FilterArguments) to : new FilterArguments();
    filterArgs.m_args = this.m_args != null ? new ArrayList(this.m_args) : null;
    filterArgs.m_matchAny = this.m_matchAny;
    filterArgs.m_includeSyns = this.m_includeSyns;
    filterArgs.m_supportsSyns = this.m_supportsSyns;
    filterArgs.m_override = this.m_override;
    return filterArgs;
  }

  public void setSupportsSynonyms(boolean syns) {
    m_supportsSyns = syns;
  }

  public boolean isSupportsSynonyms() {
    return m_supportsSyns;
  }
}
