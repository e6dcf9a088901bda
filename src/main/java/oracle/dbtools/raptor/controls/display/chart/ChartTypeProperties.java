/*
 * Registers the chart-type property definition, whose allowed values are every ChartType. Reading
 * converts the graph's integer type through ChartType.get, writing goes through graphType, and
 * persistence uses an EnumArchiver over all constants.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.Map;

import oracle.dss.graph.Graph;

/**
 * PropertyGroup for graph type properties
 */
 
class ChartTypeProperties extends PropertyGroup
{
    ChartTypeProperties ()
    {
    }
    
    void register (Map<PropertyType, PropertyDef> defs)
    {
        BitSet validValues = ChartType.all();
        
        defs.put( PropertyType.TYPE, new PropertyDef<ChartType>( validValues )
        {
            private EnumArchiver<ChartType>
                                archiver = new EnumArchiver<ChartType>( ChartType.class, ChartType.values() );
            
            ChartType getGraphValue (Graph graph)
            {
                // A graph type code that no constant maps to comes back as null.
                int newType = graph.getGraphType();
                return ChartType.get(newType);
            }
            
            void setGraphValue (Graph graph, ChartType value)
            {
                int newType = value.graphType();
                graph.setGraphType( newType );
            }
            
            Archiver<ChartType> archiver ()
            {
                return archiver;
            }
        });
    }
}
