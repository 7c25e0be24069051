/*
 * Holds a mutable calendar date and time of day in six public int fields and does Gregorian
 * arithmetic on them, with no time zone. Constructors and setters range-check each field and throw
 * DateException, while the plus and minus methods work on copies and write fields directly. Day
 * arithmetic walks month by month, and hours, minutes and seconds carry or borrow into the next
 * larger unit by calling the neighbouring method, so plusSeconds can end up in plusMonths.
 * Differences are built the same way, seconds from minutes from hours, with whole years and
 * dayNumber supplying the day count.
 */
package unnamed;

import java.util.Calendar;

public final class DateTime {
    /**
     * The fields are public and the arithmetic methods assign them directly, so only the
     * constructors and setters enforce the ranges below; month and day count from 1.
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public static final DateTime epoch() {
        try {
            // Arguments run from second to year, so this is 1 January 2003 at 00:00:00; these
            // values pass every setter check, so the null branch is not taken.
            return new DateTime(0, 0, 0, 1, 1, 2003);
        } catch (Exception e) {
            return null;
        }
    }

    public DateTime() {
        // Reads the current local time from the default Calendar; Calendar.MONTH counts from 0,
        // hence the +1 below, and HOUR_OF_DAY gives 0 to 23.
        Calendar calendar = Calendar.getInstance();
        this.second = calendar.get(Calendar.SECOND);
        this.minute = calendar.get(Calendar.MINUTE);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = 1 + calendar.get(Calendar.MONTH);
        this.year = calendar.get(Calendar.YEAR);
    }

    /**
     * Each argument goes through its setter in second-to-year order, so the first out-of-range
     * field throws; the day is checked against 1 to 31 alone, not against the month.
     */
    public DateTime(int second, int minute, int hour, int day, int month, int year) throws DateException {
        setSecond(second);
        setMinute(minute);
        setHour(hour);
        setDay(day);
        setMonth(month);
        setYear(year);
    }

    /**
     * Copies the fields without validation; the arithmetic methods build their results from such
     * copies.
     */
    public DateTime(DateTime other) {
        this.year = other.year;
        this.month = other.month;
        this.day = other.day;
        this.hour = other.hour;
        this.minute = other.minute;
        this.second = other.second;
    }

    /**
     * Sets midnight on the 1st of the given month.
     */
    public DateTime(int month, int year) throws DateException {
        setSecond(0);
        setMinute(0);
        setHour(0);
        setDay(1);
        setMonth(month);
        setYear(year);
    }

    public final void setSecond(int second) throws DateException {
        if (second < 0 || second >= 60) {
            throw new DateException("Secondes incorrectes");
        }
        this.second = second;
    }

    public final void setMinute(int minute) throws DateException {
        if (minute < 0 || minute >= 60) {
            throw new DateException("Minutes incorrectes");
        }
        this.minute = minute;
    }

    public final void setHour(int hour) throws DateException {
        if (hour < 0 || hour >= 24) {
            throw new DateException("Heures incorrectes");
        }
        this.hour = hour;
    }

    public final void setMonth(int month) throws DateException {
        if (month <= 0 || month > 12) {
            throw new DateException("Mois incorrect");
        }
        this.month = month;
    }

    public final void setDay(int day) throws DateException {
        if (day <= 0 || day > 31) {
            throw new DateException("Jour incorrect");
        }
        this.day = day;
    }

    public final void setYear(int year) throws DateException {
        // Only years after 1582 are accepted.
        if (year <= 1582) {
            throw new DateException("Année non prise en charge (<1582)");
        }
        this.year = year;
    }

    public final int getYear() {
        return this.year;
    }

    public final int dayOfWeek() {
        // Entries not assigned below stay 0, so February, March and November add nothing.
        final byte[] monthOffsets = new byte[12];
        monthOffsets[0] = 4;
        monthOffsets[3] = 3;
        monthOffsets[4] = 5;
        monthOffsets[5] = 1;
        monthOffsets[6] = 3;
        monthOffsets[7] = 6;
        monthOffsets[8] = 2;
        monthOffsets[9] = 4;
        monthOffsets[11] = 2;
        // Starts from a counter of 5 in 2003 and steps year by year to the target: going forward
        // adds 2 for each leap year reached and 1 otherwise, going back subtracts 2 for each leap
        // year left and 1 otherwise.
        int i = 2003;
        int j = 5;
        while (i < this.year) {
            j += isLeapYear(++i) ? 2 : 1;
        }
        while (i > this.year) {
            j -= isLeapYear(i--) ? 2 : 1;
        }
        // Adds the day and the month's table entry; the year steps count a leap year's extra day
        // in that year itself, so January and February of a leap year take one back.
        j += this.day + monthOffsets[this.month - 1];
        if ((this.month == 1 || this.month == 2) && isLeapYear(this.year)) {
            j--;
        }
        // floorMod keeps the result in 0 to 6 even when j is negative, as it becomes for years
        // well before 2003; for 1 January 2003, j = 5 + 1 + 4 = 10 and the result is floorMod(9,
        // 7) = 2.
        return Math.floorMod(j - 1, 7);
    }

