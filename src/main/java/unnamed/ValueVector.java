package unnamed;

import java.util.Vector;

/**
 * <code>ValueVector</code> subclasses the standard <code>Vector</code>
 * and redefines method <code>contains()</code> to use the
 * <code>equals()</code> method of the elements to be compared.
 * 
 * @see java.util.Vector
 */

final class ValueVector extends Vector
{
    /**
	 * Returns <code>true</code> if and only if this <code>ValueVector</code>
	 * contains at least one element <code>e</code> such that
	 * <code>((CodeType) o).equals( (CodeType) e )</code>.
	 * 
	 * @param  o - object to be compared for containment
	 * @return <code>true</code> if <code>ValueVector</code> contains
	 *         specified element
	 * @see java.util.Vector#contains
	 */
	
	@Override
	public final boolean contains( Object o ) {
		// Scans the whole backing array, spare capacity included; null slots are skipped and a
		// null argument gives false. A non-CodeType argument throws ClassCastException.
		for ( int i = 0; i < elementData.length; ++i )
			if ( o != null && elementData[i] != null )
				if ( ( (CodeType) o ).equals( elementData[i] ) )
					return true;
		return false;
	}
}
