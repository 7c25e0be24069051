/*
 * Window that pages through a given array of users one at a time and lets the operator take the
 * one shown or ask for a new one. The outcome is left in selectedUser: the shown user after OK,
 * null after New. Previous and Next move index, and showCurrent redraws the label and enables only
 * the moves that keep index inside the array.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Contrôleur d'interface de sélection d'un utilisateur parmi une liste, ou de
 * choix d'un nouvel utilisateur.
 */
public final class UserChoiceDialog extends UserDialogBase {

	private User[] users;
	private int index = 0;
	private JButton okButton;
	private JButton newButton;
	private JButton nextButton;
	private JButton prevButton;
	private JLabel infoLabel;
	public User selectedUser;

	/**
	 * Contructeur.
	 * 
	 * @param cu
	 *            Utilisateur connecté.
	 * @param usrs
	 *            Liste d'utilisateurs à sélectionner.
	 * @param win
	 *            Fenêtre principale.
	 */
	public UserChoiceDialog(User cu, User[] usrs, JFrame win) {
		super(cu, "Choix d'un utilisateur", win);
		enableHelp("RapidoPanel");
		users = usrs;
		// Called after users is assigned; loadUsers does nothing while users is null.
		loadUsers();
	}

	@Override
	protected final void buildUi() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The label sits in row 0 and the button panel in row 1 of the content pane; the same
		// constraints object is reused, so each position is reset before its add.
		add(infoLabel = new JLabel(), gbc);
		infoLabel.setBorder(BorderFactory
				.createTitledBorder("Utilisateur"));
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		buttonPanel.add(okButton = new JButton("OK"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		buttonPanel.add(newButton = new JButton("Nouveau"), gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		buttonPanel.add(prevButton = new JButton("Precedent"), gbc);
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		buttonPanel.add(nextButton = new JButton("Suivant"), gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		getContentPane().add(buttonPanel, gbc);
		okButton.addActionListener(this);
		newButton.addActionListener(this);
		prevButton.addActionListener(this);
		nextButton.addActionListener(this);
	}

	@Override
	protected final void loadUsers() {
		if (users != null) {
			showCurrent();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (okButton.equals(ev.getSource())) {
			// users[index] is in range here because showCurrent disables the moves at either end
			// of the array.
			selectedUser = users[index];
			setVisible(false);
			dispose();
		} else if (newButton.equals(ev.getSource())) {
			// Closing with null in selectedUser is how this choice differs from OK.
			selectedUser = null;
			setVisible(false);
			dispose();
		} else if (prevButton.equals(ev.getSource())) {
			index--;
			showCurrent();
		} else if (nextButton.equals(ev.getSource())) {
			index++;
			showCurrent();
		}
	}

	private final void showCurrent() {
		// Example with three users: index 0 enables only Next, index 1 enables both, index 2
		// enables only Previous; a single user disables both.
		if (users.length == 1) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
		} else if (index == 0) {
			nextButton.setEnabled(true);
			prevButton.setEnabled(false);
		} else if (index == users.length - 1) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(true);
		} else {
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
		}
		// The HTML shows the user's toString as a heading, then company, address, city with postal
		// code, phone and mobile, one per paragraph.
		String text = "<HTML><B><H2>";
		text += users[index];
		text += "</H2></B><P>";
		text += "Société : " + users[index].company;
		text += "<P>";
		text += "Adresse : " + users[index].address;
		text += "<P>";
		text += "Ville : " + users[index].city + ' '
				+ users[index].postalCode;
		text += "<P>";
		text += "Téléphone : " + users[index].phone;
		text += "<P>";
		text += "Mobile : " + users[index].mobilePhone;
		text += "<P>";
		infoLabel.setText(text);
		infoLabel.setIcon(users[index].photo);
		// Resizes the window to fit the new text and photo.
		pack();
	}
}
