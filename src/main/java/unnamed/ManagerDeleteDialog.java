package unnamed;

import java.sql.PreparedStatement;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Dialogue de suppression de gestionnaires : retire leurs droits de gestion (portiers et menus),
 * l'utilisateur reste.
 */
public final class ManagerDeleteDialog extends ListDeleteDialog{

	public ManagerDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un gestionnaire",frame,"DelGestionnaireBox",
				"Veuillez s\u00e9l\u00e9ctionner le ou les gestionnaire(s) \u00e0 supprimer",
				new String[]{"Voulez vous vraiment retirer au(x) gestionnaire(s) s\u00e9lectionn\u00e9(s)\ntous leurs droits de gestion ?","Supprimer des gestionnaires","Gestionnaire(s) supprim\u00e9(s) !","Suppression de gestionnaire(s)"});
	}

	protected final Object[] items() throws Exception{

		Vector managers=new Vector();
		// The managers of the current user's boxes, and his own users who are managers
		// (some may manage only box groups). Himself and root managers, who own themselves,
		// are left out, as in the manager edit table.
		AuthorizationHolder[] l=GestionnaireAuthorization.findGestionnaires(GateBox.getBoxesForManager(user));
		User[] users=User.listUsers(user);
		for(int i=0;i<users.length;i++)
			if(users[i].isManager())
				managers.add(users[i]);
		for(int i=0;i<l.length;i++)
			if(!managers.contains(l[i]))
				managers.add(l[i]);
		for(int i=managers.size()-1;i>=0;i--){
			User m=(User)managers.elementAt(i);
			if(m.equals(user) || m.id==m.ownerId)
				managers.removeElementAt(i);
		}
		return managers.toArray();
	}

	/**
	 * Every GERE_BOITIER and GERE_MENU row of the manager goes, so he no longer counts against the
	 * manager licence and no longer sees the manager menus.
	 */
	protected final void delete(Object item) throws Exception{

		PreparedStatement ps=DatabaseManager.getConnection().prepareStatement("DELETE FROM GERE_BOITIER WHERE NO_GEST = ?");
		ps.setInt(1,((User)item).id);
		ps.executeUpdate();
		ps=DatabaseManager.getConnection().prepareStatement("DELETE FROM GERE_MENU WHERE NO_GEST = ?");
		ps.setInt(1,((User)item).id);
		ps.executeUpdate();
	}
}