    public final String toIsoString() {
        // Produces the compact form with no separators, e.g. 20030101T000000; fields below 10 get
        // a leading zero, the year is not padded.
        return this.year +
                (this.month < 10 ? new StringBuilder("0").append(this.month).toString() : new StringBuilder(String.valueOf(this.month)).toString()) +
                (this.day < 10 ? new StringBuilder("0").append(this.day).toString() : new StringBuilder(String.valueOf(this.day)).toString()) +
                'T' +
                (this.hour < 10 ? new StringBuilder("0").append(this.hour).toString() : new StringBuilder(String.valueOf(this.hour)).toString()) +
                (this.minute < 10 ? new StringBuilder("0").append(this.minute).toString() : new StringBuilder(String.valueOf(this.minute)).toString()) +
                (this.second < 10 ? new StringBuilder("0").append(this.second).toString() : new StringBuilder(String.valueOf(this.second)).toString());
    }

    public final boolean isBefore(DateTime other) {
        // Compares field by field from year down to second; equal date-times are neither before
        // nor after each other.
        if (this.year > other.year) {
            return false;
        }
        if (this.year < other.year) {
            return true;
        }
        if (this.month > other.month) {
            return false;
        }
        if (this.month < other.month) {
            return true;
        }
        if (this.day > other.day) {
            return false;
        }
        if (this.day < other.day) {
            return true;
        }
        if (this.hour > other.hour) {
            return false;
        }
        if (this.hour < other.hour) {
            return true;
        }
        if (this.minute > other.minute) {
            return false;
        }
        if (this.minute < other.minute) {
            return true;
        }
        if (this.second > other.second) {
            return false;
        }
        if (this.second < other.second) {
            return true;
        }
        return false;
    }

    public final boolean isAfter(DateTime other) {
        // Mirror of isBefore with the comparisons reversed; equality also gives false.
        if (this.year < other.year) {
            return false;
        }
        if (this.year > other.year) {
            return true;
        }
        if (this.month < other.month) {
            return false;
        }
        if (this.month > other.month) {
            return true;
        }
        if (this.day < other.day) {
            return false;
        }
        if (this.day > other.day) {
            return true;
        }
        if (this.hour < other.hour) {
            return false;
        }
        if (this.hour > other.hour) {
            return true;
        }
        if (this.minute < other.minute) {
            return false;
        }
        if (this.minute > other.minute) {
            return true;
        }
        if (this.second < other.second) {
            return false;
        }
        if (this.second > other.second) {
            return true;
        }
        return false;
    }

    public final boolean sameAs(DateTime o) {
        // instanceof is false for null, so a null argument gives false rather than an exception.
        if (!(o instanceof DateTime)) {
            return false;
        }
        if (this.year == o.year && this.month == o.month && this.day == o.day && this.hour == o.hour && this.minute == o.minute && this.second == o.second) {
            return true;
        }
        return false;
    }

    public final int daysBetween(DateTime other) {
        // The empty loop below runs at most once: when this is after other it sets to = this and
        // from = other, after which from.isAfter(to) is false, so the result does not depend on
        // argument order.
        DateTime from = this;
        DateTime to = other;
        // swap so that from is not after to
        for (; from.isAfter(to); to = from, from = other) {
        }
        // Adds 365 or 366 for each whole year from from.year up to to.year, then the difference of
        // day-of-year ranks, which is negative when to falls earlier in its year; 1 March 2003 to
        // 1 February 2004 gives 365 + (32 - 60) = 337.
        int days = 0;
        for (int y = from.year; y < to.year; y++) {
            days += isLeapYear(y) ? 366 : 365;
        }
        return days + (dayNumber(to) - dayNumber(from));
    }

    public final int hoursBetween(DateTime other) {
        DateTime from = this;
        DateTime to = other;
        for (; from.isAfter(to); to = from, from = other) {
        }
        // 8784 and 8760 are 366 and 365 days of 24 hours; minutes and seconds are ignored here,
        // and the day and hour differences may be negative while the total is not.
        int hours = 0;
        for (int y = from.year; y < to.year; y++) {
            hours += isLeapYear(y) ? 8784 : 8760;
        }
        return (hours + ((dayNumber(to) - dayNumber(from)) * 24)) + (to.hour - from.hour);
    }

