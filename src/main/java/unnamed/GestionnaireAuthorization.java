package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/****************************************************
 * Classe donnant les droit d'un gestionnaire sur   *
 * les portiers et les type de codes associés       *
 ***************************************************/
public final class GestionnaireAuthorization extends User implements AuthorizationHolder
{
	/**
	 * Constucteur de copie
	 * @param user objet USER à copier
	 */
	public GestionnaireAuthorization(User user)
	{
		//Copie des infos de User
		id = user.id;
		// Fields are copied one by one. A field added to User stays at its default here unless it
		// is copied too.
		ownerId = user.ownerId;
		civility = user.civility;
		login = user.login;
		password = user.password;
		lastName = user.lastName;
		firstName = user.firstName;
		phone = user.phone;
		mobilePhone = user.mobilePhone;
		company = user.company;
		address = user.address;
		city = user.city;
		postalCode = user.postalCode;
		photo = user.photo;
		editable = user.editable;
		locked = user.locked;
		admin = user.admin;
		level = user.level;
		header = user.header;
		closing = user.closing;
		active = user.active;
	}
	
	/**
	 * Ajoute une autorisation de gestion pour un gabarit ou un groupe de gabarits
	 * @param elements objet à gérer
	 * @param typeCode type code géré
	 * @param authorized sous-gestion autorisée ?
	 * @throws GestionException si problème de gestion  
	 */
	public final void setAuthorization(Object elements, CodeType typeCode, boolean authorized) throws GestionException
	{
		//Génération de la requête
		PreparedStatement preparedStatement = null;
		try
		{
			// The element type picks the key column of GERE_BOITIER: NO_BOITIER for a GateBox,
			// NO_GRP_BOITIER for a Group. Only these two types are handled.
			String query = "";
			if (elements instanceof GateBox) query = "INSERT INTO GERE_BOITIER (NO_BOITIER, NO_GEST, TYPE_CODE, SOUSGESTIONAUTORISE) VALUES (?,?,?,?)";
			 else if (elements instanceof Group) query = "INSERT INTO GERE_BOITIER (NO_GRP_BOITIER, NO_GEST, TYPE_CODE, SOUSGESTIONAUTORISE) VALUES (?,?,?,?)";
			preparedStatement = DatabaseManager.getConnection().prepareStatement(query);
			// Parameters are bound in column order: element key, manager, type code,
			// sub-management flag. The index is not incremented after the last one.
			int parameter = 1;
			if (elements instanceof GateBox) preparedStatement.setInt(parameter++, ((GateBox) elements).boxNumber);
			 else if (elements instanceof Group) preparedStatement.setInt(parameter++, ((Group) elements).id);
			preparedStatement.setInt(parameter++, id);
			preparedStatement.setInt(parameter++, typeCode.number);
			preparedStatement.setBoolean(parameter, authorized);
			//Execution
			preparedStatement.executeUpdate();
		}
		catch(Exception ex) { AppLogger.instance.severe("Impossible de positionner les autorisations de gestion !"); throw new GestionException(ex.getMessage()); }
		finally { closeQuietly(preparedStatement); }
	}
	
	/**
	 * Retire une autorisation de gestion pour un gabarit ou un groupe de gabarit
	 * @param elements objet à ne plus gérer
	 * @param typeCode type code à supprimer des autorisations
	 * @throws GestionException en cas de problème pour accéder à la base de donnée
	 */
	public final void removeAuthorization(Object elements, CodeType typeCode) throws GestionException
	{
		//Génération de la requête
		PreparedStatement preparedStatement = null;
		try
		{
			// Only the row for this exact element, manager and type code is deleted. A group row
			// and the rows of its boxes are separate. Deleting nothing raises no error.
			String query = "";
			if (elements instanceof GateBox) query = "DELETE FROM GERE_BOITIER WHERE NO_BOITIER = ? AND NO_GEST = ? AND TYPE_CODE = ?";
			 else if (elements instanceof Group) query = "DELETE FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ? AND NO_GEST = ? AND TYPE_CODE = ?";
			preparedStatement = DatabaseManager.getConnection().prepareStatement(query);
			//Execution
			int parameter = 1;
			if (elements instanceof GateBox) preparedStatement.setInt(parameter++, ((GateBox) elements).boxNumber);
			 else if (elements instanceof Group) preparedStatement.setInt(parameter++, ((Group) elements).id);
			preparedStatement.setInt(parameter++, id);
			preparedStatement.setInt(parameter, typeCode.number);
			preparedStatement.executeUpdate();
		}
		catch(Exception ex) { throw new GestionException(ex.getMessage()); }
		finally { closeQuietly(preparedStatement); }
	}
	
