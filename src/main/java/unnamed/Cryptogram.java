/*
 * Turns a 6- or 8-digit decimal string into a code and a suffix by XOR-ing the parsed number with
 * a fixed seed and splitting the result into bit fields.
 */
package unnamed;

public final class Cryptogram
{
	private int code = 0;
	private int suffix = 0;
	private static int seed = 1397773381;

	public Cryptogram (final String hexval) throws CodeException
	{
		int full;
		try
		{
			full = seed ^ (int) CodeUtils.parseRadix (hexval, 10);
		}
		catch (final Exception ee)
		{
			throw new CodeException (ee.getMessage ());
		}
		if (hexval.length () == 6)
		{
			suffix = 0;
			code = full & 0x0FFFFF;
		}
		else if (hexval.length () == 8)
		{
			// With 8 digits the low 6 bits give a suffix of 1 to 64 and the next 20 bits give the
			// code; with 6 digits the suffix stays 0.
			suffix = (full & 0x3F) + 1;
			code = (full >> 6) & 0x0FFFFF;
		}
		else
			throw new CodeException ("Cryptogramme incorrect (doit comporter 6 ou 8 digits décimaux)");
	}

	public final int getCode ()
	{
		return code;
	}

	public final int getSuffix ()
	{
		return suffix;
	}
}
