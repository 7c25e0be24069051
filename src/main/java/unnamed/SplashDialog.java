/*
 * Shows a borderless, always-on-top dialog with one label, centred on the screen and made visible
 * by the constructor itself. The caller must hide or dispose it when it is no longer needed.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Fenêtre sans décoration affichant un message au centre de l'écran.
 * 
 */
public final class SplashDialog extends JDialog {
	public SplashDialog(String label) {
		super();

		this.setUndecorated(true);
		this.setAlwaysOnTop(true);
		
		/*
		 * Chargement des composants.
		 */
		this.getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(30,30,30,30);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		this.getContentPane().add(new JLabel(label),constraints);

		// pack gives the dialog its real size before centring. On a 1920-pixel-wide screen, a
		// 300-pixel dialog gets x = (1920 - 300) / 2 = 810.
		this.pack();
                
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		int x = (int)((screenSize.getWidth() - this.getWidth()) / 2);
		int y = (int)((screenSize.getHeight() - this.getHeight()) / 2);

		/*
		 * On centre la fenêtre ...
		 */
		this.setLocation(x,y);

		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}
}
