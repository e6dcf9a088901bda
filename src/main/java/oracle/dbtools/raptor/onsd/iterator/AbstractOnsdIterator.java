package oracle.dbtools.raptor.onsd.iterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.controls.grid.IRowIterator;

/**
 * The rows of a NoSQL object for a grid. A row is the list of its field values, in field order.
 * A filter clause limits the rows to those whose fields match every condition of it:
 * {@code "field" = value [AND "field" != value ...]}, where a value is a 'quoted' text, a number
 * or a word, and {@code "record.field"} names a field of a record.
 */
public abstract class AbstractOnsdIterator implements IRowIterator<Iterable> {

    private static final Pattern CONDITION = Pattern.compile("\\s*\"([^\"]+)\"\\s*(!=|<>|=)\\s*('((?:[^']|'')*)'|[^\\s']+)\\s*(?:(?i:AND)\\s*|$)");

    private final String m_uniqueName;
    private final List<String> m_names;
    private final List<Object> m_metadata;
    private String m_filter;
    private List<Object[]> m_conditions = new ArrayList<Object[]>();
    private Iterator<List<Object>> m_rows;
    private List<Object> m_next;

    /**
     * @param uniqueName names the content, e.g. for kept filters
     * @param names the field names
     * @param metadata the definition of each field (or null)
     */
    protected AbstractOnsdIterator(String uniqueName, List<String> names, List<Object> metadata) {
        m_uniqueName = uniqueName;
        m_names = names;
        m_metadata = metadata;
    }

    /**
     * A new iteration of all the rows.
     */
    protected abstract Iterator<List<Object>> createRows();

    /**
     * The value of a named field of a record value, or null when it is none.
     */
    protected abstract Object getRecordField(Object record, String field);

    public String getFilterClause() {
        return m_filter;
    }

    /**
     * Sets the filter and starts the iteration over.
     *
     * @throws IllegalArgumentException when the clause is not a list of conditions
     */
    public void setFilterClause(String filter) {
        List<Object[]> conditions = new ArrayList<Object[]>();
        if (filter != null && !filter.trim().isEmpty()) {
            Matcher m = CONDITION.matcher(filter);
            int end = 0;
            while (end < filter.length() && m.find(end) && m.start() == end) {
                String value = m.group(4) != null ? m.group(4).replace("''", "'") : m.group(3);
                conditions.add(new Object[] { m.group(1), !"=".equals(m.group(2)), value });
                end = m.end();
            }
            if (end < filter.length()) {
                throw new IllegalArgumentException("Invalid filter: " + filter);
            }
        }
        m_filter = filter;
        m_conditions = conditions;
        m_rows = null;
        m_next = null;
    }

    @Override
    public boolean hasNext() {
        if (m_rows == null) {
            m_rows = createRows();
        }
        while (m_next == null && m_rows.hasNext()) {
            List<Object> row = m_rows.next();
            if (matches(row)) {
                m_next = row;
            }
        }
        return m_next != null;
    }

    @Override
    public Iterable next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        List<Object> row = m_next;
        m_next = null;
        return row;
    }

    private boolean matches(List<Object> row) {
        for (Object[] c : m_conditions) {
            String[] path = ((String) c[0]).split("\\.");
            int index = m_names.indexOf(path[0]);
            Object value = index >= 0 ? row.get(index) : null;
            for (int i = 1; i < path.length && value != null; i++) {
                value = getRecordField(value, path[i]);
            }
            boolean equal = value != null && equalValues(value, (String) c[2]);
            if (equal == (Boolean) c[1]) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalValues(Object value, String text) {
        if (value instanceof Number) {
            try {
                return Double.compare(((Number) value).doubleValue(), Double.parseDouble(text)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return value.toString().equals(text);
    }

    @Override
    public int getFieldCount() {
        return m_names.size();
    }

    @Override
    public String getFieldName(int index) {
        return m_names.get(index);
    }

    @Override
    public Object getFieldMetadata(int index) {
        return m_metadata != null ? m_metadata.get(index) : null;
    }

    @Override
    public Class<?> getFieldClass(int index) {
        return Object.class;
    }

    @Override
    public String getIteratorUniqueName() {
        return m_uniqueName;
    }
}
