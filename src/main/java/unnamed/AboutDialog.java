package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Boîte "A propos" : logo, version et date de la version du logiciel.
 */
public final class AboutDialog extends JDialog implements ActionListener {
	private JButton okButton;

	public AboutDialog(JFrame owner) {
		super(owner, "A propos", true);
		setContentPane(new DialogBackgroundPanel());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.gridx = 0;
		URL url = Thread.currentThread().getContextClassLoader().getResource(AppConfig.verbose ? "Icones/logo.gif" : "Icones/logo_persocode.gif");
		if (url != null) {
			gbc.gridy = 0;
			getContentPane().add(new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(url).getScaledInstance(200, 50, Image.SCALE_FAST))), gbc);
		}
		gbc.gridy = 1;
		getContentPane().add(new JLabel("<HTML><center><B><H3><FONT COLOR = #029FD2>PersoCode Multi-Activités v" + AppConfig.version
				+ "</H3></B><P>Version du " + AppConfig.buildDate + "<P><FONT COLOR = #808080>support@vendor.example", SwingConstants.CENTER), gbc);
		gbc.gridy = 2;
		getContentPane().add(okButton = DataBlock.createButton("OK", Color.BLUE), gbc);
		okButton.addActionListener(this);
		pack();
		setLocationRelativeTo(null);
	}

	public final void actionPerformed(ActionEvent e) {
		dispose();
	}
}
