package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DateTimeTest {
	@Test
	public void dayArithmeticCrossesMonthsYearsAndLeapDays() throws Exception {
		DateTime d = new DateTime(0, 30, 23, 28, 2, 2024);
		assertEquals("29/02/2024 23h30", d.plusDays(1).toDisplayString());
		assertEquals("02/03/2024 23h30", d.plusDays(3).toDisplayString());
		assertEquals("01/03/2024 00h10", d.plusHours(24).plusMinutes(40).toDisplayString());
		assertEquals("29/02/2024 23h30", new DateTime(0, 30, 23, 1, 3, 2024).minusDays(1).toDisplayString());
		assertEquals("01/01/2025 23h30", new DateTime(0, 30, 23, 31, 12, 2024).plusDays(1).toDisplayString());
		assertEquals("29/02/2024 23h30", new DateTime(0, 30, 23, 31, 1, 2024).plusMonths(1).toDisplayString());
		assertEquals("30/04/2024 23h30", new DateTime(0, 30, 23, 31, 5, 2024).minusMonths(1).toDisplayString());
		assertEquals("28/02/2025 23h30", new DateTime(0, 30, 23, 29, 2, 2024).plusYears(1).toDisplayString());
		assertEquals(2, new DateTime(0, 0, 0, 28, 2, 2024).dayOfWeek()); // a Wednesday, Monday = 0
		assertEquals(5, new DateTime(0, 0, 0, 1, 1, 2000).dayOfWeek()); // a Saturday
		assertEquals(1, new DateTime(0, 0, 0, 31, 12, 2002).dayOfWeek()); // a Tuesday
		assertEquals(366, new DateTime(0, 0, 0, 1, 1, 2024).daysBetween(new DateTime(0, 0, 0, 1, 1, 2025)));
	}
}
