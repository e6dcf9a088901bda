/*
 * Splits an Oracle format model once, at construction, into a token list, then walks that list
 * both to write a LocalDateTime as text and to read text into a ZonedDateTime. Literals are stored
 * behind a leading double quote; elements keep their original letters. Subclasses supply
 * formatObject and parseObject, and format and parse delegate to them; parse turns a null result
 * into a ParseException at the error index. The locale's DateFormatSymbols supply month and day
 * names both ways.
 */
package oracle.dbtools.raptor.nls;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.i18n.util.OraLocaleInfo;

/**
 * Formats and parses date-times with an Oracle datetime format model ("DD-MON-RR",
 * "YYYY-MM-DD HH24:MI:SS.FF", "... TZR"): the elements YYYY, YYY, YY, Y, RRRR, RR, SYYYY, MM,
 * MON, MONTH, DD, DDD, D, DY, DAY, HH, HH12, HH24, MI, SS, SSSSS, FF and FF1 to FF9, AM, PM,
 * A.M., P.M., TZH, TZM, TZR, TZD, X, FM, quoted text and punctuation. Month and day names follow
 * the case of the element ("MON", "Mon", "mon") and the locale.
 */
abstract class OraDateTimeFormat extends Format
{
  private static final long serialVersionUID = 1L;

  /**
   * Longer elements come before their prefixes (SSSSS before SS, MONTH before MON, HH24 before HH,
   * FF9 before FF, DDD and DY before D), since tokenize takes the first match; otherwise "HH24"
   * would split into HH and the literals 2 and 4.
   */
  private static final String[] ELEMENTS = { "SYYYY", "SSSSS", "YYYY", "RRRR", "MONTH", "HH24", "HH12", "A.M.",
      "P.M.", "YYY", "MON", "DDD", "DAY", "TZH", "TZM", "TZR", "TZD", "FF9", "FF8", "FF7", "FF6", "FF5", "FF4", "FF3",
      "FF2", "FF1", "YY", "RR", "MM", "DD", "DY", "HH", "MI", "SS", "FF", "AM", "PM", "FM", "Y", "D", "X" };

  private final String m_pattern;
  private final Locale m_locale;
  private final DateFormatSymbols m_symbols;
  /**
   * Each entry is either a double quote followed by literal text or an element as written in the
   * pattern.
   */
  private final List<String> m_tokens = new ArrayList<String>();

  /**
   * @throws ParseException when the pattern holds an element that is not known
   */
  protected OraDateTimeFormat(String pattern, OraLocaleInfo locale) throws ParseException
  {
    m_pattern = pattern;
    m_locale = locale != null ? locale.getLocale() : Locale.getDefault();
    // Names come from Java's symbols for the locale, not from the Oracle locale data.
    m_symbols = DateFormatSymbols.getInstance(m_locale);
    tokenize(pattern);
  }

  private void tokenize(String p) throws ParseException
  {
    int i = 0;
    while (i < p.length())
    {
      char c = p.charAt(i);
      if (c == '"')
      {
        // Quoted text runs to the next double quote; an unmatched one fails at the opening quote's
        // index.
        int end = p.indexOf('"', i + 1);
        if (end < 0)
        {
          throw new ParseException("Unterminated text in " + p, i);
        }
        m_tokens.add("\"" + p.substring(i + 1, end));
        i = end + 1;
        continue;
      }
      // Each non-letter character becomes its own literal: "-" and ":" in "YYYY-MM-DD HH24:MI" are
      // separate tokens.
      if (!Character.isLetter(c))
      {
        m_tokens.add("\"" + c);
        i++;
        continue;
      }
      // The rest is upper-cased with the root locale so that no default-locale case rule changes
      // which element is found.
      String rest = p.substring(i).toUpperCase(Locale.ROOT);
      String found = null;
      for (String e : ELEMENTS)
      {
        if (rest.startsWith(e))
        {
          found = e;
          break;
        }
      }
      if (found == null)
      {
        // A letter that starts no known element, such as "Q", fails the whole pattern.
        throw new ParseException("Unknown element in " + p, i);
      }
      // keep the case of the first letters, for names
      m_tokens.add(p.substring(i, i + found.length()));
      i += found.length();
    }
  }

  public String toPattern()
  {
    return m_pattern;
  }

  protected Locale getLocale()
  {
    return m_locale;
  }

