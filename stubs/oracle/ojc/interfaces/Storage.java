// Stand-in for the maker's PL/SQL compiler interfaces (not used here).
package oracle.ojc.interfaces;

public interface Storage
{
}