	/**
	 * Vérifie si une autorisation de gestion existe
	 * @param elements objet à gérer
	 * @param typeCode type code géré
	 * @return autorisation de gestion existe ?
	 * @throws GestionException si problème de gestion  
	 */
	public final boolean hasAuthorization(Object elements, CodeType typeCode) throws GestionException
	{
		//Génération de la requête
		PreparedStatement preparedStatement = null;
		try
		{
			String query = "";
			if (elements instanceof GateBox) query = "SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_BOITIER = ? AND NO_GEST = ? AND TYPE_CODE = ?";
			 else if (elements instanceof Group) query = "SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ? AND NO_GEST = ? AND TYPE_CODE = ?";
			preparedStatement = DatabaseManager.getConnection().prepareStatement(query);
			//Execution
			int parameter = 1;
			if (elements instanceof GateBox) preparedStatement.setInt(parameter++, ((GateBox) elements).boxNumber);
			 else if (elements instanceof Group) preparedStatement.setInt(parameter++, ((Group) elements).id);
			preparedStatement.setInt(parameter++, id);
			preparedStatement.setInt(parameter, typeCode.number);
			ResultSet resultSet;
			//Execution et renvoi
			(resultSet = preparedStatement.executeQuery()).next();
			// Any count above zero, duplicates included, means the authorization exists.
			if (resultSet.getInt(1) != 0) return true;
			return false;
		}
		catch(Exception ex) { throw new GestionException(ex.getMessage()); }
		finally { closeQuietly(preparedStatement); }
	}
	
	/**
	 * Donne les type codes d'un gabarit ou d'un groupe géré
	 * @param elements objet à visualiser
	 * @return les types codes autorisés pour un dispositif géré
	 * @throws GestionException si problème de gestion  
	 */
	public final CodeType[] findTypeCodes(Object elements) throws GestionException
	{
		//Génération de la requête
		PreparedStatement preparedStatement = null;
		try
		{
			String query = "";
			// DISTINCT lists a type code recorded twice only once. The order is whatever the
			// database returns.
			if (elements instanceof GateBox) query = "SELECT DISTINCT TYPE_CODE FROM GERE_BOITIER WHERE NO_BOITIER = ? AND NO_GEST = ?";
			 else if (elements instanceof Group) query = "SELECT DISTINCT TYPE_CODE FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ? AND NO_GEST = ?";
			//Préparation
			preparedStatement = DatabaseManager.getConnection().prepareStatement(query);
			int parameter = 1;
			if (elements instanceof GateBox) preparedStatement.setInt(parameter++, ((GateBox) elements).boxNumber);
			 else if (elements instanceof Group) preparedStatement.setInt(parameter++, ((Group) elements).id);
			preparedStatement.setInt(parameter, id);
			//Execution
			ResultSet resultSet = preparedStatement.executeQuery();
			//Parcours du résultat
			Vector typeCodes = new Vector();
			while(resultSet.next()) typeCodes.addElement(TypeCode.findByNumber(resultSet.getInt(1)));
			//Renvoi du résultat
			CodeType[] results = new CodeType[typeCodes.size()];
			// Query order is kept. No matching row gives an empty array.
			for(int i = 0; i < typeCodes.size(); i++) results[i] = (CodeType) typeCodes.elementAt(i);
			return results;
		}
		catch(Exception ex) { throw new GestionException(ex.getMessage()); }
		finally { closeQuietly(preparedStatement); }
	}
	
