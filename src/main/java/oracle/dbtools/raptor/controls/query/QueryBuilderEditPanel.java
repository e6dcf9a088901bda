package oracle.dbtools.raptor.controls.query;

// SKELETON (to be written)
public class QueryBuilderEditPanel
{
}
