package oracle.dbtools.raptor.datatypes.objects;

// SKELETON (to be written)
public class OraTIMESTAMPTZ
{
}
