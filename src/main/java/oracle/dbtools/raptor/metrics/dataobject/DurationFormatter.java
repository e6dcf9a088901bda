package oracle.dbtools.raptor.metrics.dataobject;

/**
 * Formats numbers of seconds as durations (d hh:mm:ss, or hh:mm:ss under a day) and then the
 * format with {@link String#format}, e.g. "{Duration}up %s" for 3725 gives "up 01:02:05".
 */
public class DurationFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Object... args) {
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = args[i] instanceof Number ? duration(((Number) args[i]).longValue()) : args[i];
        }
        return String.format(format, texts);
    }

    private static String duration(long seconds) {
        String sign = seconds < 0 ? "-" : "";
        long s = Math.abs(seconds);
        long days = s / 86400;
        String time = String.format("%02d:%02d:%02d", (s % 86400) / 3600, (s % 3600) / 60, s % 60);
        return sign + (days > 0 ? days + " " + time : time);
    }
}
