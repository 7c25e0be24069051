package unnamed;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Conversions entre les dates du logiciel et les dates SQL.
 */
public final class DateUtil {
	private DateUtil() {
	}

	public static Timestamp toTimestamp(DateTime date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date.year, date.month - 1, date.day, date.hour, date.minute, date.second);
		return new Timestamp(calendar.getTimeInMillis());
	}

	public static DateTime fromTimestamp(Timestamp stamp) {
		if (stamp == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(stamp);
		try {
			return new DateTime(calendar.get(Calendar.SECOND), calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
		} catch (DateException e) {
			AppLogger.instance.warning("Date invalide en base : " + stamp);
			return null;
		}
	}
}
