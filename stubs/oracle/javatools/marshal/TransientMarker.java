// Stand-in for the IDE host API (not rebuilt here): marks a getter whose property is not stored: a
// method that declares it is skipped when an object is written out.
package oracle.javatools.marshal;

public class TransientMarker extends RuntimeException
{
}
