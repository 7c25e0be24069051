package unnamed;

import javax.swing.JFrame;

/**
 * Dialogue de suppression de groupes d'utilisateurs : le groupe, ses appartenances et ses droits
 * sont supprimés, ses membres restent.
 */
public final class UserGroupDeleteDialog extends ListDeleteDialog{

	public UserGroupDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un groupe d'utilisateurs",frame,"DelGroupeUserBox",
				"Veuillez s\u00e9lectionner le ou les groupe(s) \u00e0 supprimer",
				new String[]{"Voulez vous vraiment supprimer le ou les groupe(s) s\u00e9lectionn\u00e9(s)\nainsi que tous les droits associ\u00e9s ?","Supprimer des groupes","Groupe(s) supprim\u00e9(s) !","Suppression de groupe(s)"});
	}

	protected final Object[] items() throws Exception{

		return ownGroups(User.class.getName());
	}

	protected final void delete(Object item) throws Exception{

		((Group)item).delete();
	}
}
