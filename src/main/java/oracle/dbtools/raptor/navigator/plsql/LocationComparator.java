/*
 * Orders navigator entries by where they start in the source: a Member supplies codeOffset, an
 * AbstractChildInstance its CODE_OFFSET property, and compare returns the first offset minus the
 * second.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.io.Serializable;
import java.util.Comparator;

import oracle.dbtools.raptor.navigator.db.xml.AbstractChildInstance;

public class LocationComparator implements Comparator, Serializable {
    public LocationComparator() {
        super();
    }

    @Override
      public int compare(Object o1, Object o2) {
          Integer i1 = 0;
          Integer i2 = 0;
          if (o1 instanceof Member) {
            Member t1 = (Member) o1;
            Member t2 = (Member) o2;
            i1 = t1.codeOffset;
            i2 = t2.codeOffset;
          } else
          if (o1 instanceof AbstractChildInstance) {
            AbstractChildInstance t1 =
              (AbstractChildInstance) o1;
            AbstractChildInstance t2 =
              (AbstractChildInstance) o2;
            i1 = (Integer)t1.getProperty("CODE_OFFSET");
            i2 = (Integer)t2.getProperty("CODE_OFFSET");
          }
          // Offsets 40 and 15 give 25, so the second entry sorts first; objects of neither kind
          // keep 0 and 0 and compare equal.
          return (i1 - i2);
        }
}
