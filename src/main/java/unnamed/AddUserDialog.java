/*
 * Collects a new person's civil details, login properties, optional photo and group memberships,
 * and saves them as a User owned by the current user. buildUi creates every field and lays them
 * out in nested panels. loadUsers then fills groupList and civilityBox, which are null until
 * buildUi has run. actionPerformed handles the Add, Cancel and photo buttons, telling them apart
 * by event source. After a successful add it sets userAdded and disposes the dialog. loginField
 * and mobilePhoneField are package-visible so LoginFillListener can copy the mobile number into an
 * empty login.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class AddUserDialog extends UserDialogBase {
	private JComboBox civilityBox;
	private JTextField firstNameField;
	private JTextField lastNameField;
	private JTextField addressField;
	private JTextField postalCodeField;
	private JTextField cityField;
	private JTextField phoneField;
	/**
	 * Package-visible so LoginFillListener can read it and fill it in.
	 */
	JTextField loginField;
	private JTextField passwordField;
	/**
	 * Package-visible so LoginFillListener can read it when it loses focus.
	 */
	JTextField mobilePhoneField;
	private JTextField companyField;
	private JCheckBox modifiableCheckBox;
	private JCheckBox activeCheckBox;
	private JButton addButton;
	private JButton cancelButton;
	private JButton photoButton;
	private JList groupList;
	private JPanel groupsPanel;
	/**
	 * Becomes true only after a file that loads as an image has been picked. While it is false the
	 * saved user gets a null photo, not the default icon shown on the button.
	 */
	private boolean photoChanged = false;
	/**
	 * Public result for the caller. It becomes true only after the save and every group add have
	 * succeeded, so a cancelled or failed add leaves it false.
	 */
	public boolean userAdded = false;

	public AddUserDialog(User currentUser, JFrame frame) {
		super(currentUser, "Ajout d'un utilisateur", frame);
		enableHelp("AddUserBox");
	}

	/**
	 * Runs two independent loads, each with its own catch. A failure while reading groups is
	 * logged and shown, but the civility box is still filled.
	 */
	@Override
	protected final void loadUsers() {
		String[] civilities;
		// The renderer is detached while the model is rebuilt and reattached after the catch, so
		// this happens even when the group load fails.
		this.groupList.setCellRenderer(null);
		try {
			AbstractGroup[] groups;
			groups = Group.listForPerson(this.user);
			DefaultListModel listModel;
			// The model is cleared first, so a repeated call rebuilds the list instead of
			// appending the same groups twice.
			listModel = (DefaultListModel) this.groupList.getModel();
			listModel.removeAllElements();
			// Only groups whose typeName is the User class name are offered. Groups that hold
			// other kinds of members are skipped.
			for (int i = 0; i < groups.length; i++)
				if (groups[i].typeName.equals(
						User.class.getName()))
					((DefaultListModel) this.groupList.getModel())
							.addElement(groups[i]);
		} catch (Exception e) {
			AppLogger.instance.severe(
					"Impossible de récupérer la liste des groupes !");

			JOptionPane.showMessageDialog(this,
					"Impossible de récupérer la liste des groupes !",
					"Ajout d'un utilisateur", JOptionPane.ERROR_MESSAGE);
		}

		this.groupList.setCellRenderer(ItemCellRenderer.instance);
		try {
			civilities = User.getCivilities();
			// Each flag goes from 0 to 1 when its standard title appears in the fetched list, and
			// missing titles are appended afterwards. For example, a fetched list {"M.", "Dr."}
			// ends as M., Dr., Mme., Melle.
			int hasMr = 0;
			int hasMrs = 0;
			int hasMiss = 0;
			for (int i = 0; i < civilities.length; i++) {
				this.civilityBox.addItem(civilities[i]);
				if (civilities[i].equals("M."))
					hasMr = 1;
				if (civilities[i].equals("Mme."))
					hasMrs = 1;
				if (civilities[i].equals("Melle."))
					hasMiss = 1;
			}
			if (hasMr == 0)
				this.civilityBox.addItem("M.");
			if (hasMrs == 0)
				this.civilityBox.addItem("Mme.");
			if (hasMiss == 0)
				this.civilityBox.addItem("Melle.");
			// After the loop and the appends the box holds at least three items, so index 1 always
			// exists. With an empty fetched list it selects "Mme.". If getCivilities throws, this
			// line is never reached.
			this.civilityBox.setSelectedIndex(1);
		} catch (Exception e) {
			AppLogger.instance.severe(
					"Impossible de récupérer la liste des civilités !");
			JOptionPane.showMessageDialog(this,
					"Impossible de récupérer la liste des civilités !",
					"Ajout d'un utilisateur",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected final void buildUi() {
		// One constraints object is shared by every add in this method. fill BOTH and the 2-pixel
		// insets are set once and apply to all cells, while the grid position and span are reset
		// before each add.
		GridBagConstraints constraints;
		(constraints = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);

		JPanel civilPanel;
		(civilPanel = new JPanel(new GridBagLayout())).setOpaque(
				false);
		civilPanel.setBorder(
				BorderFactory.createTitledBorder("Etat civil"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		// Spanning eight rows puts the photo in column 0 beside all the label and field rows 0 to
		// 7 of this panel.
		constraints.gridheight = 8;
		civilPanel.add(
				this.photoButton = new JButton(User.defaultPhoto),
				constraints);

		// Clicks reach actionPerformed's photo branch. The button is non-opaque and borderless, so
		// only the image shows.
		this.photoButton.addActionListener(this);
		this.photoButton.setOpaque(false);
		this.photoButton.setBorderPainted(false);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Civilité:"), constraints);

		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Prénom:"), constraints);

		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Nom:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.civilityBox = new JComboBox(),
				constraints);

		// An editable combo also accepts a typed title that is not in the list. actionPerformed
		// reads it with getSelectedItem cast to String.
		this.civilityBox.setEditable(true);
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.firstNameField = new JTextField(15),
				constraints);

		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.lastNameField = new JTextField(15),
				constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Société:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.companyField = new JTextField(8),
				constraints);

		constraints.gridx = 2;
		constraints.gridy = 2;
		// Width 2 spans columns 2 and 3, so the address sits under both the first-name and
		// last-name fields.
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Adresse:"), constraints);

		constraints.gridx = 2;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		civilPanel.add(
				this.addressField = new JTextField(31),
				constraints);

		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Code Postal:"), constraints);

		constraints.gridx = 2;
		constraints.gridy = 4;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Ville:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 5;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.postalCodeField = new JTextField(8),
				constraints);

		constraints.gridx = 2;
		constraints.gridy = 5;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		civilPanel.add(
				this.cityField = new JTextField(20),
				constraints);

		constraints.gridx = 1;
		constraints.gridy = 6;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Téléphone:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.phoneField = new JTextField(8),
				constraints);

		constraints.gridx = 2;
		constraints.gridy = 6;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				new JLabel("Tél. portable:"), constraints);

		constraints.gridx = 2;
		constraints.gridy = 7;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		civilPanel.add(
				this.mobilePhoneField = new JTextField(8),
				constraints);

		// On focus loss, an empty login field receives the mobile number.
		this.mobilePhoneField.addFocusListener(
				new LoginFillListener(this));
		JPanel propertiesPanel;
		(propertiesPanel =
				new JPanel(new GridBagLayout())).setOpaque(false);
		propertiesPanel.setBorder(
				BorderFactory.createTitledBorder("Propriétés"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		propertiesPanel.add(
				new JLabel("Identifiant:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		propertiesPanel.add(
				this.loginField = new JTextField(15),
				constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		propertiesPanel.add(
				new JLabel("Mot de passe:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		propertiesPanel.add(
				this.passwordField = new JTextField(20),
				constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		propertiesPanel.add(
				this.modifiableCheckBox = new JCheckBox(
						"Modif. autorisée"),
				constraints);

		this.modifiableCheckBox.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		// The Actif box starts checked, so new users are active unless it is unticked.
		propertiesPanel.add(
				this.activeCheckBox = new JCheckBox(
						"Actif", true),
				constraints);

		this.activeCheckBox.setOpaque(false);

		this.groupsPanel = new JPanel(new GridBagLayout());
		this.groupsPanel.setOpaque(false);
		this.groupsPanel.setBorder(
				BorderFactory.createTitledBorder(
						"Groupe(s) d'appartenance"));

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;

		// The list is built on a DefaultListModel because loadUsers casts getModel() to that
		// class. Any other model would make that cast fail.
		JScrollPane groupScrollPane;
		(groupScrollPane = new JScrollPane(
				this.groupList = new JList(new DefaultListModel())))
				.setPreferredSize(new
										   Dimension(200, 150));

		this.groupsPanel.add(groupScrollPane,
				constraints);
		JPanel detailsPanel;
		(detailsPanel =
				new JPanel(new GridBagLayout())).setOpaque(
				false);
		// Each panel has its own grid, so positions restart at 0,0 for every new panel.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		detailsPanel.add(this.groupsPanel,
				constraints);


		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		detailsPanel.add(propertiesPanel,
				constraints);

		JPanel buttonPanel;
		(buttonPanel = new JPanel(
				new GridBagLayout())).setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		buttonPanel.add(
				this.addButton = DataBlock.createButton(
						"Ajouter", Color.GREEN),
				constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		buttonPanel.add(
				this.cancelButton = DataBlock.createButton(
						"Annuler", Color.GRAY),
				constraints);

		// The three panels are stacked in rows 0, 1 and 2: civil details, then groups beside
		// properties, then the buttons.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		getContentPane().add(civilPanel,
				constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		getContentPane().add(detailsPanel,
				constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		getContentPane().add(buttonPanel,
				constraints);

		// Both buttons share actionPerformed with the photo button. The handler compares the event
		// source against each button field.
		this.addButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.photoButton.setToolTipText(
				"Cliquez sur la photo pour la modifier");

		this.civilityBox.setToolTipText(
				"Veuillez préciser la civilité du nouvel utilisateur");

		this.firstNameField.setToolTipText(
				"Veuillez préciser le prénom du nouvel utilisateur");

		this.lastNameField.setToolTipText(
				"Veuillez préciser le nom du nouvel utilisateur");

		this.addressField.setToolTipText(
				"Veuillez préciser l'adresse du nouvel utilisateur");

		this.postalCodeField.setToolTipText(
				"Veuillez préciser le code postal du nouvel utilisateur");

		this.cityField.setToolTipText(
				"Veuillez préciser la ville du nouvel utilisateur");

		this.phoneField.setToolTipText(
				"Veuillez préciser le numéro de téléphone du nouvel utilisateur");

		this.loginField.setToolTipText(
				"<HTML>Veuillez préciser l'identifiant du nouvel utilisateur" +
						"<P>Cet identifiant sera utilisé pour obtenir" +
						" des codes de façon autonomne");

		this.passwordField.setToolTipText(
				"<HTML>Veuillez préciser le mot de passe du nouvel utilisateur" +
						"<P>Ce mot de passe sera utilisé pour obtenir" +
						" des codes de façon autonomne");

		this.mobilePhoneField.setToolTipText(
				"Veuillez préciser le numéro de téléphone portable du nouvel utilisateur");

		this.companyField.setToolTipText(
				"Veuillez préciser la société du nouvel utilisateur");

		this.modifiableCheckBox.setToolTipText(
				"Indique si l'utilisateur peut modifier ultérieurement son profil de façon autonomne");

		this.activeCheckBox.setToolTipText(
				"Indique si l'utilisateur est autorisé à obtenir des codes (indépendament des droits)");

		this.groupList.setToolTipText(
				"Veuillez sélectionner les groupes auquels vous souhaitez que l'utilisateur appartienne");
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Cancel closes the dialog with userAdded still false.
		if (this.cancelButton.equals(event.getSource())) {
			setVisible(false);
			dispose();
			return;
		}
		if (this.addButton.equals(event.getSource())) {
			int i;
			// Last name is the only required field. Only an exactly empty value is rejected.
			if ("".equals(this.lastNameField.getText())) {
				JOptionPane.showMessageDialog(this,
						"Vous devez remplir le champ 'Nom'",
						"Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				// A non-empty postal code must parse as an int, so "75001" passes and "7500A"
				// throws and is refused. An empty code is replaced with "0". The field text itself
				// is what gets stored, so "01000" keeps its leading zero.
				if (!"".equals(this.postalCodeField.getText()))
					i = Integer.parseInt(this.postalCodeField.getText());
				else
					this.postalCodeField.setText("0");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						"Le code postal doit etre numérique",
						"Saisie incorrecte",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				User[] duplicates;
				duplicates = User.findByName(this.lastNameField.getText(),
						this.firstNameField.getText());

				// Matching is by last and first name. If the lookup throws, the error is only
				// logged and the add goes ahead without the duplicate check.
				Object duplicate = null;
				// Only No cancels. Closing the box returns -1, so the add continues.
				if ((duplicates.length != 0) && (JOptionPane.showConfirmDialog(this,
						"<HTML>Il existe déjà un ou plusieurs <FONT COLOR=#FF0000><I>" + this.firstNameField.getText() +
								" " + this.lastNameField.getText() + "</I></FONT> !<BR>" +
								"Voulez-vous néanmoins continuer ?",
						"Doublon trouvé !",
						JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION))
					return;
			} catch (Exception e) {
				AppLogger.instance.severe(
						"Impossible de vérifier la présence de doublons lors de l'ajout d'un utilisateur !");
			}
			// The new user is owned by the user who opened the dialog.
			User newUser;
			(newUser = new User()).ownerId = this.user.id;
			newUser.civility = ((String) this.civilityBox.getSelectedItem());
			newUser.lastName = this.lastNameField.getText();
			newUser.firstName = this.firstNameField.getText();
			newUser.address = this.addressField.getText();
			newUser.postalCode = this.postalCodeField.getText();
			newUser.city = this.cityField.getText();
			newUser.company = this.companyField.getText();
			newUser.phone = this.phoneField.getText();
			newUser.mobilePhone = this.mobilePhoneField.getText();
			// The icon is taken only after a photo has been chosen; otherwise the stored photo is
			// null.
			newUser.photo = (this.photoChanged ? (ImageIcon) this.photoButton.getIcon() : null);
			newUser.login = this.loginField.getText();
			newUser.password = this.passwordField.getText();
			newUser.editable = this.modifiableCheckBox.isSelected();
			newUser.active = this.activeCheckBox.isSelected();
			try {
				// The constructor is used as a lookup. If it returns normally, the login and
				// password pair already exists and the add is refused. Any exception it throws
				// sends control into the catch, where the user is saved.
				new User(newUser.login, newUser.password);
				JOptionPane.showMessageDialog(this,
						"Login et mot de passe déjà utilisés !",
						"Saisie incorrecte", JOptionPane.ERROR_MESSAGE);
				return;
			} catch (Exception e) {
				try {
					// The user is saved before joining groups, so each group receives the stored
					// user. If a group add throws, the user is already saved, the error is shown
					// and the dialog stays open.
					newUser.save();
					Object[] selectedGroups;
					// Only the groups selected in the list are joined. With no selection the user
					// belongs to none.
					selectedGroups = this.groupList.getSelectedValues();
					for (i = 0; i < selectedGroups.length; i++)
						((Group) selectedGroups[i]).addElement(
								newUser);

					JOptionPane.showMessageDialog(this,
							"Utilisateur ajouté !",
							"Ajout d'utilisateur",
							JOptionPane.INFORMATION_MESSAGE, null);
				} catch (Exception ex) {
					AppLogger.instance.severe(
							"Impossible d'ajouter l'utilisateur !");

					JOptionPane.showMessageDialog(this,
							"Erreur lors de l'ajout:\n" + ex.getMessage(),
							"Ajout d'utilisateur", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Reached only when the save and all group adds completed without an exception.
				this.userAdded = true;
				setVisible(false);
				dispose();
				return;
			}
		}
		// Picking a photo does not save anything. It only swaps the button icon for the next Add.
		if (this.photoButton.equals(event.getSource())) {
			JFileChooser chooser;
			(chooser = new JFileChooser()).setFileFilter(new JpegFileFilter());
			// Cancelling the chooser leaves the current photo and the photoChanged flag as they were.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The chosen file is loaded and scaled to 100 by 150 pixels whatever its original
				// proportions.
				ImageIcon photo;
				(photo = new ImageIcon(
						chooser.getSelectedFile().getAbsolutePath()))
						.setImage(
								photo.getImage().getScaledInstance(100, 150, 2));

				// When the file does not load as an image, its width or height stays -1. The file
				// is then rejected and the previous photo kept.
				if ((photo.getIconWidth() == -1) || (photo.getIconHeight() == -1)) {
					JOptionPane.showMessageDialog(this,
							"Ceci n'est pas une photo valide", "Erreur", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Showing the photo on the button is how it is carried to the Add branch, which
				// reads getIcon().
				this.photoButton.setIcon(photo);
				this.photoChanged = true;
			}
		}
	}
}
