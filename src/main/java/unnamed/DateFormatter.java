package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The DateFormatter allows user to specify the format for the date
 */

public final class DateFormatter {

   /** Constructor. Prevent instances of this class.	 */
   private DateFormatter() {
   }


   /**
    * Formats the {@code Calendar} according to the {@code pattern} parameter.
    * Parses the {@code pattern} parameter looking for symbols prefixed with
    * '%'. These symbols will be replaced with the following interpretation:
    * <dl>
    *   <dt>%A</dt><dd>The full weekday name.</dd>
    *   <dt>%a</dt><dd>The short weekday name.</dd>
    *   <dt>%b</dt><dd>The short month name.</dd>
    *   <dt>%B</dt><dd>The full month name.</dd>
    *   <dt>%C</dt><dd>The first two digits of the year.</dd>
    *   <dt>%d</dt><dd>The day of the month.</dd>
    *   <dt>%e</dt><dd>The day of the month padded with a space.</dd>
    *   <dt>%H</dt><dd>The hour on a 24-hour clock.</dd>
    *   <dt>%h</dt><dd>The short month name.</dd>
    *   <dt>%I</dt><dd>The hour on a 12-hour clock.</dd>
    *   <dt>%j</dt><dd>Accepted, produces no output.</dd>
    *   <dt>%m</dt><dd>The month number.</dd>
    *   <dt>%M</dt><dd>The minute.</dd>
    *   <dt>%n</dt><dd>A line-feed.</dd>
    *   <dt>%P</dt><dd>The localized "AM" or "PM"</dd>
    *   <dt>%p</dt><dd>The localized "am" or "pm"</dd>
    *   <dt>%r</dt><dd>A carriage-return</dd>
    *   <dt>%S</dt><dd>The second.</dd>
    *   <dt>%t</dt><dd>A horizontal tab.</dd>
    *   <dt>%u</dt><dd>The day of week, Sun=7.</dd>
    *   <dt>%w</dt><dd>The day of week, Sun=0</dd>
    *   <dt>%W</dt><dd>Accepted, produces no output.</dd>
    *   <dt>%Y</dt><dd>The four-digit year.</dd>
    *   <dt>%y</dt><dd>The last two digits of the year.</dd>
    *   <dt>%Z</dt><dd>The timezone.</dd>
    *   <dt>%z</dt><dd>The GMT offset.</dd>
    * </dl>
    * Any other symbols following the '%' will generate an exception.
    *
    * @param pattern  the format pattern to use.
    * @param calendar the {@code Calendar} to take the date and time from.
    *
    * @param labels   {@link StringLabels} implementation which contains all of the month and day labels
    *                 suitable for date display in the active locale.
    *
    * @return a formatted {@code String} from the {@code calendar} parameter.
    *         Otherwise <tt>null</tt> if the {@code pattern} parameter is <tt>null</tt>
    *
    * @throws IllegalArgumentException if pattern is invalid, or if the {@code pattern} parameter ends
    *                                  with an unfinished % prefixed format type.
    */
   public static final String format(final String pattern, final Calendar calendar, final StringLabels labels)
   throws IllegalArgumentException {

      // Null and empty patterns return before any parsing, so they never throw.
      if (pattern == null) {
         return null;
      }

      if (pattern.length() == 0) {
         return "";
      }

      StringBuffer buffer = new StringBuffer();
      char[] source = pattern.toCharArray();
      int end = 0, start = 0;

      int patternTotal = pattern.length() -1;

      do {
         // A '%' in the last position has no conversion character after it. It is rejected before
         // end++ would index past the array.
         if ((end = pattern.indexOf('%', start)) == patternTotal) {
            throw new IllegalArgumentException("Invalid format, ends with %.");
         }
         // indexOf returns -1 once no '%' is left, which ends the loop.
         if (end >= start) {
            // Append any characters up to the next '%'.
            if (end > start) {
               buffer.append(source, start, end - start);
            }
            // Move to the character after the '%'.
            end++;
            // Example: "%d/%m" on 5 January gives "05/01". "%%" emits one '%', and because start
            // moves past it, it is not read as a new prefix.
            appendConversion(buffer, source[end], calendar, labels);
            // Step over the formatting specifier and keep processing.
            start = end + 1;
         } else {
            break;
         }
      } while (true);

      // Text after the last conversion is copied once the loop exits.
      if (start <= patternTotal) {
         // Append anything after the last conversion.
         buffer.append(source, start, patternTotal + 1 - start);
      }

      return buffer.toString();
   }


