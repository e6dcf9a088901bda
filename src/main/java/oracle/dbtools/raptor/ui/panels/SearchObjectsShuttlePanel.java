package oracle.dbtools.raptor.ui.panels;

// SKELETON (to be written)
public class SearchObjectsShuttlePanel
{
}
