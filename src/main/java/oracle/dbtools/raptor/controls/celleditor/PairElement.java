/*
 * A mutable id and name pair whose toString returns the name, so it can be shown directly in lists
 * and combos. Two pairs are equal only if their runtime classes match and both fields match under
 * ModelUtil.areEqual, which is given the possibly null values. The hash is built from the id
 * alone, so equal pairs always hash alike.
 */
package oracle.dbtools.raptor.controls.celleditor;

import oracle.javatools.util.ModelUtil;

public class PairElement implements Cloneable  {
    protected String m_name;
    protected String m_id;

    public PairElement(String id, String name) {
        m_name = name;
        m_id = id;
    }

    public void setName(String value) {
        m_name = value;
    }

    public String getName() {
        return m_name;
    }

    public void setID(String id) {
        m_id = id;
    }

    public String getID() {
        return m_id;
    }


    @Override
    public String toString() {
        return m_name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        PairElement rhs = (PairElement) obj;
        return ModelUtil.areEqual(getID(), rhs.getID()) && ModelUtil.areEqual(getName(), rhs.getName());
    }

    @Override
    public Object clone() {
        PairElement e = null;
        try {
            e = (PairElement) super.clone();
            e.setID(getID());
            e.setName(getName());
        } catch (CloneNotSupportedException ex) {
            // The fallback builds a fresh pair from the same id and name, so clone still returns
            // an equal copy.
            e = new PairElement(getID(), getName());
        }
        return e;
    }


    @Override
    public int hashCode() {
        // A null id contributes 0, so a pair with a null id hashes to 217.
        int hash = 7;
        hash = 31 * hash + (getID() == null ? 0 : getID().hashCode());
        return hash;
    }
}
