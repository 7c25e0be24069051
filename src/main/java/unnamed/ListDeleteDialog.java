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
 * Dialogue de suppression sur le modèle de DeleteUserDialog : une liste où choisir ce qu'il faut
 * supprimer, puis Supprimer ou Annuler.
 */
abstract class ListDeleteDialog extends UserDialogBase{

	protected JList list;

	private JButton deleteButton;

	private JButton cancelButton;

	/**
	 * Textes : la demande de confirmation, son titre, le message de fin et son titre.
	 */
	private final String[] texts;

	/**
	 * Construction goes through the base class, which runs buildUi and then loadUsers, so the list
	 * exists before it is filled.
	 */
	protected ListDeleteDialog(User user,String title,JFrame frame,String helpId,String tooltip,String[] texts){

		super(user,title,frame);
		enableHelp(helpId);
		list.setToolTipText(tooltip);
		this.texts=texts;
	}

	/**
	 * Ce que la liste propose.
	 */
	protected abstract Object[] items() throws Exception;

	/**
	 * Supprime un élément choisi.
	 */
	protected abstract void delete(Object item) throws Exception;

	/**
	 * Les groupes créés par l'utilisateur courant dont les membres sont de la classe donnée.
	 */
	protected final Object[] ownGroups(String typeName) throws Exception{

		java.util.Vector groups=new java.util.Vector();
		AbstractGroup[] l=Group.listForPerson(user);
		for(int i=0;i<l.length;i++)
			if(l[i].typeName.equals(typeName))
				groups.add(l[i]);
		return groups.toArray();
	}

	protected final void loadUsers(){

		// The renderer is detached while the list data is replaced and attached again once the
		// items are in place.
		list.setCellRenderer(null);

		Object[] items;

		try{
			items=items();
		}catch(Exception e){
			// loadUsers runs inside the base constructor, so on failure the dialog hides and
			// disposes itself before it was ever shown.
			JOptionPane.showMessageDialog(this,"Erreur lors de la suppression:\n"+e.getMessage(),getTitle(),JOptionPane.ERROR_MESSAGE);
			this.setVisible(false);
			this.dispose();
			return;
		}

		list.setListData(items);
		list.setCellRenderer(ItemCellRenderer.instance);
	}

	protected final void buildUi(){

		// Préparation
		GridBagConstraints constraints=new GridBagConstraints();
		constraints.fill=GridBagConstraints.BOTH;
		constraints.anchor=GridBagConstraints.CENTER;
		constraints.insets=new Insets(30,30,30,30);

		// Liste
		JScrollPane s=new JScrollPane(list=new JList());
		s.setPreferredSize(new Dimension(200,200));

		// Panneau de boutons
		JPanel p=new JPanel(new GridBagLayout());
		p.setOpaque(false);

		constraints.gridx=0;
		constraints.gridy=0;
		p.add(deleteButton=DataBlock.createButton("Supprimer",Color.RED),constraints);
		constraints.gridx=1;
		p.add(cancelButton=DataBlock.createButton("Annuler",Color.GRAY),constraints);

		// Disposition des composants
		constraints.gridx=0;
		constraints.gridy=0;
		constraints.weightx=1;
		constraints.weighty=1;
		this.add(s,constraints);
		constraints.gridy=1;
		constraints.weightx=0;
		constraints.weighty=0;
		this.add(p,constraints);

		// Ecouteurs
		deleteButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	public final void actionPerformed(ActionEvent e){

		if(cancelButton.equals(e.getSource())){
			setVisible(false);
			this.dispose();
			return;
		}

		if(deleteButton.equals(e.getSource())){
			Object[] l=list.getSelectedValues();
			if(l.length==0) return;
			// Any answer other than Yes leaves the selection untouched and the dialog open.
			if(JOptionPane.showConfirmDialog(this,texts[0],texts[1],JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)!=JOptionPane.YES_OPTION) return;
			for(int i=0;i<l.length;i++){
				try{
					delete(l[i]);
				}catch(Exception ex){
					// A failure on one entry is reported on its own and does not stop the
					// remaining deletions.
					AppLogger.instance.severe("Impossible de supprimer "+l[i]+" !");
					JOptionPane.showMessageDialog(this,"Erreur lors de la suppression de "+l[i]+"\n"+ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
				}
			}
			JOptionPane.showMessageDialog(this,texts[2],texts[3],JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
		}
	}
}
