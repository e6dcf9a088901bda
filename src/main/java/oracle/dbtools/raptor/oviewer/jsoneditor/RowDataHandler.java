/*
 * A streaming Jackson handler that turns a cloud REST JSON response into a list of Rows of named
 * Columns for the table viewer. build walks the top-level object and descends into its "items"
 * array. In TABLE style each item object becomes one Row with a column per field, while in VTABLE
 * style each field of an item becomes its own Name and Value Row. Booleans, numbers and strings
 * are kept as values, while null, nested arrays and nested objects become null and are skipped.
 * Row.getData(List) lines a row up against a shared header list for the table model.
 */
package oracle.dbtools.raptor.oviewer.jsoneditor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.http.JsonParserHandler;
import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;

public class RowDataHandler {

    public static class Row {
        /**
         * Columns in the order their fields appeared in the item.
         */
        final List<Column> _cols;

        public Row(final List<Column> col) {
            // The list is stored as given, not copied.
            this._cols = col;
        }

        public int getColCount() {
            return _cols.size();
        }
        
        public List<Column> getColumns(){
        	return _cols;
        }
        
		/**
		 * Values in column order, one per column.
		 */
		public Object[] getData() {
			final Object[] fields = new Object[_cols.size()];
			for (int i = 0; i < _cols.size(); ++i) {
				fields[i] = _cols.get(i)._value;
			}
			return fields;
		}
		
		/**
		 * For each header, every column with that name adds its value, and a header with no match
		 * adds "". Columns id=1 and name="x" against headers [name, id, owner] give ["x", 1, ""].
		 */
		public Vector getData(List<String> colHeaders) {
            Vector rowData = new Vector();
            for (String colHead : colHeaders) {
                boolean found = false;
                for (Column col : _cols) {
                    if (col.getName().equals(colHead)) {
                        rowData.add(col._value); 
                        found = true;
                    } 
                }
                if (found == false) {
                    rowData.add(""); // blank filler cell
                }
            }
            return rowData;
        }

    }

	public static class Column {
        final String _name;
        /**
         * getRowFromArray passes 0 for every column, while getVerticalRowsFromArray passes the
         * field's index within the item.
         */
        final int _seq;
		final Object _value;

        public Column(final String name, final int seq, final Object data) {
            this._name = name;
            this._seq = seq;
            this._value = data;
        }

        public String getName() {
        	return _name;
        }
    }


    public static JsonParserHandler<List<Row>> getHandler() {

        // Defaults to TABLE style, one row per item.
        return getHandler(ViewerStyle.TABLE);
    }