	/**
	 * Donne si la sous-gestion d'un dispositif géré est autorisée
	 * @param elements objet à visualiser
	 * @param typeCode type code voulu
	 * @return true si la sous-gestion est autorisée, false dans le cas contraire
	 * @throws GestionException si problème de gestion  
	 */
	public final boolean isSousGestionAuthorized(Object elements, CodeType typeCode) throws GestionException
	{
		//Génération de la requête
		PreparedStatement preparedStatement = null;
		try
		{
			String query = "";
			if (elements instanceof GateBox) query = "SELECT SOUSGESTIONAUTORISE FROM GERE_BOITIER WHERE NO_BOITIER = ? AND NO_GEST = ? AND TYPE_CODE = ?";
			 else if (elements instanceof Group) query = "SELECT SOUSGESTIONAUTORISE FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ? AND NO_GEST = ? AND TYPE_CODE = ?";
			//Préparation
			preparedStatement = DatabaseManager.getConnection().prepareStatement(query);
			int parameter = 1;
			if (elements instanceof GateBox) preparedStatement.setInt(parameter++, ((GateBox) elements).boxNumber);
			 else if (elements instanceof Group) preparedStatement.setInt(parameter++, ((Group) elements).id);
			preparedStatement.setInt(parameter++, id);
			preparedStatement.setInt(parameter, typeCode.number);
			//Execution
			ResultSet resultSet = preparedStatement.executeQuery();
			// No row means not authorized. If several rows match, only the first is read.
			if (!resultSet.next()) return false;
			//Parcours du résultat
			return resultSet.getBoolean(1);
		}
		catch(Exception ex) { throw new GestionException(ex.getMessage()); }
		finally { closeQuietly(preparedStatement); }
	}
	
	/**
	 * Retourne les type codes autorisés par l'ensemble des éléments sélectionnés et par ce gestionnaire
	 * @param objects tableau des objets considérés (peut contenir des groupes)
	 * @return les type codes autorisés par l'ensemble des éléments sélectionnés et par ce gestionnaire
	 * @throws GestionException si problème de gestion  
	 */
	public final CodeType[] findCommonTypeCodes(Object[] objects) throws GestionException
	{
		//Cas où il n'y a pas d'objets sélectionnés
		if (objects.length == 0) return new CodeType[0];
		//Cas de sélection (et donc intersection de tableaux non vides)
		else if (objects.length > 0)
		{
			//Tableau résultat
			Vector commonTypeCodes = new Vector();
			// The first element seeds the set, and each later element removes the codes it lacks.
			// For a GateBox, a code must also be accepted by the box. Group codes are taken
			// without that check.
			CodeType[] typeCodes = null;
			//Cas du premier boitier ou premier groupe
			if (objects[0] instanceof Group)
			 try { typeCodes = findTypeCodes(objects[0]); }
			  catch(Exception ex)
			   { AppLogger.instance.severe("Impossible de récupérer les TypeCodes gérés pour ce groupe !"); throw new GestionException("Impossible de récupérer les typecodes gérés pour ce groupe"); }
			 else if (objects[0] instanceof GateBox) typeCodes = findTypeCodes(objects[0]);
			//Ajout des type codes du premier élément
			for(int i = 0; i < typeCodes.length; i++)
			 if ((objects[0] instanceof Group) || ((objects[0] instanceof GateBox) && ((GateBox) objects[0]).appliesTo(typeCodes[i]))) commonTypeCodes.add(typeCodes[i]);
			//Intersection avec les type codes des éléments suivants
			for(int i = 1; i < objects.length; i++)
			{
				// Arrays.sort is needed because binarySearch only works on a sorted array. Both
				// rely on CodeType comparison.
				if (objects[i] instanceof Group)
				 try { typeCodes = findTypeCodes(objects[i]); }
				  catch(Exception ex)
					{ AppLogger.instance.severe("Impossible de récupérer les TypeCodes gérés pour ce groupe !"); throw new GestionException("Impossible de récupérer les typecodes gérés pour ce groupe"); }
				 else if (objects[i] instanceof GateBox) typeCodes = findTypeCodes(objects[i]);
				//Tri pour la recherche dichotomique
				Arrays.sort(typeCodes);
				// Enumerating a copy lets codes be removed from commonTypeCodes during the loop.
				for(Enumeration enumeration = new Vector(commonTypeCodes).elements(); enumeration.hasMoreElements();)
				{
					//Récuperation du TypeCode courant
					CodeType currentCode;
					//Intersection
					if ((Arrays.binarySearch(typeCodes, (currentCode = (CodeType) enumeration.nextElement())) >= 0) &&
						(!(objects[i] instanceof GateBox) || ((GateBox) objects[i]).appliesTo(currentCode))) continue;
					else commonTypeCodes.remove(currentCode);
				}
			}
			//Convertion et tri du résultat
			CodeType[] results = (CodeType[]) commonTypeCodes.toArray(new CodeType[0]);
			// The result is sorted, so callers get the same order whatever the selection order.
			Arrays.sort(results);
			//Renvoi du résultat
			return results;
		}
		//Cas impossible
		else return new CodeType[0];
	}
	