  /**
   * @return the text of the date-time
   */
  protected String formatDateTime(LocalDateTime t, ZoneId zone)
  {
    StringBuilder sb = new StringBuilder();
    // FM toggles padding: in "FMDD", day 5 prints "5", and a second FM turns zero-padding back on.
    boolean fill = true;
    for (String tok : m_tokens)
    {
      if (tok.startsWith("\""))
      {
        sb.append(tok.substring(1));
        continue;
      }
      String e = tok.toUpperCase(Locale.ROOT);
      switch (e)
      {
      case "FM":
        fill = !fill;
        break;
      case "SYYYY":
        // A sign or a blank goes before the absolute year: -44 gives "-0044" and 2024 gives "
        // 2024".
        sb.append(t.getYear() < 0 ? "-" : " ").append(pad(Math.abs(t.getYear()), 4, fill));
        break;
      case "YYYY":
      case "RRRR":
        sb.append(pad(Math.abs(t.getYear()), 4, fill));
        break;
      case "YYY":
        // Shorter year elements keep the last digits: 2024 gives "024" for YYY and "24" for YY and
        // RR.
        sb.append(pad(Math.abs(t.getYear()) % 1000, 3, fill));
        break;
      case "YY":
      case "RR":
        sb.append(pad(Math.abs(t.getYear()) % 100, 2, fill));
        break;
      case "Y":
        sb.append(Math.abs(t.getYear()) % 10);
        break;
      case "MM":
        sb.append(pad(t.getMonthValue(), 2, fill));
        break;
      case "MON":
        // Month arrays are zero-based, hence the minus one.
        sb.append(cased(m_symbols.getShortMonths()[t.getMonthValue() - 1], tok));
        break;
      case "MONTH":
      {
        String name = cased(m_symbols.getMonths()[t.getMonthValue() - 1], tok);
        // In fill mode names are padded to the locale's longest month, so all months take the same
        // width.
        sb.append(fill ? padRight(name, longest(m_symbols.getMonths())) : name);
        break;
      }
      case "DD":
        sb.append(pad(t.getDayOfMonth(), 2, fill));
        break;
      case "DDD":
        sb.append(pad(t.getDayOfYear(), 3, fill));
        break;
      case "D":
        // java.time counts Monday 1 to Sunday 7; the modulo plus one gives Sunday 1 to Saturday 7,
        // matching the Calendar indexes of the weekday arrays.
        sb.append(t.getDayOfWeek().getValue() % 7 + 1);
        break;
      case "DY":
        sb.append(cased(m_symbols.getShortWeekdays()[t.getDayOfWeek().getValue() % 7 + 1], tok));
        break;
      case "DAY":
      {
        String name = cased(m_symbols.getWeekdays()[t.getDayOfWeek().getValue() % 7 + 1], tok);
        sb.append(fill ? padRight(name, longest(m_symbols.getWeekdays())) : name);
        break;
      }
      case "HH":
      case "HH12":
        // Hour 0 prints as 12 and hour 13 as 01.
        sb.append(pad(t.getHour() % 12 == 0 ? 12 : t.getHour() % 12, 2, fill));
        break;
      case "HH24":
        sb.append(pad(t.getHour(), 2, fill));
        break;
      case "MI":
        sb.append(pad(t.getMinute(), 2, fill));
        break;
      case "SS":
        sb.append(pad(t.getSecond(), 2, fill));
        break;
      case "SSSSS":
        // Seconds since midnight: 01:00:05 gives 03605.
        sb.append(pad(t.toLocalTime().toSecondOfDay(), 5, fill));
        break;
      case "AM":
      case "PM":
        sb.append(cased(t.getHour() < 12 ? "AM" : "PM", tok));
        break;
      case "A.M.":
      case "P.M.":
        sb.append(cased(t.getHour() < 12 ? "A.M." : "P.M.", tok));
        break;
      case "X":
        // X always writes a period as the radix character.
        sb.append('.');
        break;
      case "TZH":
      case "TZM":
      case "TZR":
      case "TZD":
        sb.append(zone(e, t, zone));
        break;
      default:
        if (e.startsWith("FF"))
        {
          // A digit after FF sets the precision, and plain FF gives 9: with FF3, nano 120000000
          // gives "120".
          int digits = e.length() > 2 ? e.charAt(2) - '0' : 9;
          String nanos = String.format("%09d", t.getNano());
          sb.append(nanos, 0, digits);
        }
        break;
      }
    }
    return sb.toString();
  }

