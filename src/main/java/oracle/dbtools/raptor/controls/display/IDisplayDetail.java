package oracle.dbtools.raptor.controls.display;

import java.util.Map;

/**
 * The panel that edits the style-specific settings of a report (e.g. a chart's or a gauge's); the
 * settings are kept as strings in the report's extra values.
 */
public interface IDisplayDetail
{
  Map<String, String> getValues();

  void setValues(Map<String, String> values);
}
