/*
 * Keeps table rows as string arrays keyed by each row's first element, with column headers fixed
 * at construction. updateImpl overwrites the row with a matching key or appends a copy, and
 * clearImpl empties the list. A row may hold fewer cells than there are headers, and getValueAt
 * returns null for any cell a row lacks.
 */
package oracle.dbtools.raptor.data.ui;

import java.util.ArrayList;

public class EventStatusModel extends AbstractUpdatableTableModel
{

	private static final long serialVersionUID = -6725611704614187433L;

	private  ArrayList<String[]> m_data;
	private String[] m_columnNames; 
	
	public EventStatusModel(String[] columnNames)
	{
		m_columnNames = columnNames;
		m_data = new ArrayList<String[]>();
	}

	@Override
	public String getColumnName(int col)
	{
		if(col < 0 || col >= getColumnCount())
			return null;
		
		return m_columnNames[col];
	}
	
	@Override
	protected boolean updateImpl(Object obj)
	{
		if(obj == null || !(obj instanceof String[])) return false;
		
		String[] d = (String[])obj;
		String id = d[0];
		
		for(int i=0; i<m_data.size(); i++)
		{
			String[] ex = m_data.get(i);
			
			// Only element 0 is compared, so an update {"7","DONE"} overwrites the values of an
			// existing row {"7","RUNNING"} in place and keeps its position.
			if(ex[0].equals(id))
			{
				if(ex.length == d.length)
				{
					for(int j=1; j<ex.length; j++)
						ex[j] = d[j];
					
					return true;
				}
				else
				{
					// When the length differs, a copy is swapped in at the same index, so row
					// order stays insertion order. The caller's array is never stored.
					String[] c = new String[d.length];
					System.arraycopy(d, 0, c, 0, d.length);
					
					m_data.remove(i);					
					m_data.add(i, c);
					
					return true;
				}
			}
		}
		
		String[] c = new String[d.length];
		System.arraycopy(d, 0, c, 0, d.length);
		
		m_data.add(c);
					
		return true;
	}	
	
	@Override
	public int getColumnCount()
	{
		return m_columnNames.length;
	}

	@Override
	public int getRowCount()
	{
		return  m_data.size();
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		if(row >= getRowCount() || col >= getColumnCount() || row < 0 || col < 0) return null;
		
		String[] dt = m_data.get(row);
		
		if(col >= dt.length) return null;
		
		return dt[col];
	}
	
	@Override
	protected boolean clearImpl()
	{
		if(m_data.size() == 0)
			return false;
		
		do
		{
			m_data.remove(0);
		}
		while(m_data.size() > 0);
		
		return true;
	}
}
