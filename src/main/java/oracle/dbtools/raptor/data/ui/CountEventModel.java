/*
 * A read-only two-column table model that counts how often each string id is reported. The first
 * column holds the id and the second its count, with one row per distinct id in first-seen order.
 */
package oracle.dbtools.raptor.data.ui;

import java.util.ArrayList;

public class CountEventModel extends AbstractUpdatableTableModel {
    
    private ArrayList<IdAndCounter> m_data = new ArrayList<IdAndCounter>();
    private String[] m_columnNames;

    public CountEventModel(String[] columnNames) {
        super();
        m_columnNames = columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Null or non-string input changes nothing and returns false. A known id has its count raised;
     * a new id is appended with count 1, so ids x, y, x give rows (x, 2) and (y, 1).
     */
    @Override
    protected boolean updateImpl(Object obj) {
        if (obj == null || !(obj instanceof String))
            return false;
        String id = (String)obj;
        for (IdAndCounter idAndCounter : m_data) {
            if (idAndCounter.getId().equals(id)) {
                idAndCounter.increment();
                return true;
            }
        }
        IdAndCounter idAndCounter = new IdAndCounter(id, 1);
        m_data.add(idAndCounter);
        
        return true;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return m_data.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows or columns give null rather than an exception.
        if (row > getRowCount() - 1)
            return null;
        if (column > getColumnCount() - 1)
            return null;
        IdAndCounter o = m_data.get(row);
        if (column == 0)
            return o.getId();
        return o.getCounter();
    }

    @Override
    public String getColumnName(int column) {
        if (column < 0 || column > getColumnCount())
            return null;
        return m_columnNames[column];
    }
    
    /**
     * Mutable per-id counter; it stays in m_data and is raised in place.
     */
    private static class IdAndCounter {
        private String m_id;
        private int m_counter;
        
        public IdAndCounter(String id, int counter) {
            super();
            m_id = id;
            m_counter = counter;
        }
        
        public void increment() {
            m_counter += 1;
        }
        
        public int getCounter() {
            return m_counter;
        }
        
        public String getId() {
            return m_id;
        }
    }

    /**
     * Returns false when already empty, and true after removing every row.
     */
    @Override
    protected boolean clearImpl() {
        
        if (m_data.size() == 0) {
            return false;
        }
        while (m_data.size() > 0) {
            m_data.remove(0);
        }
        return true;
    }
}
