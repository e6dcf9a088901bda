/*
 * A sample store element with a caller-given label and the database icon, which adds three fixed
 * connections as its children on construction.
 */
package oracle.dbtools.raptor.navigator.sample;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

public class SampleStore extends BaseSampleElement
{
    private String m_label;

    public SampleStore(String label)
    {
        m_label = label;
        // Each store builds its own connection objects, so the two stores under the root hold
        // separate but identically labelled children.
        m_children.add(new SampleConnection("ConnectionA"));
        m_children.add(new SampleConnection("ConnectionB"));
        m_children.add(new SampleConnection("ConnectionC"));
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
