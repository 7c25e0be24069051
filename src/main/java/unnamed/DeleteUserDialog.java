/*
 * A modal dialog lists the users that User.listUsers returns for the current user and deletes the
 * ones selected after a confirmation. The base class runs buildUi before loadUsers, so userList
 * already exists when loadUsers fills it. Both buttons send their events to actionPerformed, which
 * tells them apart by event source. A load error, a cancel or a finished deletion pass each hide
 * and dispose the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialogue de suppression d'utilisateurs.
 */
public final class DeleteUserDialog extends UserDialogBase{

	private JList userList;

	private JButton deleteButton;

	private JButton cancelButton;

	public DeleteUserDialog(User user,JFrame frame){

		super(user,"Suppression d'un utilisateur",frame);
		enableHelp("DelUserBox");
	}

	protected final void loadUsers(){

		// The custom renderer is detached while the list is emptied and refilled, then put back
		// once the new data is in place.
		userList.setCellRenderer(null);

		User[] managers;

		try{
			managers=User.listUsers(user);
		}catch(Exception e){
			// On a load error the message is shown and the dialog closes itself without filling
			// the list.
			JOptionPane.showMessageDialog(this,"Erreur lors de la suppression:\n"+e.getMessage(),"Suppression d'utilisateur",JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}

		userList.removeAll();
		userList.setListData(managers);
		userList.setCellRenderer(ItemCellRenderer.instance);
	}

	protected final void buildUi(){

		// Préparation
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;
		constraints.insets=new Insets(30,30,30,30);

		// Liste d'utilisateurs
		JScrollPane s=new JScrollPane(userList=new JList());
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
		userList.setToolTipText("Veuillez s\u00e9l\u00e9ctionner le ou les utilisateur(s) \u00e0 supprimer");
	}

	public final void actionPerformed(ActionEvent e){

		// Cancel closes the dialog without touching any user.
		if(cancelButton.equals(e.getSource())){
			setVisible(false);
			this.dispose();
			return;
		}

		if(deleteButton.equals(e.getSource())){
			int n=JOptionPane.showConfirmDialog(null,"Voulez vous vraiment supprimer le ou les utilisateur(s) sélectionnées\nainsi que tous les droits associés ?","Supprimer des utilisateurs",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			// Any answer other than Yes, including closing the confirmation box, returns with the
			// dialog still open and nothing deleted.
			if(n!=JOptionPane.YES_OPTION) return;
			// With an empty selection the loop does nothing, but the closing message below is
			// still shown.
			Object[] l=userList.getSelectedValues();
			for(int i=0;i<l.length;i++){
				// The current user can't be deleted; this case only gets an error message, and the
				// loop goes on with the other selected users.
				if(((User)l[i]).equals(user)){
					JOptionPane.showMessageDialog(this,"Impossible de supprimer soi-même !","Suppression d'utilisateur",JOptionPane.ERROR_MESSAGE);
				}else{
					try{
						((User)l[i]).delete();
					}catch(Exception ex){
						// A failed deletion is reported for that user alone, and the remaining
						// users are still tried.
						JOptionPane.showMessageDialog(this,"Erreur lors de la suppression de "+l[i]+"\n"+ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			// This message is reached once every selected user has been tried, and then the dialog
			// closes.
			JOptionPane.showMessageDialog(this,"Utilisateur(s) supprimé(s) !","Suppression d'utilisateur(s)",JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
			return;
		}
	}
}
