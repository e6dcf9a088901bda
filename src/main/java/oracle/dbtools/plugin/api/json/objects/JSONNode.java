package oracle.dbtools.plugin.api.json.objects;

/**
 * A structured JSON value: an object or an array.
 */
public abstract class JSONNode
{
  JSONNode()
  {
  }
}