    public static JsonParserHandler<List<Row>> getHandler(final ViewerStyle _style) {

        // Each call returns a new handler that captures the style given.
        return new JsonParserHandler<List<Row>>() {

			// Called with the parser on an item's START_OBJECT; every field becomes a Row
			// [Name=field, Value=value], and it returns on that item's END_OBJECT. {"a":1,"b":"x"}
			// gives the rows (a, 1) and (b, "x").
			private List<Row> getVerticalRowsFromArray(JsonParser parser) throws IOException {
        
                JsonToken rowToken;
                List<Row> vres = new ArrayList<Row>();
                int colNum = 0;
                rowToken = parser.nextToken();
                while (rowToken != null) {
                    List<Column> res = new ArrayList<Column>();
                
                    JsonToken token = rowToken;
                    // we just needed  "name":"value"
        
                    switch (token) {
                    
                    case START_OBJECT:
                        break;
                    case END_OBJECT:
                        return vres;
                    case FIELD_NAME:    
                    	Pair<String, Object> nameValue = getJSONValue(parser, token);
                        // A nested object or array is skipped as a whole, so its inner fields are
                        // not taken as fields of this item.
                        parser.skipChildren();
                        res.add(new Column("Name", colNum, nameValue.first())); //$NON-NLS-1$
                        res.add(new Column("Value", colNum, nameValue.second())); //$NON-NLS-1$
                        // colNum counts fields within this one item and starts again at 0 on the
                        // next call.
                        colNum++;
                        vres.add(new Row(res));
                        break;
                        
                    case START_ARRAY:
                    case NOT_AVAILABLE:
                    case VALUE_EMBEDDED_OBJECT:
                    case VALUE_NULL:
                    case VALUE_FALSE: //covered in value we just  "name":"value"
                    case VALUE_TRUE: //covered in value we just  "name":"value"
                    case VALUE_NUMBER_FLOAT: //covered in value we just  "name":"value"
                    case VALUE_NUMBER_INT: //covered in value we just  "name":"value"
                    case VALUE_STRING: //covered in value we just  "name":"value"
                        break;
                    default:
                        break;
                    }
                    rowToken = parser.nextToken();
                }   
                
                return vres;
            }

            // Called with the parser on an item's START_OBJECT; it reads fields up to the matching
            // END_OBJECT, one column per field, and returns a Row even for an empty item.
            private Row getRowFromArray(JsonParser parser) throws IOException {

                JsonToken rowToken;
                List<Column> res = new ArrayList<Column>();
                    rowToken = parser.nextToken(); // first token inside the row object
                    int colNum = 0;
                    // slurp all the values in the row
                    while (rowToken != null) {
                        JsonToken token = rowToken;
                        switch (token) {
                        case FIELD_NAME:    
                            Pair<String, Object> nameValue = getJSONValue(parser, token); 
                            parser.skipChildren();
                            res.add(new Column(nameValue.first(), colNum, nameValue.second()));
                            break;
                            
                        case END_OBJECT:
                            rowToken = null;
                            break;
                        default:
                            // Any other token is logged and skipped.
                            Logger.warn(RowDataHandler.class, "json:Expected a property but got: " + token);
                            break;
                        }
                        // the end of the row object
                        if (token == JsonToken.END_OBJECT) {
                            // The parser is left on the item's END_OBJECT, so the caller's loop
                            // continues with the next array element.
                            rowToken = null;
                            break;
                        }
                        rowToken = parser.nextToken(); // must be one property 
                    }
                    return new Row(res);
            }

            // Moves the parser from a FIELD_NAME to its value. Booleans, numbers and strings are
            // kept. Null, arrays and objects give a null value and leave the parser on their start
            // token for the caller.
            private Pair<String, Object> getJSONValue(JsonParser parser, JsonToken token) throws IOException {
                Object value = null;
                // The name is read while the parser is still on the FIELD_NAME token.
                String name = parser.getCurrentName();
                JsonToken nameToken = parser.nextToken();
                switch (nameToken) {
                case VALUE_FALSE:
                    value = java.lang.Boolean.FALSE;
                    break;
                case VALUE_NUMBER_FLOAT:
                case VALUE_NUMBER_INT:
                    // getNumberValue keeps the number type Jackson chose for the literal.
                    value = parser.getNumberValue();
                    break;
                case VALUE_TRUE:
                    value = java.lang.Boolean.TRUE;
                    break;
                case VALUE_STRING:
                    value = parser.getText();
                    break;
                default:
                    break;
                }
                return Pair.pair(name, value);
            }


			@Override
			protected List<Row> build(JsonParser parser) throws IOException {

                JsonToken rowToken;
                List<Row> vres = new ArrayList<Row>();
                JsonToken token;
				// Only the first START_OBJECT, the document root, is allowed; any other
				// START_OBJECT reaching this loop throws an IOException. Nested values of fields
				// other than "items" are skipped by skipChildren, so they never reach it.
				boolean topLevel = true;
				/**
				 * possible cloud services format for loading many tables
				 * {
				 *  items{
				 *     [{tableproperties1},{tableproperties2},...,{tablpropertiesn}]
				 *   }
				 *  hasMore: true
				 *  count:500
				 *  links[0]: self(200 rows)
				 *  links[1] : next(500 rows)
				 * }
				 */
				for (rowToken = parser.nextToken(); rowToken != null; rowToken = parser.nextToken()) {
                    token = rowToken;
                    // we just   "name":"value"
        
                    switch (token) {
                    
                    case START_OBJECT:
						if (topLevel) {
							topLevel = false;
							continue;
						} else {
							throw new IOException(new IllegalStateException("Invalid JSON document"));
						}
                    // The root object has closed, and the rows collected so far are returned.
                    case END_OBJECT: //XMLNode finished
                        rowToken = null;
						return vres;
                    case FIELD_NAME:    
						// Only the "items" field yields rows; every other top-level field is read
						// and skipped together with its children.
						if ("items".equals(parser.getCurrentName())) {
                            readItems:
                            while (!parser.isClosed()) {
                                JsonToken t = parser.nextToken();
                                switch(t) {
                                    case FIELD_NAME:
                                        getJSONValue(parser, t);
                                        continue;
                                    case START_ARRAY:
                                        continue;
                                    case START_OBJECT:
                                        if (_style == ViewerStyle.VTABLE) {
                                            List<Row> verticalIndex =  getVerticalRowsFromArray(parser);
                                            for ( Row r : verticalIndex) {
                                                vres.add(r);
                                            }
                                        } else {
                                            vres.add(getRowFromArray(parser));
                                        }
                                        continue;
                                    case END_ARRAY:
                                        // end of items, keep reading the rest of the document
                                        break readItems;
                                    default:
                                        // This break leaves only the switch, and the loop reads
                                        // the next token.
                                        Logger.warn(RowDataHandler.class, "json:Expected a property but got: " + t);
                                        break;
                                }
                            }
                        } else {
                            // The value of a field other than "items" is read and discarded;
                            // skipChildren passes over any object or array it starts.
                            getJSONValue(parser, token);
                            parser.skipChildren();
                        }
                        break;
                        
                    default:
                        Logger.warn(RowDataHandler.class, "json:Expected a property but got: " + token);
                    }
                }   
                
                // Reached only when the input ends before the root object's END_OBJECT.
                return vres;
			}

        };
    }

}
