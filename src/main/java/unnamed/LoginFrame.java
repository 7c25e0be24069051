/*
 * Shows an undecorated login window built on UserDialogBase, with a logo, a version label,
 * username and password fields and OK and Quit buttons. buildUi lays out the widgets and registers
 * this frame as the action listener of both fields and both buttons, so actionPerformed routes
 * each Enter press and click to login or to exit. login replaces the inherited user with a User
 * built from the typed credentials and hides the window. When that constructor throws, user
 * becomes null, an error dialog is shown and the fields are cleared for another try. Quit shuts a
 * local database down, flushes the log and ends the process.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class LoginFrame extends UserDialogBase {
	private JTextField usernameField;
	private JPasswordField passwordField;
	private JButton okButton, quitButton;
	private Image logoImage;

	public LoginFrame() {
		super(new User(), "", (JFrame) null);
		enableHelp("Authentifier");
		// Width is the height times 1.618, so a frame 300 pixels high becomes 485 wide.
		setSize(new Dimension((int) (1.618 * getHeight()), getHeight()));
		centerOnScreen();
		setVisible(true);
	}

	@Override
	protected final void buildUi() {
		URL url;
		// AppConfig.verbose chooses between two logo resources; if the resource is not found,
		// logoImage stays null and no logo label is added.
		if ((url = Thread.currentThread().getContextClassLoader().getResource(AppConfig.verbose ? "Icones/logo.gif" : "Icones/logo_persocode.gif")) != null)
			logoImage = getToolkit().getImage(url);
		// Waits until the logo is fully loaded before it is scaled; any exception here is only
		// logged and the window is still built.
		try {
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(logoImage, 0);
			tracker.waitForAll();
		} catch (Exception e) {
			AppLogger.instance.warning("Impossible de charger le logo !");
		}
		// One constraints object is reused for every add; GridBagLayout copies it on each add, so
		// every position is set just before its own add call.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		JPanel logoPanel = new JPanel(new GridBagLayout());
		logoPanel.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		if (logoImage != null)
			logoPanel.add(new JLabel(new ImageIcon(logoImage.getScaledInstance(200, 50, Image.SCALE_FAST))), gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		logoPanel.add(new JLabel("<HTML><center><B><H3><FONT COLOR = #029FD2>PersoCode Multi-Activités v" + AppConfig.version + "</H3></B><P><FONT COLOR = #808080>support@vendor.example", SwingConstants.CENTER), gbc);
		JPanel authPanel = new JPanel(new GridBagLayout());
		authPanel.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		authPanel.add(new JLabel("Identifiant:"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		authPanel.add(usernameField = new JTextField(10), gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		authPanel.add(new JLabel("Mot de passe:"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		authPanel.add(passwordField = new JPasswordField(10), gbc);
		JPanel okPanel = new JPanel(new GridBagLayout());
		okPanel.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		okPanel.add(okButton = DataBlock.createButton("OK", Color.BLUE), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		okPanel.add(quitButton = DataBlock.createButton("Quitter", Color.GRAY), gbc);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The three panels take rows 0, 1 and 2 of column 0, top to bottom.
		getContentPane().add(logoPanel, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		getContentPane().add(authPanel, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		getContentPane().add(okPanel, gbc);
		// Enter in either field and a click on either button all arrive in actionPerformed.
		usernameField.addActionListener(this);
		passwordField.addActionListener(this);
		okButton.addActionListener(this);
		quitButton.addActionListener(this);
		usernameField.setToolTipText("Veuillez saisir votre identifiant");
		passwordField.setToolTipText("Veuillez saisir votre mot de passe");
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		// A local database is shut down before exit while a remote one is left alone; a shutdown
		// error is ignored, so the exit still happens.
		if (quitButton.equals(evt.getSource())) {
			try {
				if (!DatabaseManager.remote)
					DatabaseManager.shutdown();
			} catch (Exception e) {
			}
			// The log is flushed first because System.exit ends the JVM and never returns.
			AppLogger.instance.flushAndClose();
			System.exit(0);
		} else if (okButton.equals(evt.getSource()))
			login();
		else if (usernameField.equals(evt.getSource())) {
			// Enter in the username field while the password is empty moves focus to the password
			// field instead of logging in.
			if (passwordField.getPassword().length == 0) {
				passwordField.requestFocus();
				return;
			}
			login();
		} else if (passwordField.equals(evt.getSource())) {
			// Likewise, Enter in the password field with an empty username sends focus back to the
			// username field.
			if ("".equals(usernameField.getText())) {
				usernameField.requestFocus();
				return;
			}
			login();
		}
	}

	/**
	 * Overridden so that nothing is loaded; it only removes the frame's decorations.
	 */
	@Override
	protected final void loadUsers() {
		setUndecorated(true);
	}

	private final void login() {
		// Any exception from the User constructor counts as a failed login.
		try {
			user = new User(usernameField.getText(), new String(passwordField.getPassword()));
			// On success the frame is hidden, not disposed, and user holds the new User.
			setVisible(false);
		} catch (Exception e) {
			AppLogger.instance.warning("Login ou mot de passe erroné !");
			// Setting user to null ensures a failed attempt leaves no earlier User in place.
			user = null;
			JOptionPane.showMessageDialog(this, "Login ou mot de passe erroné !", "Echec de l'authentification", JOptionPane.ERROR_MESSAGE);
			// Both fields are emptied and focus returns to the username field for the next
			// attempt.
			usernameField.setText("");
			passwordField.setText("");
			usernameField.requestFocus();
		}
	}
}
