/*
 * Loads code types from the TYPECODE table by number and keeps each loaded one in a static cache
 * shared for the life of the process. loadAll reads every number and goes through findByNumber, so
 * rows already cached are not read again. compareTo orders code types by ascending number.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Objet de type code.
 *
 * 
 */
public final class TypeCode extends CodeType implements Comparable {
	/*
	 * Cache des types de code chargés.
	 */
	private static final Vector cache = new Vector();

	/**
	 * Recherche une instance d'après son numéro.
	 */
	public static TypeCode findByNumber(int number) throws SQLException,TypeCodeException {
		TypeCode filter = new TypeCode();
		filter.number = number;

		// The lookup relies on CodeType.equals matching a filter object that has only its number
		// set.
		int index = TypeCode.cache.indexOf(filter);

		if(index != -1)
			return (TypeCode)TypeCode.cache.elementAt(index);

		/*
		 * Mise en cache.
		 */
		TypeCode codeType = new TypeCode();

		/*
		 * Requète SQL.
		 */
		String sql = "SELECT * FROM TYPECODE WHERE NO_TYPECODE = ?";
	    PreparedStatement statement = DatabaseManager.getConnection().prepareStatement(sql);
	    try {
	    statement.setInt(1,number);
    
		ResultSet resultset = statement.executeQuery();
		
		// An unknown number throws before anything is cached, so a later call queries the database
		// again.
		if(!resultset.next())
			throw new TypeCodeException("TypeCode inexistant !");
		else {
			// The columns are read by position from SELECT *, so this depends on the table's
			// column order.
			codeType.number = resultset.getInt(1);
			codeType.label = resultset.getString(2);		
			codeType.yearsOffset = resultset.getInt(3);
			codeType.monthsOffset = resultset.getInt(4);
			codeType.daysOffset = resultset.getInt(5);
			codeType.hoursOffset = resultset.getInt(6);
			codeType.minutesOffset = resultset.getInt(7);
		}
		
		// Entries are only ever added to the cache, never refreshed or removed, so later database
		// changes to a cached type are not seen.
		TypeCode.cache.add(codeType);
		return codeType;
	    } finally {
	    	statement.close();
	    }
	}

	/**
	 * Recherche tous les objets. Attention à la mémoire !!!
	 */
	public final static CodeType[] loadAll() throws TypeCodeException
	{
		try {
			/*
			 * Requète SQL.
			 */
			String sql = "SELECT NO_TYPECODE FROM TYPECODE";
		    PreparedStatement statement = DatabaseManager.getConnection().prepareStatement(sql);
		    try {
		    
			ResultSet resultset = statement.executeQuery();
		
			Vector values = new Vector();
			
			while(resultset.next())
				values.add(TypeCode.findByNumber(resultset.getInt(1)));
			
			CodeType[] codeTypes = new CodeType[values.size()];

			Enumeration enumeration = values.elements();
			int i = 0;
			while(enumeration.hasMoreElements())
				codeTypes[i++] = (CodeType)enumeration.nextElement();

			return codeTypes;
		    } finally {
		    	statement.close();
		    }
		} catch(Exception e) {
			AppLogger.instance.severe("Impossible de récupérer la liste des types de codes !");
			// Any failure, including a missing type or an SQL error, is logged and rethrown as a
			// TypeCodeException carrying only the original message.
			throw new TypeCodeException(e.getMessage());
		}
	}
	
	/**
	 * Tri de la liste.
	 */
    @Override
    public final int compareTo(Object o) {
    	return this.number - ((CodeType)o).number;
    }
}
