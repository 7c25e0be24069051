/*
 * Base class that keeps the AlertSource passed to its constructor in a public field.
 */
package unnamed;

public abstract class ContextHolder
{
	public AlertSource context = null;

	public ContextHolder (AlertSource oData)
	{
		context = oData;
	}
}