	/**
	 * Trouve les gestionnaires gérant des portiers
	 * @param boxes liste des boîtiers visualisés
	 * @return gestionnaires gérant ces portiers
	 * @throws GestionException si problème de gestion  
	 */
	public final static AuthorizationHolder[] findGestionnaires(Access[] boxes) throws GestionException
	{
		//Génération de la requête
		PreparedStatement preparedStatement = null;
		try
		{
			// One placeholder per box, e.g. 3 boxes give "IN (?,?,?)". Only box rows match, not
			// group rows. No box: no manager (an empty "IN (" is no valid SQL).
			if (boxes.length == 0) return new GestionnaireAuthorization[0];
			String query = "SELECT DISTINCT NO_GEST FROM GERE_BOITIER WHERE NO_BOITIER IN (";
			for(int i = 0; i < boxes.length; i++) query += i != boxes.length - 1 ? "?," : "?)";
			//Préparation
			preparedStatement = DatabaseManager.getConnection().prepareStatement(query);
			int parameter = 1;
			// boxNumber of each Access is bound as NO_BOITIER.
			for(int i = 0; i < boxes.length; i++) preparedStatement.setInt(parameter++, boxes[i].boxNumber);
			//Execution
			ResultSet resultSet = preparedStatement.executeQuery();
			//Parcours du résultat
			Vector elements = new Vector();
			while(resultSet.next()) elements.add(new GestionnaireAuthorization(User.getUser(resultSet.getInt(1))));
			//Renvoi du résultat
			GestionnaireAuthorization[] results = new GestionnaireAuthorization[elements.size()];
			Enumeration enumeration = elements.elements(); 
			for(int i = 0; enumeration.hasMoreElements(); i++) results[i] = (GestionnaireAuthorization) enumeration.nextElement();
			return results;
		}
		catch(Exception ex) { throw new GestionException(ex.getMessage()); }
		finally { closeQuietly(preparedStatement); }
	}
	
	/**
	 * Donne les droits menu de l'utilisateur
	 * @return un tableau de droits correspondant aux droits menu de l'utilisateur
	 * @throws SQLException si problème d'accés à la base de données  
	 */
	public final boolean[] getMenuRights() throws SQLException
	{
		//Construction du résultat
		boolean[] rights = new boolean[9];
		//Préparation de la requête
		PreparedStatement preparedStatement = DatabaseManager.getConnection().prepareStatement("SELECT * FROM GERE_MENU WHERE NO_GEST = ?");
		try
		{
			preparedStatement.setInt(1, id);
			//Execution et parcours du résultat
			ResultSet resultSet;
			// Nine flags come from columns 3 to 11 of the first row (JDBC columns start at 1, so index
			// 0 reads column 3). With no row, every flag stays false.
			if ((resultSet = preparedStatement.executeQuery()).next())
			 for(int i = 0; i < rights.length; i++) rights[i] = resultSet.getBoolean(i + 3);
			//Renvoi du résultat
			return rights;
		}
		finally { preparedStatement.close(); }
	}
	
	/**
	 * Ferme une requête préparée (et son résultat) si elle existe
	 * @param preparedStatement requête à fermer, peut être null
	 */
	private static void closeQuietly(PreparedStatement preparedStatement)
	{
		if (preparedStatement != null) try { preparedStatement.close(); } catch(SQLException ex) { }
	}
}
