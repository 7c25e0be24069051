/*
 * Keeps named groups of gate boxes or of users in a relational database, and reads, writes and
 * deletes them through JDBC prepared statements. Each instance carries a type name from
 * AbstractGroup. In every method that name chooses between the box tables (GRP_BOITIER,
 * CONTENIR_GBT) and the user tables (GRP_USER, CONTENIR_GRU), together with the group number,
 * owner and name set by the reading constructor or by save. For box groups, every membership
 * change, save and update ends by recomputing the group's authorizations from the code types its
 * members share. Adding a box first inserts it on trial and checks that the group stays consistent
 * with its rights before keeping it, and failures reach callers as GroupException.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Groupe final
 */
public final class Group extends AbstractGroup {

	/**
	 * Création d'un groupe artificiel
	 */
	public Group(String type) {
		// No query runs here: the group exists in memory only, and the byte argument selects the
		// matching AbstractGroup constructor.
		super(type, (byte) 0);
	} // Group(String)	
		
	/**
	 * Création d'un groupe réel
	 */
	public Group(String type, int id) throws GroupException {
		super(type);
		PreparedStatement ps = null;
		try {
			String request = null;
			if (typeName.equals(GateBox.class.getName()))
				request = "SELECT * FROM GRP_BOITIER WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "SELECT * FROM GRP_USER WHERE NO_GRP_USER = ?";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			ResultSet rs = ps.executeQuery();
			// Columns are read by position, so the row must hold the group number first, the
			// owner's user number second and the name third; no row means the number is unknown.
			if (rs.next()) {
				this.id = rs.getInt(1);
				owner = new GestionnaireAuthorization(User.getUser(rs.getInt(2)));
				name = rs.getString(3);
			} else
				throw new GroupException("Numéro de groupe inconnu !");
		} catch (Exception e) {
			// This handler catches every exception, including the unknown-number GroupException
			// thrown just above, so callers always receive this generic message.
			AppLogger.instance.severe("Impossible de relire un groupe depuis la base !");
			throw new GroupException("Impossible de récupérer les informations du groupe");
		} finally {
			// Closing in finally releases the statement on success and on every failure path.
			closeStatement(ps);
		}
	} // Group(String,int)

	/**
	 * Closes a statement, and its result set with it, if one was opened.
	 */
	private static void closeStatement(PreparedStatement ps) {
		// A null statement means prepareStatement was never reached or failed; close errors are
		// swallowed so they cannot replace an exception already leaving the caller's try block.
		if (ps != null)
			try {
				ps.close();
			} catch (Exception e) {
			}
	} // closeStatement
	