    public final int minutesBetween(DateTime other) {
        DateTime from = this;
        DateTime to = other;
        for (; from.isAfter(to); to = from, from = other) {
        }
        // Builds on the hour count: 10:50 to 11:10 on the same day gives 1 * 60 + 10 - 50 = 20.
        return (from.hoursBetween(to) * 60) + to.minute - from.minute;
    }

    public final int secondsBetween(DateTime other) {
        DateTime from = this;
        DateTime to = other;
        for (; from.isAfter(to); to = from, from = other) {
        }
        // Same pattern one level down; the result is an int, and spans of more than about 68 years
        // exceed its range.
        return (from.minutesBetween(to) * 60) + to.second - from.second;
    }

    public final int signedSecondsBetween(DateTime other) {
        // Negative when this is before other, so the sign follows this minus other; equal values
        // give 0.
        return ((isBefore(other) ? -1 : 1) * secondsBetween(other));
    }

    public final DateTime plusYears(int n) {
        // Negative counts are handed to the opposite method with the sign flipped; the other plus
        // and minus methods except the day ones do the same.
        if (n < 0) {
            return minusYears(-n);
        }
        DateTime r = new DateTime(this);
        r.year += n;
        // A 29 February that lands in a common year becomes the 28th.
        if (r.month == 2 && r.day == 29 && !isLeapYear(r.year)) r.day = 28;
        return r;
    }

    public final DateTime minusYears(int n) {
        if (n < 0) {
            return plusYears(-n);
        }
        DateTime r = new DateTime(this);
        r.year -= n;
        if (r.month == 2 && r.day == 29 && !isLeapYear(r.year)) r.day = 28;
        return r;
    }

    public final DateTime plusMonths(int n) {
        if (n < 0) {
            return minusMonths(-n);
        }
        DateTime r = new DateTime(this);
        // Carries whole years out of the month sum before wrapping it into 1 to 12: 31 October
        // plus 5 gives month 15, one year carried, month 3.
        r.month += n;
        r = r.plusYears((r.month - 1) / 12);
        r.month = ((r.month - 1) % 12) + 1;
        // Clamps the day to the target month's length using the year after the carry, so 31
        // January 2004 plus 1 month becomes 29 February 2004.
        r.day = Math.min(r.day, new int[]{31,isLeapYear(r.year) ? 29 : 28,31,30,31,30,31,31,30,31,30,31}[r.month - 1]);
        return r;
    }

    public final DateTime minusMonths(int n) {
        if (n < 0) {
            return plusMonths(-n);
        }
        DateTime r = new DateTime(this);
        r.month -= n;
        // Borrows one year per 12 months below 1: March minus 5 gives -2, then 10, October of the
        // year before.
        while (r.month <= 0) {
            r = r.minusYears(1);
            r.month += 12;
        }
        r.day = Math.min(r.day, new int[]{31,isLeapYear(r.year) ? 29 : 28,31,30,31,30,31,31,30,31,30,31}[r.month - 1]);
        return r;
    }

    public final DateTime plusDays(int n) {
        int[] mdays;
        DateTime current = this;
        // Each pass either fits the remaining n into the current month or spends the rest of the
        // month and moves to day 0 of the next, so the next pass adds n from there; 30 January
        // 2003 plus 5 leaves 4 after January and returns 4 February.
        while (n >= 0) {
            // The month lengths are rebuilt each pass because the year changes when the walk
            // passes December.
            mdays = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
            if (isLeapYear(current.year)) {
                mdays[1] = 29;
            }
            DateTime tmp = new DateTime(current);
            if (tmp.day + n <= mdays[current.month - 1]) {
                tmp.day += n;
                return tmp;
            }
            n -= mdays[current.month - 1] - tmp.day;
            tmp = tmp.plusMonths(1);
            tmp.day = 0;
            current = tmp;
        }
        // Reached only when n starts negative, since each pass leaves n positive.
        return current.minusDays(-n);
    }

