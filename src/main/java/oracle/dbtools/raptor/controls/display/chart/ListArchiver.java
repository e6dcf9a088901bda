/*
 * Stores a list as a single dictionary string and reads it back, leaving subclasses to convert
 * each item to and from a string and to supply the default list. The saved string starts with a
 * delimiter key and puts a comma before every item. Any comma inside an item is replaced by the
 * key, and loading splits on commas and turns the key back into commas.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

abstract class ListArchiver<E> extends Archiver<List<E>> {

  @Override
  List<E> load(PropertyName name, Map<String,String> dict) {
    // An absent entry yields null, while an empty string yields an empty list.
    List<E> list = null;
    String value = dict.get(name.get());
    if (value != null) {
      list = new ArrayList<E>();
      if (!value.equals("")) {
        StringTokenizer tokenizer = 
          new StringTokenizer(value, ",", true);
        // The first token is the key, and each item follows a comma, so two commas in a row or a
        // trailing comma mean an empty item; with key \ the text \,a,,b\c loads as a, an empty
        // item, and b,c.
        String delimKey = tokenizer.nextToken();
        boolean pendingComma = false;
        while (tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken();
          if (token.equals(",")) {
            if (pendingComma) {
              list.add(itemFromRep(""));
            }
            else {
              pendingComma = true;
            }
          }
          else {
            if (pendingComma) {
              list.add(itemFromRep(token.replace(delimKey, ",")));
              pendingComma = false;
            }
          }
        }
        if (pendingComma) {
          list.add(itemFromRep(""));
        }
      }
    }
    return list;
  }

  abstract E itemFromRep(String value);

  @Override
  void save(PropertyName name, Map<String,String> dict, List<E> list) {
    List<String> repList = new ArrayList<String>(list.size());
    for (E item : list) {
      repList.add(repFromItem(item));
    }
    // Grow a run of backslashes (or of the first later character that never sits directly before a
    // comma in an item) until it occurs in no item; it stands in for commas.
    String delimKey = null;
    int candidateChar = '\\';
    // A character directly before a comma would join the run of the key and shift where load finds
    // it: item a\,b with key \\ would save as a\\\b and load as a,\b.
    while (precedesComma(repList, (char)candidateChar)) {
      candidateChar++;
    }
    String candidateKey = "";
    boolean keyIsBad = true;
    // This always ends, because a long enough run of the character cannot fit inside any item.
    while (delimKey == null) {
      // The run grows by one character on each pass; with items a\b and c, the key \ is rejected
      // and \\ is chosen.
      candidateKey += (char)candidateChar;
      keyIsBad = false;
      for (String repItem : repList) {
        keyIsBad = repItem.contains(candidateKey);
        if (keyIsBad) break;
      }
      if (!keyIsBad) {
        delimKey = candidateKey;
      }
    }
    StringBuilder builder = new StringBuilder();
    builder.append(delimKey);
    for (String repItem : repList) {
      builder.append(",");
      builder.append(repItem.replace(",", delimKey));
    }
    dict.put(name.get(), builder.toString());
  }

  abstract String repFromItem(E item);

  private static boolean precedesComma(List<String> repList, char c) {
    for (String repItem : repList) {
      if (repItem.indexOf(c + ",") >= 0) return true;
    }
    return false;
  }

  @Override
  List<E> getOwnableValue(List<E> value) {
    // Returns a shallow copy, so later changes to either list do not affect the other.
    return (value != null) ? new ArrayList<E>(value) : null;
  }

  @Override
  List<E> getDefault(ChartPropertyManagerImpl manager) {
    return createDefaultList(manager);
  }

  abstract List<E> createDefaultList(ChartPropertyManagerImpl manager);

  @Override
  Class collectionClass() {
    return List.class;
  }
}
