package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Paramètre de licence enregistré en base.
 *
 */
public abstract class LicenceParameter {
    /**
     * Must be set before any stored value is read or written, since both directions go through it.
     */
    protected Cipher valueCodec;

    /*
     * Données de l'objet.
     */
    protected String parameterName = "licence";
    protected int defaultValue = -1;

    private int readStoredValue() throws SQLException
    {
		String sql;
		PreparedStatement statement;
		ResultSet resultset;
	    
		/*
		 * Chargement de la dernière valeur connue.
		 */
		sql = "SELECT VALUE_I FROM PARAMETRES WHERE LIBELLE = ?";
	    statement = DatabaseManager.getConnection().prepareStatement(sql);
	    statement.setString(1,parameterName);

		resultset = statement.executeQuery();
		// A missing row is created with defaultValue, so the first read both writes and returns
		// it.
		if(!resultset.next()) {
			this.storeParameter(defaultValue);
			return defaultValue;
		} else {
			int value = valueCodec.decrypt(resultset.getInt(1));
		
			/*
			 * Si la dernière valeur est trop grande,
			 * on retourne une valeur fausse.
			 */
			if(value > 1000)
				value = -1;
		
			return value;
		}
	}
		
	/**
	 * Enregistrement de la valeur spécifiée.
	 */
	private void storeParameter(int value) throws SQLException
	{
		String sql;
		PreparedStatement statement;
	    
		/*
		 * On commence par supprimer tout enregistrement existant.
		 */
		sql = "DELETE FROM PARAMETRES WHERE LIBELLE = ?";
	    statement = DatabaseManager.getConnection().prepareStatement(sql);
	    statement.setString(1,this.parameterName);
    	statement.executeUpdate();
    	
		/*
		 * Puis on insère la nouvelle valeur encodée.
		 */
		sql = "INSERT INTO PARAMETRES (LIBELLE,VALUE_I) VALUES (?,?)";
	    statement = DatabaseManager.getConnection().prepareStatement(sql);
	    statement.setString(1,this.parameterName);
	    statement.setInt(2,valueCodec.encrypt(value));
    	statement.executeUpdate();
	}

	/**
	 * Retourne la limite associée.
	 */
	public abstract int getLimit() throws SQLException;

	/**
	 * Retourne true si la limite est dépassée.
	 */
	public final boolean isOverLimit() throws SQLException
	{
		// Both checks read the database again: the stored value is the licensed maximum and
		// getLimit() the current count. A count equal to the limit is neither over nor under.
		if(this.getLimit() > this.readStoredValue())
			return true;
		else
			return false;
	}

	/**
	 * Retourne true si la limite n'est pas atteinte.
	 */
	public final boolean isUnderLimit() throws SQLException
	{
		if(this.getLimit() < this.readStoredValue())
			return true;
		else
			return false;
	}
}
