/*
 * Holds an ordered list of paths and the Location they belong to; add accepts duplicates and null
 * unchecked.
 */
package oracle.dbtools.transfer.file;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.transfer.location.Location;

/**
 * Files of one location that are transferred together.
 */
public class FileSet
{
  private final List<String> _paths = new ArrayList<String>();
  private Location _location;

  public void add(String path)
  {
    _paths.add(path);
  }

  public List<String> getPaths()
  {
    // Returns the live list, so changes made through it change this set.
    return _paths;
  }

  public Location getLocation()
  {
    return _location;
  }

  public void setLocation(Location location)
  {
    _location = location;
  }
}
