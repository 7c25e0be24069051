package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/****************************************************
 * Limite sur le nombre de gestionnaires de portiers*
 ***************************************************/
public final class GestionnaireCountLimit extends LicenceParameter
{
	/**
	 * Constructeur par défaut
	 */
	public GestionnaireCountLimit()
	{
		//Initialisation des informations
		parameterName = "gestionnaireLimit";
		valueCodec = new Cipher("EF4FBC0C0F3C6C95FAECCDC49BBB22CB", 1601191182);
		defaultValue = AppConfig.valueLimit;
	}
	
	/**
	 * Donne le nombre de gestionnaires courant
	 * @return nombre de gestionnaires distincts gérant des portiers
	 * @throws SQLException si problème avec la base de données
	 */
	@Override
	public final int getLimit() throws SQLException
	{
		//Récupére le nombre de gestionnaires distincts
		ResultSet resultSet = DatabaseManager.getConnection().prepareStatement("SELECT COUNT(*) FROM (SELECT DISTINCT NO_GEST FROM GERE_BOITIER)").executeQuery();
		// COUNT(*) always returns exactly one row, so next() is not checked. Thanks to DISTINCT, a
		// manager linked to several boxes counts once.
		resultSet.next();
		//Renvoi du nombre de gestionnaires
		return resultSet.getInt(1);
	}
}
