/*
 * Checked exception that keeps a name and a message in its own fields rather than passing them to
 * the superclass.
 */
package oracle.dbtools.raptor.runner;

public class InvalidData extends Exception {
    String name;
    String priorValue;
    String msg;
    public InvalidData(String name, String msg) {
        this.name = name;
        this.msg = msg;
    }
    
    
}