  private static String zone(String e, LocalDateTime t, ZoneId zone)
  {
    ZoneId z = zone != null ? zone : ZoneId.systemDefault();
    // The offset is taken for that local time, so summer and winter dates in one zone may differ.
    ZoneOffset off = z.getRules().getOffset(t);
    int secs = off.getTotalSeconds();
    switch (e)
    {
    case "TZH":
      // An offset of -5:30 is -19800 seconds: TZH gives "-05" and TZM gives "30".
      return (secs < 0 ? "-" : "+") + String.format("%02d", Math.abs(secs) / 3600);
    case "TZM":
      return String.format("%02d", Math.abs(secs) % 3600 / 60);
    case "TZD":
      return z.getRules().isDaylightSavings(t.atZone(z).toInstant()) ? "DST" : "";
    default:
      // TZR writes a fixed offset by its id, with UTC as "+00:00", and a region zone by its name,
      // such as Europe/Paris.
      return z instanceof ZoneOffset ? (off.getId().equals("Z") ? "+00:00" : off.getId()) : z.getId();
    }
  }

  /**
   * Reads a date-time written in the pattern.
   *
   * @return the date-time and, when the text gives one, its zone (else the default zone); null
   *         when the text does not fit (the position's error index is set)
   */
  protected ZonedDateTime parseDateTime(String text, ParsePosition pos, ZoneId defaultZone)
  {
    int i = pos.getIndex();
    // Fields the pattern lacks default to the current year and month, day 1 and midnight.
    int year = LocalDateTime.now().getYear();
    int month = LocalDateTime.now().getMonthValue();
    int day = 1;
    int hour = 0;
    int minute = 0;
    int second = 0;
    int nano = 0;
    Boolean pm = null;
    int tzh = Integer.MIN_VALUE;
    int tzm = 0;
    ZoneId zone = null;
    try
    {
      for (String tok : m_tokens)
      {
        if (tok.startsWith("\""))
        {
          String lit = tok.substring(1);
          // Literal text is compared ignoring case.
          if (text.regionMatches(true, i, lit, 0, lit.length()))
          {
            i += lit.length();
          }
          else if (lit.trim().length() == 0 || !Character.isLetterOrDigit(lit.charAt(0)))
          {
            // Oracle is lenient about punctuation and blanks: any separator (or none) will do
            while (i < text.length() && !Character.isLetterOrDigit(text.charAt(i)) && text.charAt(i) != '+'
                && text.charAt(i) != '-')
            {
              // "+" and "-" stop the skip so that a following signed TZH or SYYYY still sees them.
              i++;
            }
          }
          else
          {
            // A literal starting with a letter or digit, such as quoted text, must be present.
            throw new ParseException(text, i);
          }
          continue;
        }
        String e = tok.toUpperCase(Locale.ROOT);
        int[] r;
        switch (e)
        {
        case "FM":
          break;
        case "SYYYY":
        case "YYYY":
        case "RRRR":
          r = number(text, i, 4, true);
          year = r[0];
          // RRRR given only two characters, such as "24", is read as an RR year.
          if (e.equals("RRRR") && r[1] - i <= 2)
          {
            year = rr(year);
          }
          i = r[1];
          break;
        case "YYY":
          r = number(text, i, 3, false);
          // YYY keeps the current millennium: "987" read in 2024 gives 2987.
          year = LocalDateTime.now().getYear() / 1000 * 1000 + r[0];
          i = r[1];
          break;
        case "YY":
          r = number(text, i, 2, false);
          // YY keeps the current century: "99" read in 2024 gives 2099.
          year = LocalDateTime.now().getYear() / 100 * 100 + r[0];
          i = r[1];
          break;
        case "RR":
          r = number(text, i, 4, false);
          // RR reads up to four digits; more than two are taken as the full year.
          year = r[1] - i <= 2 ? rr(r[0]) : r[0];
          i = r[1];
          break;
        case "Y":
          r = number(text, i, 1, false);
          year = LocalDateTime.now().getYear() / 10 * 10 + r[0];
          i = r[1];
          break;
        case "MM":
          r = number(text, i, 2, false);
          month = r[0];
          i = r[1];
          break;
        case "MON":
        case "MONTH":
          // The longest match over full and short names wins, so "March" beats "Mar"; index 0 is
          // January.
          r = name(text, i, m_symbols.getMonths(), m_symbols.getShortMonths(), 0);
          month = r[0] + 1;
          i = r[1];
          break;
        case "DD":
          r = number(text, i, 2, false);
          day = r[0];
          i = r[1];
          break;
        case "DDD":
          r = number(text, i, 3, false);
          i = r[1];
          // Counts from January 1 of the year read so far, so a year element later in the pattern
          // does not change it: 060 gives March 1 in 2023 and February 29 in 2024.
          LocalDateTime d = LocalDateTime.of(year, 1, 1, 0, 0).plusDays(r[0] - 1);
          month = d.getMonthValue();
          day = d.getDayOfMonth();
          break;
        case "D":
          // Day-of-week numbers and names are consumed but not checked against the date.
          i = number(text, i, 1, false)[1];
          break;
        case "DY":
        case "DAY":
          i = name(text, i, m_symbols.getWeekdays(), m_symbols.getShortWeekdays(), 1)[1];
          break;
        case "HH":
        case "HH12":
        case "HH24":
          r = number(text, i, 2, false);
          hour = r[0];
          i = r[1];
          break;
        case "MI":
          r = number(text, i, 2, false);
          minute = r[0];
          i = r[1];
          break;
        case "SS":
          r = number(text, i, 2, false);
          second = r[0];
          i = r[1];
          break;
        case "SSSSS":
          r = number(text, i, 5, false);
          hour = r[0] / 3600;
          minute = r[0] % 3600 / 60;
          second = r[0] % 60;
          i = r[1];
          break;
        case "AM":
        case "PM":
        case "A.M.":
        case "P.M.":
          // Either style is accepted, whichever of the four elements the pattern holds.
          if (text.regionMatches(true, i, "A.M.", 0, 4) || text.regionMatches(true, i, "P.M.", 0, 4))
          {
            pm = Character.toUpperCase(text.charAt(i)) == 'P';
            i += 4;
          }
          else if (text.regionMatches(true, i, "AM", 0, 2) || text.regionMatches(true, i, "PM", 0, 2))
          {
            pm = Character.toUpperCase(text.charAt(i)) == 'P';
            i += 2;
          }
          else
          {
            throw new ParseException(text, i);
          }
          break;
        case "X":
          if (i < text.length() && (text.charAt(i) == '.' || text.charAt(i) == ','))
          {
            i++;
          }
          break;
        case "TZH":
          r = number(text, i, 2, true);
          tzh = r[0];
          i = r[1];
          break;
        case "TZM":
          r = number(text, i, 2, false);
          tzm = r[0];
          i = r[1];
          break;
        case "TZR":
        case "TZD":
        {
          int start = i;
          while (i < text.length() && !Character.isWhitespace(text.charAt(i)))
          {
            i++;
          }
          String z = text.substring(start, i);
          if (z.length() > 0 && !"DST".equalsIgnoreCase(z))
          {
            zone = ZoneId.of(z);
          }
          break;
        }
        default:
          if (e.startsWith("FF"))
          {
            int start = i;
            while (i < text.length() && i - start < 9 && Character.isDigit(text.charAt(i)))
            {
              i++;
            }
            String digits = text.substring(start, i);
            nano = digits.length() == 0 ? 0 : Integer.parseInt((digits + "000000000").substring(0, 9));
          }
          break;
        }
      }
      if (pm != null)
      {
        // 12 AM becomes 0, 12 PM stays 12, and 1 PM becomes 13.
        hour = hour % 12 + (pm ? 12 : 0);
      }
      if (tzh != Integer.MIN_VALUE)
      {
        // The minutes take the hours' sign: TZH -05 with TZM 30 gives -05:30.
        zone = ZoneOffset.ofHoursMinutes(tzh, tzh < 0 ? -tzm : tzm);
      }
      // like TO_DATE (ORA-01830), text left after the pattern does not fit
      if (text.substring(i).trim().length() > 0)
      {
        throw new ParseException(text, i);
      }
      LocalDateTime ldt = LocalDateTime.of(year, month, day, hour, minute, second, nano);
      pos.setIndex(i);
      // A zone from the text wins over the caller's default, which wins over the system zone.
      return ldt.atZone(zone != null ? zone : (defaultZone != null ? defaultZone : ZoneId.systemDefault()));
    }
    catch (ParseException | RuntimeException ex)
    {
      // Any failure, including fields LocalDateTime.of rejects such as month 13 or an unknown zone
      // id, sets the error index to the place reached, leaves the index unchanged and returns
      // null.
      pos.setErrorIndex(i);
      return null;
    }
  }

