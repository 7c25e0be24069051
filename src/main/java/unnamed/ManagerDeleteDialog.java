package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialogue de suppression de gestionnaires : retire leurs droits de gestion (portiers et menus),
 * l'utilisateur reste.
 */
public final class ManagerDeleteDialog extends UserDialogBase{

	private JList managerList;

	private JButton deleteButton;

	private JButton cancelButton;

	/**
	 * Construction goes through the base class, which runs buildUi and then loadUsers, so the list
	 * exists before it is filled.
	 */
	public ManagerDeleteDialog(User user,JFrame frame){

		super(user,"Suppression d'un gestionnaire",frame);
		enableHelp("DelGestionnaireBox");
	}

	protected final void loadUsers(){

		// The renderer is detached while the list data is replaced and attached again once the
		// managers are in place.
		managerList.setCellRenderer(null);

		Vector managers=new Vector();

		try{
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
		}catch(Exception e){
			// loadUsers runs inside the base constructor, so on failure the dialog hides and
			// disposes itself before it was ever shown.
			JOptionPane.showMessageDialog(this,"Erreur lors de la suppression:\n"+e.getMessage(),"Suppression de gestionnaire",JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}

		managerList.removeAll();
		managerList.setListData(managers);
		managerList.setCellRenderer(ItemCellRenderer.instance);
	}

	protected final void buildUi(){

		// Préparation
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;
		constraints.insets=new Insets(30,30,30,30);

		// Liste d'utilisateurs
		JScrollPane s=new JScrollPane(managerList=new JList());
		s.setPreferredSize(new Dimension(200,200));

		// Panneau de boutons
		JPanel p=new JPanel(new GridBagLayout());
		p.setOpaque(false);

		constraints.gridx=0;
		constraints.gridy=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		p.add(deleteButton=DataBlock.createButton("Supprimer",Color.RED),constraints);
		constraints.gridx=1;
		constraints.gridy=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		p.add(cancelButton=DataBlock.createButton("Annuler",Color.GRAY),constraints);

		// Disposition des composants
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.weightx=1;
		constraints.weighty=1;
		this.add(s,constraints);
		constraints.gridx=0;
		constraints.gridy=1;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.weightx=0;
		constraints.weighty=0;
		this.add(p,constraints);

		// Ecouteurs
		deleteButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Tooltips
		managerList.setToolTipText("Veuillez s\u00e9l\u00e9ctionner le ou les gestionnaire(s) \u00e0 supprimer");
	}

	public final void actionPerformed(ActionEvent e){

		if(cancelButton.equals(e.getSource())){
			setVisible(false);
			this.dispose();
			return;
		}

		if(deleteButton.equals(e.getSource())){
			int n=JOptionPane.showConfirmDialog(null,"Voulez vous vraiment retirer au(x) gestionnaire(s) sélectionné(s)\ntous leurs droits de gestion ?","Supprimer des gestionnaires",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			// Any answer other than Yes leaves the selection untouched and the dialog open.
			if(n!=JOptionPane.YES_OPTION) return;
			// Every GERE_BOITIER and GERE_MENU row of the manager goes, so he no longer counts
			// against the manager licence and no longer sees the manager menus.
			Object[] l=managerList.getSelectedValues();
			for(int i=0;i<l.length;i++){
				try{
					PreparedStatement ps=DatabaseManager.getConnection().prepareStatement("DELETE FROM GERE_BOITIER WHERE NO_GEST = ?");
					ps.setInt(1,((User)l[i]).id);
					ps.executeUpdate();
					ps=DatabaseManager.getConnection().prepareStatement("DELETE FROM GERE_MENU WHERE NO_GEST = ?");
					ps.setInt(1,((User)l[i]).id);
					ps.executeUpdate();
				}catch(Exception ex){
					// A failure on one entry is reported on its own and does not stop the
					// remaining deletions.
					JOptionPane.showMessageDialog(this,"Erreur lors de la suppression de "+l[i]+"\n"+ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
			}
			JOptionPane.showMessageDialog(this,"Gestionnaire(s) supprimé(s) !","Suppression de gestionnaire(s)",JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
			return;
		}
	}
}