   /**
    * Converts the next character in the formatter String to the appropriate
    * Textual representation of information retrieved from the date.
    *
    * @param buffer    the buffer that the information will be appended to.
    * @param character the format character found in the formatter String.
    * @param calendar  the {@code Calendar} used as the source for the Date data.
    * @param labels    {@link StringLabels} implementation which contains all of the month and day labels
    *                  suitable for date display in the active locale.
    *
    * @throws IllegalArgumentException if the format type is not supported
    */
   private static final void appendConversion(final StringBuffer buffer, final char character, final Calendar calendar, final StringLabels labels)
   throws IllegalArgumentException {

      switch (character) {
         case 'A':
         case 'a':
            {
               String name;
               // DAY_OF_WEEK runs from 1 (Sunday) to 7 and is passed to labels unchanged.
               int day = calendar.get(Calendar.DAY_OF_WEEK);   
               if (character == 'a') {
                  name = labels.getShortDayLabel(day);
                  buffer.append(name);
               } else {
                  name = labels.getDayLabel(day);
                  buffer.append(name);
               }
               break;
            }

         case 'b': // Short month.
         case 'B': // Long month.
         case 'h': // Short month.
            {
               String name;
               // MONTH is zero-based here, unlike %m.
               int month = calendar.get(Calendar.MONTH);  
               if (character == 'B') {
                  name = labels.getMonthLabel(month);
                  buffer.append(name);
               } else {
                  name = labels.getShortMonthLabel(month);
                  buffer.append(name);
               }
               break;
            }

         case 'C':
            {
               // Padded to two digits: year 2024 gives "20", year 950 gives "09".
               int century = calendar.get(Calendar.YEAR) / 100;
               if (century < 10) {
                  buffer.append('0');
               }
               buffer.append(century);
               break;
            }

         case 'Y':
         case 'y':
            {
               // Get the year (format yyyy).
               int year = calendar.get(Calendar.YEAR);

               // Two digits only for 'y'.
               if (character == 'y') {
                  // Example for %y: 2005 becomes 5, printed "05".
                  year %= 100;
               } else if (year < 1000) {
                  // %Y pads to four digits: 987 gives "0987", 45 gives "0045", and 5 gets a third
                  // zero below, giving "0005".
                  buffer.append('0');
                  if (year < 100) {
                     buffer.append('0');
                  }
               }

               if (year < 10) {
                  buffer.append('0');
               }
               buffer.append(year);
               break;
            }

         case 'd':
         case 'e':
            {
               int day = calendar.get(Calendar.DAY_OF_MONTH);
               if (day < 10) {
                  if (character == 'e') {
                     buffer.append(' ');
                  } else {
                     buffer.append('0');
                  }
               }
               buffer.append(day);
               break;
            }

         case 'H':
         case 'I':
            {
               int hour = calendar.get(Calendar.HOUR_OF_DAY);
               if (character == 'I') {
                  // Midnight prints as 12 and 13 to 23 map to 1 to 11. Noon stays 12. Example: 15
                  // gives "03".
                  if (hour == 0) {
                     hour = 12;
                  } else if (hour > 12) {
                     hour = hour % 12;
                  }
               }
               if (hour < 10) {
                  buffer.append('0');
               }
               buffer.append(hour);
               break;
            }

         case 'j': // Day of year is not supported.
            break;

         case 'm':  {
               int month = calendar.get(Calendar.MONTH) + 1;	// Calendar.MONTH starts with 0.
               if (month < 10) {
                  buffer.append('0');
               }
               buffer.append(month);
               break;
            }

         case 'M':  {
               int minute = calendar.get(Calendar.MINUTE);
               if (minute < 10) {
                  buffer.append('0');
               }
               buffer.append(minute);
               break;
            }

         case 'P': // Localized am / pm.
         case 'p': // Localized am / pm.
            {
               // Hours 0 to 11 count as morning. The boolean picks the label for P and p.
               boolean morning = ((calendar.get(Calendar.HOUR_OF_DAY)) < 12);
               String name;
               if (character == 'P') {
                  name = labels.getAmPmLabel(morning);
                  buffer.append(name);
               } else {
                  name = labels.getShortAmPmLabel(morning);
                  buffer.append(name);
               }
               break;
            }

         case 'r':	{
               buffer.append('\r');
               break;
            }
         case 'n':  {
               buffer.append('\n');
               break;
            }
         case 't':	{
               buffer.append('\t');
               break;
            }
         case '%':  {
               buffer.append('%');
               break;
            }

         case 'S':  {
               int second  = calendar.get(Calendar.SECOND);
               if (second < 10) {
                  buffer.append('0');
               }
               buffer.append(second);
               break;
            }

         case 'Z':   {
               TimeZone timezone = calendar.getTimeZone();
               buffer.append(timezone.getID());
               break;
            }

         case 'W':  {
               // Week of year is not supported.
               break;
            }

         case 'w':
         case 'u':{
               int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
               if (character == 'u' && weekDay == Calendar.SUNDAY) {
                  // For %u Sunday becomes 8, then the decrement gives 7. Monday gives 1 for both
                  // %u and %w, and Sunday gives 0 for %w.
                  weekDay = 8;
               }
               weekDay--;
               buffer.append(weekDay);
               break;
            }

         case 'z':
            {
               TimeZone timeZone = calendar.getTimeZone();
               // Era 1 is AD; the last argument is the time of day in milliseconds. The result is a
               // millisecond offset from GMT.
               int diff = timeZone.getOffset(1, calendar.get(Calendar.YEAR),
                       calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK),
                       ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 + calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND));
               char sign = '+';

               if (diff < 0) {
                  sign = '-';
                  diff *= -1;
               }

               // Convert the milliseconds offset to hours + minutes.
               int hours = diff / (60 * 60 * 1000);
               // Example: -19800000 ms gives sign '-', 5 hours and 30 minutes, printed "-0530".
               int minutes = (diff % (60 * 60 * 1000)) / (60 * 1000);
               buffer.append(sign);
               if (hours < 10) {
                  buffer.append('0');
               }
               buffer.append(hours);
               if (minutes < 10) {
                  buffer.append('0');
               }
               buffer.append(minutes);
               break;
            }

         default: {
               // Any other character after '%' is rejected, including letters the documentation
               // does not list.
               throw new IllegalArgumentException("Invalid parameter in format string.");
            }
      }
   }
}