  /**
   * A two-digit RR year: 0-49 in the century of the current year when that is before its 50th
   * year, otherwise 50-99 in the previous century, and the other way round.
   */
  private static int rr(int yy)
  {
    // In 2024, 30 gives 2030 and 75 gives 1975; in 2060, 30 gives 2130 and 75 gives 2075.
    int now = LocalDateTime.now().getYear();
    int century = now / 100 * 100;
    int current = now % 100;
    if (yy < 50)
    {
      return current < 50 ? century + yy : century + 100 + yy;
    }
    return current < 50 ? century - 100 + yy : century + yy;
  }

  /**
   * @return {value, end}
   */
  private static int[] number(String text, int i, int max, boolean signed) throws ParseException
  {
    int start = i;
    boolean neg = false;
    // A sign is read only when signed, and the digit limit does not count it.
    if (signed && i < text.length() && (text.charAt(i) == '-' || text.charAt(i) == '+'))
    {
      neg = text.charAt(i) == '-';
      i++;
    }
    int digitsStart = i;
    while (i < text.length() && i - digitsStart < max && Character.isDigit(text.charAt(i)))
    {
      i++;
    }
    // No digits at all fails at the start, sign included.
    if (i == digitsStart)
    {
      throw new ParseException(text, start);
    }
    // Callers allow at most five digits, so parseInt stays within int range.
    int v = Integer.parseInt(text.substring(digitsStart, i));
    return new int[] { neg ? -v : v, i };
  }

