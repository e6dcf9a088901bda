package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

/**
 * Factory for properties that track updates published to {@link DXChannel metrics channel}.
 * <p>
 * These properties can be listened to for changes.
 *
 */
public class DXValues {

    
    /**
     * Constructs a {@link DXDouble property} reflecting value published on given path.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @return An observable {@link Double}-like property.
     */
    public static DXDouble listenDouble(final DXChannel channel, final URI uri) {
        // Every factory call builds a new property and registers a new listener with the channel
        // for that path.
        return new DoubleItemProperty(channel, uri);
    }
    
    /**
     * Constructs a {@link DXLong property} reflecting long value published on given path.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @return An observable {@link Long}-like property.
     */
    public static DXLong listenLong(final DXChannel channel, final URI uri) {
        return new LongItemProperty(channel, uri);
    }
    
    /**
     * Constructs a {@link DXDouble property} reflecting first derivative of value published on given path.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @return An observable {@link Double}-like property.
     */
    public static DXDouble listenDerivative(final DXChannel channel, final URI uri) {
        // Same as the smoothed overload with smoothBy 1: each value spans one interval between
        // consecutive job ends.
        return new DerivativeProperty(channel, uri, 1);
    }
    
    /**
     * Constructs a {@link DXDouble property} reflecting smoothed first derivative of value published on given path.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @param smoothBy Number of samples to base the mean derivative on.
     * @return An observable {@link Double}-like property.
     */
    public static DXDouble listenDerivative(final DXChannel channel, final URI uri, final int smoothBy) {
        // The first value appears only after smoothBy + 1 job ends; with smoothBy 3, the fourth
        // job end gives the mean rate over the last three intervals.
        return new DerivativeProperty(channel, uri, smoothBy);
    }
    
    /**
     * Constructs a {@link DXString string property} reflecting value published on given path.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @return An observable {@link String}-like property.
     */
    public static DXString listenString(final DXChannel channel, final URI uri) {
        // The property stays unavailable, with its default value, until the first change arrives.
        return new StringItemProperty(channel, uri);
    }
    
    /**
     * Constructs a {@link DXMap map property} reflecting live map of {@link DXRow PropertyRow} objects 
     * published to {@link DXChannel metrics channel} on given id.
     * @param <K> the row key Java type.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @return An observable {@link java.util.Map}-like property.
     */
    public static <K extends Comparable> DXMap<K> listenMap(final DXChannel channel, final URI uri) {
        // Rows are kept in a hash map keyed by row key, so iteration order carries no meaning.
        return new MapItemProperty<>(channel, uri);
    }
    
    /**
     * Constructs a {@link DXList list property} reflecting live list of {@link DXRow PropertyRow} objects 
     * published to {@link DXChannel metrics channel} on given id.
     * @param <K> the row key Java type.
     * @param channel the metrics channel.
     * @param uri the path channel changes are published to.
     * @return An observable {@link java.util.List}-like property.
     */
    public static <K extends Comparable> DXList<K> listenList(final DXChannel channel, final URI uri) {
        // Added rows are appended, and removals close the gap, so the list keeps the order in
        // which rows arrived.
        return new ListItemProperty<>(channel, uri);
    }

}
