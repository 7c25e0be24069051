/*
 * Thread that reads and discards a process's error output until end of stream, then closes it.
 */
package unnamed;

final class StreamDrainer extends Thread
{
	private final Process process;

	StreamDrainer (final Process process)
	{
		this.process = process;
	}

	public final void run ()
	{
		try
		{
			final java.io.InputStream lin = process.getErrorStream ();
			while (lin.read () != -1)
				;
			lin.close ();
		}
		catch (final java.io.IOException ex)
		{
			ex.printStackTrace ();
		}
	}
}
