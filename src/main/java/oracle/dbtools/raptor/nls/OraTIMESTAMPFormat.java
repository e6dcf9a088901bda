package oracle.dbtools.raptor.nls;

// SKELETON
public class OraTIMESTAMPFormat
{
}
