package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The generator's codes: the same inputs give the same code, another door key or iv another one;
 * each form of code has its length and is read back whole by the door.
 */
public class CodeGeneratorTest {
	private static final String KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

	private static CodeGenerator generator(String key, int iv) {
		CodeGenerator g = new CodeGenerator();
		g.init(key, iv, null);
		return g;
	}

	@Test
	public void sameInputsSameCodeAnotherKeyOrIvAnotherCode() throws Exception {
		String code = generator(KEY, 1001).generate("20250301T080000", 3, 38, false, 1, 14);
		assertEquals(code, generator(KEY, 1001).generate("20250301T080000", 3, 38, false, 1, 14));
		assertNotEquals(code, generator("00112233445566778899AABBCCDDEEFF", 1001).generate("20250301T080000", 3, 38, false, 1, 14));
		assertNotEquals(code, generator(KEY, 1002).generate("20250301T080000", 3, 38, false, 1, 14));
		assertNotEquals("another hour", code, generator(KEY, 1001).generate("20250301T090000", 3, 38, false, 1, 14));
	}

	@Test
	public void everyFormIsReadBackByTheDoor() throws Exception {
		DateTime start = new DateTime(0, 0, 8, 1, 3, 2025), end = new DateTime(0, 59, 17, 30, 4, 2025);
		int base = 14;
		Access door = new GateBox();
		door.key = KEY;
		door.iv = 1001;
		door.baseNum = base;
		CodeGenerator g = generator(KEY, 1001);

		String code = g.generate("20250101T000000", 63, 5, true, 7, base);
		assertEquals(CodeUtils.codeLength(30, base), code.length());
		String bits = Codes.open(door, code);
		assertEquals("00" + "111" + "1" + "000101" + "111111", bits.substring(0, 18));
		assertEquals(DateTime.epoch().daysBetween(new DateTime(0, 0, 0, 1, 1, 2025)) * 2 % 4096, Codes.at(bits, 18, 12));

		bits = Codes.open(door, g.generatePeriodic("20250101T000000", 18, 16, 6, 1, false, 2, base));
		assertEquals("01" + "010" + "0" + "1" + "110" + "10010" + "10000", bits.substring(0, 20));
		assertEquals(22, Codes.at(bits, 20, 10));

		CodeGenerator daily = new CodeGenerator(KEY, 1001);
		daily.index = 63;
		daily.duration = 16;
		daily.quarter = 1;
		daily.dayKind = 3;
		daily.outputs = 4;
		daily.start = start;
		assertEquals("10" + "100" + "111111" + "11" + "01" + "01000" + "10000" + "10110", Codes.open(door, daily.generate(base)));

		assertEquals("11" + "001" + "1111" + "0" + "1" + "1111111" + "000000000001",
				Codes.open(door, g.generateActivity(15, false, true, 127, 4097, 1, base)));

		code = g.generateDateToDate(start, end, true, 8, base);
		assertEquals(CodeUtils.codeLength(26, base), code.length());
		bits = Codes.open(door, code);
		assertEquals("00" + "1000" + "1", bits.substring(0, 7));
		assertEquals(60, Codes.at(bits, 7, 9));
		assertEquals(DateTime.epoch().daysBetween(start) % 1024, Codes.at(bits, 16, 10));

		bits = Codes.open(door, g.generate(start.toIsoString(), -9, false, 3, base));
		assertEquals("01" + "011" + "0" + "00000", bits.substring(0, 11));
		assertEquals(DateTime.epoch().minutesBetween(start) % 32768, Codes.at(bits, 11, 15));

		bits = Codes.open(door, g.generate(start.toIsoString(), base));
		assertEquals("10", bits.substring(0, 2));
		assertEquals(DateTime.epoch().daysBetween(start), Codes.at(bits, 2, 24));
	}
}
