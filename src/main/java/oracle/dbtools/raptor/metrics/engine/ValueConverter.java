package oracle.dbtools.raptor.metrics.engine;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import oracle.dbtools.raptor.utils.StreamCopy;

/**
 * Turns the values a job loaded (JDBC values) into the plain values items hold: time stamps and
 * dates into LocalDateTime, character LOBs into strings; other values are kept.
 */
public class ValueConverter {

    public Object convert(Object raw) {
        if (raw instanceof Timestamp) {
            return ((Timestamp) raw).toLocalDateTime();
        }
        if (raw instanceof java.sql.Date) {
            return ((java.sql.Date) raw).toLocalDate().atStartOfDay();
        }
        if (raw instanceof Date) {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Date) raw).getTime()), ZoneId.systemDefault());
        }
        if (raw instanceof Clob) {
            try (Reader reader = ((Clob) raw).getCharacterStream()) {
                return StreamCopy.string(reader);
            } catch (SQLException | IOException e) {
                throw new DXException("unable to read a character LOB", e);
            }
        }
        return raw;
    }
}
