/*
 * Stores a TransparentColor as two sub-keys, TRANSPARENT and COLOR, under the property name,
 * delegating each to a Boolean or Color archiver. Loading rebuilds the value from whichever
 * members were found.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.util.Map;

class TransparentColorArchiver extends Archiver<TransparentColor> {

  private BooleanArchiver transparentArchiver = new BooleanArchiver();
  private ColorArchiver colorArchiver = new ColorArchiver();
  
  enum Members { TRANSPARENT, COLOR }

  TransparentColor load(PropertyName propertyName, Map<String, String> keyValues) {
    Boolean transparent = transparentArchiver.load(propertyName.add(Members.TRANSPARENT), keyValues);
    Color color = colorArchiver.load(propertyName.add(Members.COLOR), keyValues);
    TransparentColor value = null;
    // if neither member is stored, there is no value
    if (transparent != null || color != null) {
      // A missing member takes the TransparentColor default; with only a color stored, the result
      // is transparent=true with that color.
      value = new TransparentColor(transparent, color);
    }
    return value;
  }  
  
  /**
   * The default is transparent dark gray, as built by the no-argument constructor.
   */
  TransparentColor getDefault(ChartPropertyManagerImpl propertyManager) { 
    return new TransparentColor();
  }

  /**
   * Any value is accepted as is.
   */
  void verifyValue(ChartPropertyManagerImpl propertyManager, TransparentColor value) {
    // nothing
  }

  void save(PropertyName propertyName, Map<String, String> keyValues, TransparentColor value) {
    // Both keys are always written; value must not be null because its accessors are called.
    transparentArchiver.save(propertyName.add(Members.TRANSPARENT), keyValues, value.transparent());  
    colorArchiver.save(propertyName.add(Members.COLOR), keyValues, value.color());
  }

  Class primitiveClass() { return TransparentColor.class; }


  
}
