/*
 * Registers the five data-mapping property definitions, all built with the same chart-type set.
 * DATA_MAP_COUNT is an integer defaulting to 1. The series, columns and values lists each declare
 * it as a dependency, default to that many empty strings and reject any value whose size differs.
 * DATA_MAP_COLNAMES is a list of any length that starts empty. None of the definitions reads from
 * or writes to the Graph, so these values are not exchanged with the chart graph here.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import oracle.dss.graph.Graph;

class DataMapProperties extends PropertyGroup {

    void register( Map<PropertyType, PropertyDef> defs ) {

        // The same type set is passed to all five definitions below.
        BitSet allTypes = ChartType.all();

        // Entry count for the three mapping lists; each of them reads it both when verifying a
        // value and when creating its default.
        defs.put( PropertyType.DATA_MAP_COUNT,
                new PropertyDef<Integer>( allTypes ) {

                    private IntegerArchiver archiver = new IntegerArchiver() {

                        // With this default of 1, each dependent list starts as a single empty
                        // string.
                        Integer getDefault( ChartPropertyManagerImpl manager ) {
                            return 1;
                        }
                    };



                    // Both graph accessors do nothing with the graph: the getter returns null and
                    // the setter ignores its value, keeping this property out of the graph.
                    Integer getGraphValue( Graph graph ) {
                    	return null;
                    }

                    void setGraphValue( Graph graph, Integer value ) {
                    }

                    Archiver<Integer> archiver() { return archiver; }
                });

        defs.put( PropertyType.DATA_MAP_SERIES,
                new PropertyDef<List<String>>( allTypes ) {

                    private StringListArchiver archiver = new StringListArchiver() {

                        // Rejects any list whose size is not the current DATA_MAP_COUNT; with a
                        // count of 3, both a two-element and a four-element list throw
                        // IllegalArgumentException.
                        void verifyValue(
                                ChartPropertyManagerImpl manager,
                                List<String> value ) {

                            int groupCount = manager.get(
                                    PropertyType.DATA_MAP_COUNT,
                                    Integer.class ).intValue();
                            if( value.size() != groupCount ) throw new IllegalArgumentException();
                        }

                        // Builds the default by reading the count and adding that many empty
                        // strings, so a count of 2 yields two empty strings and a count of 0
                        // yields an empty list.
                        List<String> createDefaultList(
                                ChartPropertyManagerImpl manager ) {
                            int groupCount = manager.get(
                                    PropertyType.DATA_MAP_COUNT,
                                    Integer.class ).intValue();
                            List<String> list = new ArrayList<String>(
                                    groupCount );
                            for( int i = 0; i < groupCount; i++ ) {
                                list.add( "" );
                            }
                            return list;
                        }

                    };

                    // Declaring DATA_MAP_COUNT as a dependency ties this list's validity and
                    // default to the count's current value.
                    PropertyType[] dependencies() {
                        return new PropertyType[] {
                                PropertyType.DATA_MAP_COUNT
                        };
                    }

                    List<String> getGraphValue( Graph graph ) {
                    	return null;
                    }

                    void setGraphValue( Graph graph,
                            List<String> value ) {
                    }

                    Archiver<List<String>> archiver() { return archiver; }
                });

        // Same size rule, default and dependency as the series list, again sized by DATA_MAP_COUNT
        // even though the local variable is named categoryCount.
        defs.put( PropertyType.DATA_MAP_COLUMNS,
                new PropertyDef<List<String>>( allTypes ) {

            private StringListArchiver archiver = new StringListArchiver() {

                void verifyValue(
                        ChartPropertyManagerImpl manager,
                        List<String> value ) {

                    int categoryCount = manager.get(
                            PropertyType.DATA_MAP_COUNT,
                            Integer.class ).intValue();
                    if( value.size() != categoryCount ) throw new IllegalArgumentException();
                }

                List<String> createDefaultList(
                        ChartPropertyManagerImpl manager ) {
                    int categoryCount = manager.get(
                            PropertyType.DATA_MAP_COUNT,
                            Integer.class ).intValue();
                    List<String> list = new ArrayList<String>(
                            categoryCount );
                    for( int i = 0; i < categoryCount; i++ ) {
                        list.add( "" );
                    }
                    return list;
                }
            };

            PropertyType[] dependencies() {
                return new PropertyType[] {
                        PropertyType.DATA_MAP_COUNT
                };
            }

            List<String> getGraphValue( Graph graph ) {
            	return null;
            }

            void setGraphValue( Graph graph,
                    List<String> value ) {
            }

            Archiver<List<String>> archiver() { return archiver; }
            } );

        // Validated and defaulted exactly like the columns list, so when all three mapping lists
        // pass verification they have the same length as one another.
        defs.put( PropertyType.DATA_MAP_VALUES,
                new PropertyDef<List<String>>( allTypes ) {

                    private StringListArchiver archiver = new StringListArchiver() {

                        void verifyValue(
                                ChartPropertyManagerImpl manager,
                                List<String> value ) {

                            int categoryCount = manager.get(
                                    PropertyType.DATA_MAP_COUNT,
                                    Integer.class ).intValue();
                            if( value.size() != categoryCount ) throw new IllegalArgumentException();
                        }

                        List<String> createDefaultList(
                                ChartPropertyManagerImpl manager ) {
                            int categoryCount = manager.get(
                                    PropertyType.DATA_MAP_COUNT,
                                    Integer.class ).intValue();
                            List<String> list = new ArrayList<String>(
                                    categoryCount );
                            for( int i = 0; i < categoryCount; i++ ) {
                                list.add( "" );
                            }
                            return list;
                        }
                    };

                    PropertyType[] dependencies() {
                        return new PropertyType[] {
                                PropertyType.DATA_MAP_COUNT
                        };
                    }

                    List<String> getGraphValue( Graph graph ) {
                    	return null;
                    }

                    void setGraphValue( Graph graph,
                            List<String> value ) {
                    }

                    Archiver<List<String>> archiver() { return archiver; }
        });

        // Column-name choices filled by the fetch button in DataMapPanel; it overrides no
        // verification and declares no dependency, so its length is independent of DATA_MAP_COUNT.
        defs.put( PropertyType.DATA_MAP_COLNAMES,
                new PropertyDef<List<String>>( allTypes ) {

                    private StringListArchiver archiver = new StringListArchiver() {

                        // Empty until column names are fetched.
                        List<String> createDefaultList(
                                ChartPropertyManagerImpl manager ) {
                            return new ArrayList<String>();
                        }

                    };

                    List<String> getGraphValue( Graph graph ) {
                   		return null;
                    }

                    void setGraphValue( Graph graph,
                            List<String> value ) {
                    }

                    Archiver<List<String>> archiver() { return archiver; }
                });
    }
}