	/**
	 * Enregistrement du groupe dans la base
	 */
	public final void save() throws GroupException {
		PreparedStatement ps = null;
		try {
			String request = null;
			if (typeName.equals(GateBox.class.getName()))
				request = "INSERT INTO GRP_BOITIER (NO_GEST, NOM_GRP_BOITIER) VALUES (?,?)";
			else if (typeName.equals(User.class.getName()))
				request = "INSERT INTO GRP_USER (NO_GEST, NOM_GRP_USER) VALUES (?,?)";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,owner.id);
			ps.setString(2,name);
			ps.executeUpdate();
			// The insert statement is closed before ps is reused for the lookup, because the
			// finally block only closes whichever statement ps holds last.
			closeStatement(ps);
			// The new number is found again by owner and name; if one owner has several groups with
			// the same name, the highest number, that of the row just inserted, is taken.
			if (typeName.equals(GateBox.class.getName()))
				request = "SELECT NO_GRP_BOITIER FROM GRP_BOITIER WHERE NO_GEST = ? AND NOM_GRP_BOITIER = ? ORDER BY NO_GRP_BOITIER DESC";
			else if (typeName.equals(User.class.getName()))
				request = "SELECT NO_GRP_USER FROM GRP_USER WHERE NO_GEST = ? AND NOM_GRP_USER = ? ORDER BY NO_GRP_USER DESC";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,owner.id);
			ps.setString(2,name);
			ResultSet rs;
			(rs = ps.executeQuery()).next();
			// The first row of the descending query gives the newest number; e.g. if the owner
			// already has a group "Nord" numbered 12 and the insert creates 30, rows come back 30,
			// 12 and id becomes 30.
			id = rs.getInt(1);
			refreshMembers();
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible de sauvegarder le groupe !");
			throw new GroupException("Impossible de sauvegarder le groupe !");
		} finally {
			closeStatement(ps);
		}
	} // save
	
	/**
	 * Only box groups are affected. Every code type the group now holds is revoked, then each type
	 * that findCommonTypeCodes returns for the current members is granted, so stored
	 * authorizations follow membership. Revoking first drops types that are no longer common. It
	 * runs after each insert, removal, save and update, so a trial insertion in addElement
	 * triggers it too.
	 */
	private final void refreshMembers() throws GroupException, GestionException {
		if (typeName.equals(GateBox.class.getName())) {
			GestionnaireAuthorization gest = new GestionnaireAuthorization(owner); 
			CodeType[] heldCodeTypes = gest.findTypeCodes(this);
			for (int h=0;h<heldCodeTypes.length;h++)
				gest.removeAuthorization(this,heldCodeTypes[h]);
			CodeType[] commonCodeTypes = gest.findCommonTypeCodes(getElements());
			for (int h=0;h<commonCodeTypes.length;h++)
				gest.setAuthorization(this,commonCodeTypes[h],true);
		}
	} // refreshMembers
	
	/**
	 * mise-à-jour du groupe dans la base
	 */
	public final void update() throws GroupException {
		try {
			PreparedStatement ps;
			String request = null;
			if (typeName.equals(GateBox.class.getName()))
				request = "UPDATE GRP_BOITIER SET NO_GEST = ?, NOM_GRP_BOITIER = ? WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "UPDATE GRP_USER SET NO_GEST = ?, NOM_GRP_USER = ? WHERE NO_GRP_USER = ?";
			// The owner and name are written over the row with this group's number, so id must
			// already have been set by the reading constructor or by save.
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,owner.id);
			ps.setString(2,name);
			ps.setInt(3,id);
			ps.executeUpdate();
			refreshMembers();			
		} catch (Exception e) {
			AppLogger.instance.severe("mpossible de mettre à jour le groupe !");
			throw new GroupException("Impossible de mettre a jour le groupe !");
		}
	} // update
	
	/**
	 * Suppression du groupe
	 */
	public final void delete() throws GroupException {
		// Rows that refer to the group by its number go first: management rows, memberships and
		// rights in DROIT. The group's own row is removed last.
		try {
			PreparedStatement ps;
			String request = null;
			if (typeName.equals(GateBox.class.getName())) { 
				ps = DatabaseManager.getConnection().prepareStatement("DELETE FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ?");
				ps.setInt(1,id);
				ps.executeUpdate();
			}
			if (typeName.equals(GateBox.class.getName())) 
				request = "DELETE FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "DELETE FROM CONTENIR_GRU WHERE NO_GRP_USER = ?";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			ps.executeUpdate();
			if (typeName.equals(GateBox.class.getName())) 
				request = "DELETE FROM DROIT WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "DELETE FROM DROIT WHERE NO_GRP_USER = ?";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			ps.executeUpdate();
			// For a user group, management rows are matched on NO_GRP_GEST, the column in which a
			// user group acts as manager, as the query in listForPerson also shows.
			if (typeName.equals(GateBox.class.getName())) 
				request = "DELETE FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "DELETE FROM GERE_BOITIER WHERE NO_GRP_GEST = ?";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			ps.executeUpdate();
			if (typeName.equals(GateBox.class.getName()))
				request = "DELETE FROM GRP_BOITIER WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "DELETE FROM GRP_USER WHERE NO_GRP_USER = ?";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			ps.executeUpdate();
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible d'effacer le groupe !");
			throw new GroupException("Impossible d'effacer le groupe !");
		}
	} // delete
	
	/**
	 * Détermination des groupes créés par l'utilisateur
	 */
	public final static AbstractGroup[] listForPerson(User manager) throws GroupException {
		PreparedStatement ps = null;
		try {
			// Box groups the manager created, manages directly, or manages through a user group he
			// belongs to; the outer join keeps groups with no management row, and DISTINCT removes
			// duplicates produced by the join.
			ps = DatabaseManager.getConnection().prepareStatement("SELECT DISTINCT GRP_BOITIER.NO_GRP_BOITIER FROM GRP_BOITIER LEFT JOIN GERE_BOITIER ON GERE_BOITIER.NO_GRP_BOITIER = GRP_BOITIER.NO_GRP_BOITIER WHERE GRP_BOITIER.NO_GEST = ? OR GERE_BOITIER.NO_GEST = ? OR GERE_BOITIER.NO_GRP_GEST IN (SELECT NO_GRP_USER FROM CONTENIR_GRU WHERE NO_USER = ?)");
			ps.setInt(1,manager.id);
			ps.setInt(2,manager.id);
			ps.setInt(3,manager.id);
			ResultSet rs = ps.executeQuery();
			// Each number found becomes a fully read Group, so every row costs one more query on
			// the same connection.
			Vector v = new Vector();
			while (rs.next())
				v.add(new Group(GateBox.class.getName(), rs.getInt(1)));
			closeStatement(ps);
			// User groups are listed only when the manager owns them, and they follow the box
			// groups in the result.
			ps = DatabaseManager.getConnection().prepareStatement("SELECT DISTINCT NO_GRP_USER FROM GRP_USER WHERE NO_GEST = ?");
			ps.setInt(1,manager.id);
			rs = ps.executeQuery();
			while (rs.next())
				v.add(new Group(User.class.getName(), rs.getInt(1)));
			// The Vector is copied in insertion order into a typed array; with no rows the result
			// is an empty array, not null.
			Enumeration elements = v.elements();
			int h = 0;
			AbstractGroup[] t = new AbstractGroup[v.size()];
			while (elements.hasMoreElements())
				t[h++] = (AbstractGroup) elements.nextElement();
			return t;
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible de récupérer la liste des groupes créés !");
			throw new GroupException("Impossible de récupérer les groupes créés");
		} finally {
			closeStatement(ps);
		}
	} // listForPerson
	
	/**
	 * Détermination des groupes auquels l'objet appartient
	 */
	public final static AbstractGroup[] listForElement(AuthorizationHolder holder) throws GroupException {
		try {
			PreparedStatement ps;
			String request = null;
			int idToUse = -1;
			// A GateBox is matched by its box number and a User by its id. Each group built takes
			// the holder's runtime class name as its type.
			if (holder instanceof GateBox) {
				request = "SELECT NO_GRP_BOITIER FROM CONTENIR_GBT WHERE NO_BOITIER = ?"; 
				idToUse = ((GateBox) holder).boxNumber;
			} else if (holder instanceof User) {
				request = "SELECT NO_GRP_USER FROM CONTENIR_GRU WHERE NO_USER = ?";
				idToUse = ((User) holder).id;
			}
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,idToUse);
			Vector v = new Vector();
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				v.add(new Group(holder.getClass().getName(), rs.getInt(1)));		
			Enumeration elements = v.elements();
			int h = 0;
			AbstractGroup[] t = new AbstractGroup[v.size()];
			while (elements.hasMoreElements())
				t[h++] = (AbstractGroup) elements.nextElement();
			return t;
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible de récupérer les groupes d'appartenance !");
			throw new GroupException("Impossible de récupérer les groupes");
		}
	} // listForElement
	
	/**
	 * Récupération des éléments appartenant au groupe
	 */
	public final AuthorizationHolder[] getElements() throws GroupException {
		try {
			PreparedStatement ps;
			String request = null;
			if (typeName.equals(GateBox.class.getName()))
				request = "SELECT NO_BOITIER FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "SELECT NO_USER FROM CONTENIR_GRU WHERE NO_GRP_USER = ?";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			ResultSet rs = ps.executeQuery();
			Vector v = new Vector();
			// Each member number is turned into its object through GateBox.getBox or User.getUser,
			// so a box group yields boxes and a user group yields users.
			while (rs.next()) {
				if (typeName.equals(GateBox.class.getName()))
					v.add(GateBox.getBox(rs.getInt(1)));
				else if (typeName.equals(User.class.getName()))
					v.add(User.getUser(rs.getInt(1)));
			}
			Enumeration elements = v.elements();
			int h = 0;
			AuthorizationHolder[] t = new AuthorizationHolder[v.size()];
			while (elements.hasMoreElements())
				t[h++] = (AuthorizationHolder) elements.nextElement();
			return t; 
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible d'obtenir la liste des éléments du groupe !");
			throw new GroupException("Impossible d'obtenir la liste des éléments !");
		}
	} // getElements
	
	/**
	 * A box is first inserted so the checks below see it among the members, then removed again
	 * whatever the outcome; it is inserted for good at the end only if the checks pass. User
	 * groups go straight to the final insertion.
	 */
	public final void addElement(AuthorizationHolder holder) throws GroupException {
		if (typeName.equals(GateBox.class.getName())) {
			try {
				GateBox box = (GateBox) holder;
				boolean b;
				b = typeName.equals(GateBox.class.getName());
				if (b) {
					// insertion provisoire pour vérifier la cohérence du groupe
					insertElement(box);
					b = typeName.equals(GateBox.class.getName());
					if (b) {	
						// commonPlace[i] ends holding the single NOM_Si name shared by all members
						// at level i, or null when members differ there.
						String[] commonPlace = new String[3];
						if (typeName.equals(GateBox.class.getName())) {
							PreparedStatement ps;
							ps = DatabaseManager.getConnection().prepareStatement("SELECT NOM_S0 FROM BOITIER WHERE NO_BOITIER IN (SELECT NO_BOITIER FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ?) GROUP BY NOM_S0");
							ps.setInt(1,this.id);
							ResultSet rs = ps.executeQuery();
							// With member names "A","A" the grouping gives one row and
							// commonPlace[0] stays "A"; with "A","B" it gives two rows, and the
							// second finds a value already set, clears it and stops.
							while (rs.next()) {
								if (commonPlace[0] != null) {
									commonPlace[0] = null;
									break;
								} else
									commonPlace[0] = rs.getString(1);
							}
							ps = DatabaseManager.getConnection().prepareStatement("SELECT NOM_S1 FROM BOITIER WHERE NO_BOITIER IN (SELECT NO_BOITIER FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ?) GROUP BY NOM_S1");
							ps.setInt(1,this.id);
							rs = ps.executeQuery();
							while (rs.next()) {
								if (commonPlace[1] != null) {
									commonPlace[1] = null;
									break;
								} else
									commonPlace[1] = rs.getString(1);
							}
							ps = DatabaseManager.getConnection().prepareStatement("SELECT NOM_S2 FROM BOITIER WHERE NO_BOITIER IN (SELECT NO_BOITIER FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ?) GROUP BY NOM_S2");
							ps.setInt(1,this.id);
							rs = ps.executeQuery();
							while (rs.next()) {
								if (commonPlace[2] != null) {
									commonPlace[2] = null;
									break;
								} else
									commonPlace[2] = rs.getString(1);
							}							
						}
						// When the members share a name at none of the three levels, the box is
						// rejected.
						b = (commonPlace[0] == null && commonPlace[1] == null && commonPlace[2] == null);
						if (b) {
							removeElement(box);
							b = false;
						} else {
							// Finds the code types that the group's owner manages for every member
							// box. Rows are counted per type, and a type qualifies only when its
							// count equals the member count: with 3 members, a type managed on 3
							// boxes qualifies and one managed on 2 does not.
							PreparedStatement ps = DatabaseManager.getConnection().prepareStatement("Select type_code from (select count(*) as number, type_code from(select type_code from gere_boitier where no_gest = (select no_gest from grp_boitier where no_grp_boitier = ?) and no_boitier in (select no_boitier from contenir_gbt where no_grp_boitier = ?)) as toto group by type_code) as tata where number = (select count(*) from contenir_gbt where no_grp_boitier = ?)");
							ps.setInt(1,this.id);
							ps.setInt(2,this.id);
							ps.setInt(3,this.id);
							ResultSet rs;
							b = (rs = ps.executeQuery()).next();
							if (b) {
								// The qualifying types become an SQL list; e.g. types 4 and 9 give
								// "(4,9)". The values are integers read from the database.
								String g = "(" + rs.getInt(1);
								while (rs.next())
									g += "," + rs.getInt(1);
								g += ")";
								// Counts the group's rights that the new membership would break: a
								// type outside the list, or an active flag on a level where
								// members no longer share a name. With commonPlace[1] null the
								// condition gains " OR S1_ACTIVE <> 0".
								String request = "SELECT count(*) FROM DROIT WHERE NO_GRP_BOITIER = ? AND (TYPE_CODE NOT IN " + g + (commonPlace[0] == null ? " OR S0_ACTIVE <> 0" : "") + (commonPlace[1] == null ? " OR S1_ACTIVE <> 0" : "") + (commonPlace[2] == null ? " OR S2_ACTIVE <> 0" : "") +")";
								ps = DatabaseManager.getConnection().prepareStatement(request);
								ps.setInt(1,this.id);
								(rs = ps.executeQuery()).next();
								// Zero such rights means the box fits; it is removed in both
								// branches because the lasting insertion happens below.
								if (rs.getInt(1) == 0) {
									removeElement(box);
									b = true;
								} else {
									removeElement(box);
									b = false;
								}
							} else {
								// No code type is managed on every member, so the box is rejected.
								removeElement(box);
								b = false;
							}
						}
					}
				}
				// Here b is true when the box was accepted, so the negation raises the rejection.
				b = !b;
				if (b)
					throw new GroupException("Boitier incohérent avec les droits ou les boitiers du groupe !");
			} catch (Exception e) {
				// The rejection above is caught here too and rethrown with its own message; any
				// other failure keeps the message of its cause.
				throw new GroupException(e.getMessage());
			}
		}
		// Reached directly for user groups, and for box groups only after the checks pass.
		insertElement(holder);
	} // addElement
	
	private final void insertElement(AuthorizationHolder holder) throws GroupException {
		try {
			PreparedStatement ps;
			String request = null;
			if (typeName.equals(GateBox.class.getName()))
				request = "INSERT INTO CONTENIR_GBT (NO_GRP_BOITIER, NO_BOITIER) VALUES (?,?)";
			else if (typeName.equals(User.class.getName()))
				request = "INSERT INTO CONTENIR_GRU (NO_GRP_USER, NO_USER) VALUES (?,?)";
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			if (typeName.equals(GateBox.class.getName()))
				ps.setInt(2,((GateBox) holder).boxNumber);
			else if (typeName.equals(User.class.getName()))
				ps.setInt(2,((User) holder).id);
			ps.executeUpdate();
			// Once the row is written, the box group's authorizations are recomputed for the new
			// membership.
			refreshMembers();			
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible d'ajouter un élément au groupe !");
			throw new GroupException("Impossible d'ajouter un élément au groupe !");
		}
	} // insertElement
	
	/**
	 * Supprime un élément à un groupe
	 */
	@Override
	public final void removeElement(AuthorizationHolder holder) throws GroupException {
		try {
			PreparedStatement ps;
			String request = null;
			if (typeName.equals(GateBox.class.getName()))
				request = "DELETE FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ? AND NO_BOITIER = ?";
			else if (typeName.equals(User.class.getName()))
				request = "DELETE FROM CONTENIR_GRU WHERE NO_GRP_USER = ? AND NO_USER = ?";
			// The row is matched on both the group number and the member's number, so only this
			// one membership is removed.
			ps = DatabaseManager.getConnection().prepareStatement(request);
			ps.setInt(1,id);
			if (typeName.equals(GateBox.class.getName()))
				ps.setInt(2,((GateBox) holder).boxNumber);
			else if (typeName.equals(User.class.getName()))
				ps.setInt(2,((User) holder).id);
			ps.executeUpdate();
			refreshMembers();					
		} catch (Exception e) {
			AppLogger.instance.severe("Impossible de supprimer un élément du groupe !");
			throw new GroupException("Impossible de supprimer un élément du groupe !");
		}
	} // removeElement
	
} // Group
