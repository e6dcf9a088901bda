/*
 * Holds one filter condition: a query parameter with its chosen predicate, bound values and
 * case-sensitivity flag, which it turns into a SQL fragment chosen by the parameter's type.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.query.QueryParameter;

public class QueryAttributeInstance {
	private QueryParameter m_param;
	private Predicate m_pred;
	private String[] m_values;
	private boolean m_caseSensitive;

	public QueryAttributeInstance(QueryParameter param) {
		// NUMBER and DATE default to EQ, and any other type to LIKE; each starts with one empty
		// value and case-insensitive matching.
		this(param, ("NUMBER".equals(param.getType())||"DATE".equals(param.getType()))?Predicate.EQ:Predicate.LIKE,
				 new String[] { "" }, false);
	}

	public QueryAttributeInstance(QueryParameter param, Predicate pred, String[] value, boolean cs) {
		m_param = param;
		m_pred = pred;
		m_values = value;
		m_caseSensitive = cs;
	}
	 
	 /**
	  * NUMBER uses the plain pattern and DATE uses the date pattern with the stored values. Any
	  * other type is wrapped in UPPER unless the case-sensitive flag is set, so VARCHAR NAME with
	  * LIKE and bind b gives "UPPER(NAME) LIKE (UPPER(:b))".
	  */
	 public String getSQLFragment(String bindName){
		  String t = m_param.getType();
		  if("NUMBER".equals(t)) return m_pred.getSQLFragment(m_param.getName(), bindName);
		  else if("DATE".equals(t)) return m_pred.getDateSQLFragment(m_param.getName(), bindName, m_values);
		  else return m_pred.getSQLFragment(m_param.getName(), bindName, !m_caseSensitive);
	 }
	 
	 public QueryParameter getAttribute() {
		 return m_param;
	 }
	 
	 public void setAttribute(QueryParameter param) {
		 m_param = param;
	 }
	
	 public String getType(){
		 return m_param.getType();
	 }
	 
	 public String[] getValues() {
		 return m_values;
	 }
	
	 public void setValues(String[] values) {
		 m_values = values;
	 }
	
	 public Predicate getPredicate() {
		 return m_pred;
	 }
	
	 public void setPredicate(Predicate pred) {
		 m_pred = pred;
	 }
	 
	 public void setCaseSensitive(boolean cs) {
		 m_caseSensitive = cs;
	 }
	 
	 public boolean isCaseSensitive() {
		 return m_caseSensitive;
	 }
}
