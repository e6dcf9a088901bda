package oracle.dbtools.raptor.runner;

import java.util.ArrayList;

/**
 * One grid of the structured output of a run: its name (a parameter), column headers and rows.
 */
public class GridData {
  public String name;
  public String[] header;
  public ArrayList<Object[]> data;
}
