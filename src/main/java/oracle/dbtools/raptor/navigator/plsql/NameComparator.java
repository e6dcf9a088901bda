/*
 * Sorts navigator entries alphabetically by name, ignoring case, and falls back to the source
 * offset when names match; a Member supplies these as fields, an AbstractChildInstance as its NAME
 * and CODE_OFFSET properties.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.io.Serializable;
import java.util.Comparator;

import oracle.dbtools.raptor.navigator.db.xml.AbstractChildInstance;

public class NameComparator implements Comparator, Serializable {


    @Override
    public int compare(Object o1, Object o2) {
        String s1 = "";
        String s2 = "";
        Integer i1 = 0;
        Integer i2 = 0; 
         if (o1 instanceof Member) {
             Member t1 = (Member) o1;
             Member t2 = (Member) o2;
             s1 = t1.name.toLowerCase();
             s2 = t2.name.toLowerCase();
             i1 = t1.codeOffset;
             i2 = t2.codeOffset;
         } else
         if (o1 instanceof AbstractChildInstance) {               
             AbstractChildInstance t1 =
             (AbstractChildInstance) o1;
             AbstractChildInstance t2 =
             (AbstractChildInstance) o2;
             s1 = ((String) t1.getProperty("NAME")).toLowerCase();
             s2 = ((String) t2.getProperty("NAME")).toLowerCase();
             i1 = (Integer)t1.getProperty("CODE_OFFSET");
             i2 = (Integer)t2.getProperty("CODE_OFFSET");
         }
        // Foo at offset 10 and foo at offset 5 lower-case to the same name, so the result is 10
        // minus 5, which is 5, and Foo sorts second; objects of neither kind compare equal.
        if (!s1.equals(s2))
            return s1.compareTo(s2);
        return (i1 - i2);
    }
}
