/*
 * Orders Member objects, or AbstractChildInstance rows, by lowercased type, then lowercased name,
 * then code offset. The second argument is cast to the same kind as the first, and objects of any
 * other kind compare as equal.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.io.Serializable;
import java.util.Comparator;

import oracle.dbtools.raptor.navigator.db.xml.AbstractChildInstance;

/**
 * This Comparator sorts by member type, then by member name, then by code offset.
 * 
 **/
public class TypeNameComparator implements Comparator, Serializable {
    public TypeNameComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
      String name1 = "";
      String name2 = "";
      String type1 = "";
      String type2 = "";
      Integer proc1 = 0;
      Integer proc2 = 0;
      if (o1 instanceof Member) {
          Member m1 = (Member) o1;
          Member m2 = (Member) o2;
          name1 = m1.name.toLowerCase();
          name2 = m2.name.toLowerCase();
          type1 = m1.type.toLowerCase();
          type2 = m2.type.toLowerCase();
          proc1 = m1.codeOffset;
          proc2 = m2.codeOffset;
      } else if (o1 instanceof AbstractChildInstance) {
          AbstractChildInstance ni1 = (AbstractChildInstance) o1;
          AbstractChildInstance ni2 = (AbstractChildInstance) o2;
          // For rows, the values come from the NAME, MEMBER_TYPE and CODE_OFFSET properties.
          name1 = ((String)ni1.getProperty("NAME")).toLowerCase();
          name2 = ((String)ni2.getProperty("NAME")).toLowerCase();
          type1 = ((String)ni1.getProperty("MEMBER_TYPE")).toLowerCase();
          type2 = ((String)ni2.getProperty("MEMBER_TYPE")).toLowerCase();
          proc1 = (Integer)ni1.getProperty("CODE_OFFSET");
          proc2 = (Integer)ni2.getProperty("CODE_OFFSET");
      }
        
      // compare types
      if (!type1.equals(type2)) {
          // Types sort alphabetically, so cursor comes before function, which comes before
          // procedure.
          return type1.compareTo(type2);
      }
      
      // compare names
      if (!name1.equals(name2)) {
          return name1.compareTo(name2);
      }
      
       // Equal type and name fall back to the offset difference: offsets 120 and 40 give 80, so
       // the member at 120 sorts after the one at 40.
       return (proc1 - proc2);
   }
}
