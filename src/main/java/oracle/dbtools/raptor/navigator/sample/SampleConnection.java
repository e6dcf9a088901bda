/*
 * A sample element that shows a caller-given label and the database icon; it reports that it may
 * have children, but nothing here adds any.
 */
package oracle.dbtools.raptor.navigator.sample;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

public class SampleConnection extends BaseSampleElement
{
    private String m_label;

    public SampleConnection(String label)
    {
        m_label = label;
    }

    @Override
    public boolean mayHaveChildren()
    {
        return true;
    }

    @Override
    public String getShortLabel()
    {
        return m_label;
    }

    @Override
    public Icon getIcon()
    {
        return OracleIcons.getIcon("database.png");
    }
}
