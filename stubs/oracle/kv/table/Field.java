// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; a field definition; a RECORD holds its fields in order.
package oracle.kv.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Field implements RecordDef
{
  private final String type;
  final Map<String, FieldDef> fields = new LinkedHashMap<>();

  Field(String type)
  {
    this.type = type;
  }

  @Override
  public String getType()
  {
    return type;
  }

  @Override
  public boolean isRecord()
  {
    return "RECORD".equals(type);
  }

  @Override
  public RecordDef asRecord()
  {
    if (!isRecord())
    {
      throw new ClassCastException("Not a RECORD: " + type);
    }
    return this;
  }

  @Override
  public List<String> getFields()
  {
    return new ArrayList<>(fields.keySet());
  }

  @Override
  public FieldDef getField(String name)
  {
    return fields.get(name);
  }
}
