/*
 * Builds the fixed top of the sample tree: a root labelled "TestRoot" holding two stores, each of
 * which creates its own connections.
 */
package oracle.dbtools.raptor.navigator.sample;

public class SampleRoot extends BaseSampleElement
{
    public SampleRoot()
    {
        m_children.add(new SampleStore("Store Alpha"));
        m_children.add(new SampleStore("Store Bravo"));
    }

    @Override
    public boolean mayHaveChildren()
    {
        return true;
    }

    @Override
    public String getShortLabel()
    {
        return "TestRoot";
    }
}