  /**
   * @return {index in the names, end}
   */
  private static int[] name(String text, int i, String[] full, String[] shortNames, int offset) throws ParseException
  {
    int best = -1;
    int bestLen = 0;
    for (String[] names : new String[][] { full, shortNames })
    {
      for (int k = 0; k < names.length; k++)
      {
        String n = names[k];
        // Only a strictly longer match replaces the best, so on equal lengths the full names,
        // searched first, win.
        if (n != null && n.length() > bestLen && text.regionMatches(true, i, n, 0, n.length()))
        {
          best = k;
          bestLen = n.length();
        }
      }
    }
    if (best < 0)
    {
      throw new ParseException(text, i);
    }
    // The offset turns the 1-based weekday indexes into 0-based ones; months pass 0.
    return new int[] { best - offset, i + bestLen };
  }

  private static String cased(String name, String token)
  {
    // "mon" gives "jan", "Mon" gives "Jan", and "MON" gives "JAN"; a token without lower-case
    // letters in its first two places gives upper case.
    if (Character.isLowerCase(token.charAt(0)))
    {
      return name.toLowerCase();
    }
    if (token.length() > 1 && Character.isLowerCase(token.charAt(1)))
    {
      return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase();
    }
    return name.toUpperCase();
  }

  private static String pad(int v, int width, boolean fill)
  {
    String s = Integer.toString(v);
    if (!fill)
    {
      return s;
    }
    StringBuilder sb = new StringBuilder();
    // Pads only, never truncates: pad(2024, 2, true) stays "2024".
    for (int i = s.length(); i < width; i++)
    {
      sb.append('0');
    }
    return sb.append(s).toString();
  }

  private static String padRight(String s, int width)
  {
    StringBuilder sb = new StringBuilder(s);
    while (sb.length() < width)
    {
      sb.append(' ');
    }
    return sb.toString();
  }

  private static int longest(String[] names)
  {
    int n = 0;
    for (String s : names)
    {
      // Null entries count as length zero.
      n = Math.max(n, s != null ? s.length() : 0);
    }
    return n;
  }

  /**
   * Reads the date-time as the type this format stands for.
   */
  public Object parse(String text) throws ParseException
  {
    ParsePosition pos = new ParsePosition(0);
    Object o = parseObject(text, pos);
    if (o == null)
    {
      throw new ParseException(text, pos.getErrorIndex());
    }
    return o;
  }

  public Object parse(String text, ParsePosition pos)
  {
    return parseObject(text, pos);
  }

  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
  {
    // The field position is left unchanged.
    return toAppendTo.append(formatObject(obj));
  }

  /**
   * @return the text of a date-time value of any of the kinds the database hands out
   */
  protected abstract String formatObject(Object obj);

  protected static OffsetDateTime toOffsetDateTime(ZonedDateTime z)
  {
    return z.toOffsetDateTime();
  }
}
