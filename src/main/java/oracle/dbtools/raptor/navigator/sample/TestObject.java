/*
 * Declares an empty class with no state or behaviour.
 */
package oracle.dbtools.raptor.navigator.sample;

public class TestObject
{
}