    public final DateTime minusDays(int n) {
        int[] mdays;
        DateTime current = this;
        while (n >= 0) {
            mdays = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
            if (isLeapYear(current.year)) {
                mdays[1] = 29;
            }
            DateTime tmp = new DateTime(current);
            // A count below the current day stays in this month; otherwise the whole day is spent
            // and the walk moves to the last day of the previous month, so 3 March 2004 minus 5
            // leaves 2, lands on 29 February and returns 27 February.
            if (n < tmp.day) {
                tmp.day -= n;
                return tmp;
            }
            n -= tmp.day;
            tmp = tmp.minusMonths(1);
            // The lengths are those of the year before the move, which matches because the only
            // month reached across a year boundary is December, always 31 days.
            tmp.day = mdays[tmp.month - 1];
            current = tmp;
        }
        // Reached only for a negative start value, which plusDays then adds.
        return current.plusDays(-n);
    }

    public final DateTime plusHours(int n) {
        if (n < 0) {
            return minusHours(-n);
        }
        DateTime r = new DateTime(this);
        r.hour += n;
        // Whole days carried out of the hour sum go to plusDays: 22 h plus 5 gives 27, one day and
        // hour 3.
        r = r.plusDays(r.hour / 24);
        r.hour %= 24;
        return r;
    }

    public final DateTime minusHours(int n) {
        if (n < 0) {
            return plusHours(-n);
        }
        DateTime r = new DateTime(this);
        r.hour -= n;
        int i = 0;
        // Borrows a day for each 24 hours below zero, then steps back that many days.
        while (r.hour < 0) {
            i++;
            r.hour += 24;
        }
        return r.minusDays(i);
    }

    public final DateTime plusMinutes(int n) {
        if (n < 0) {
            return minusMinutes(-n);
        }
        DateTime r = new DateTime(this);
        r.minute += n;
        // Whole hours carried out of the minute sum go to plusHours, and the remainder stays.
        r = r.plusHours(r.minute / 60);
        r.minute %= 60;
        return r;
    }

    public final DateTime minusMinutes(int n) {
        if (n < 0) {
            return plusMinutes(-n);
        }
        DateTime r = new DateTime(this);
        r.minute -= n;
        int i = 0;
        // Borrows an hour for each 60 minutes below zero, then steps back that many hours.
        while (r.minute < 0) {
            i++;
            r.minute += 60;
        }
        return r.minusHours(i);
    }

    public final DateTime plusSeconds(int n) {
        // A negative count is made positive and subtracted with borrowing into minutes, in the
        // manner of minusMinutes.
        while (n < 0) {
            n = -n;
            if (n < 0) {
                n = -n;
            } else {
                DateTime r = new DateTime(this);
                r.second -= n;
                int j = 0;
                while (r.second < 0) {
                    j++;
                    r.second += 60;
                }
                return r.minusMinutes(j);
            }
        }
        // Positive path: whole minutes are carried to plusMinutes and the remainder kept.
        DateTime r = new DateTime(this);
        r.second += n;
        r = r.plusMinutes(r.second / 60);
        r.second %= 60;
        return r;
    }

    @Override
    public final String toString() {
        return toDisplayString();
    }

    public final String toDisplayString() {
        // Each part is prefixed with zeros and cut to its last 2 or 4 characters, giving for
        // example 01/01/2003 00h00; a year with more than four digits keeps only its last four.
        String day2 = new StringBuilder("00").append(this.day).toString();
        day2 = day2.substring(day2.length() - 2);
        String mon = new StringBuilder("00").append(this.month).toString();
        mon = mon.substring(mon.length() - 2);
        String year4 = new StringBuilder("0000").append(this.year).toString();
        year4 = year4.substring(year4.length() - 4);
        String hour2 = new StringBuilder("00").append(this.hour).toString();
        hour2 = hour2.substring(hour2.length() - 2);
        String minute2 = new StringBuilder("00").append(this.minute).toString();
        minute2 = minute2.substring(minute2.length() - 2);
        String second2 = new StringBuilder("00").append(this.second).toString();
        second2 = second2.substring(second2.length() - 2);
        return day2 + '/' + mon + '/' + year4 + ' ' + hour2 + 'h' + minute2 + "";
    }
    public final int compareTo(DateTime other) {
        // Gives only -1, 0 or 1, decided by isBefore and isAfter.
        return this.isBefore(other) ? -1 : (this.isAfter(other) ? 1 : 0);
    }

    public static final boolean isLeapYear(int year) {
        // Gregorian rule: 2004 and 2000 are leap years, 1900 and 2003 are not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    // Rang du jour dans l'année, 1 pour le 1er janvier.
    public static final int dayNumber(DateTime date) {
        // Days before each month in a common year; one more is added from March on in leap years,
        // so 1 March 2004 ranks 59 + 1 + 1 = 61.
        final int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        return before[date.month - 1] + date.day + ((date.month > 2 && isLeapYear(date.year)) ? 1 : 0);
    }
}
