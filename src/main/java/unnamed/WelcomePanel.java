/*
 * Paints the welcome screen: the background image stretched to the panel, a logo scaled by how
 * many times the panel width contains the image width, and two centred greeting lines shown only
 * when sesame.session is set. The panel is created double-buffered.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import velmedex.persoCode.cdrom.Sesame;

/**
 * Panneau d'accueil (fond, logo, message de bienvenue).
 * 
 */
public final class WelcomePanel extends JPanel {
	/*
	 * Sesame associé.
	 */
	private Sesame sesame;

	/**
	 * Crée un panneau d'accueil associé au Sesame spécifié.
	 * 
	 */
	public WelcomePanel(Sesame sesame, LayoutManager layout) {
		super(layout,true);
		this.sesame = sesame;
	}

	@Override
	public final void paintComponent(Graphics g) {
		/*
		 * On redimensionne l'image de fond en fonction du panneau.
		 */
		if(this.sesame.backgroundImage != null)
			g.drawImage(sesame.backgroundImage,0,0,getWidth(),getHeight(),this);
		
		int multiplier = 1;
		// getWidth returns -1 until the image is loaded, hence the check. The multiplier is an
		// integer ratio of at least 1. For example, an 800-pixel image in a 1600-pixel panel gives
		// 2, which draws the logo at (20, 20) at 400 by 100.
		if(this.sesame.backgroundImage != null && this.sesame.backgroundImage.getWidth(this) > 0)
			multiplier = Math.max(1, getWidth() / this.sesame.backgroundImage.getWidth(this));
		int x = 10 * multiplier;
		int y = 10 * multiplier;
		int w = 200 * multiplier;
		int h =  50 * multiplier;
		
		if(this.sesame.logoImage != null)
			g.drawImage(sesame.logoImage,x,y,w,h,this);
		
		if(sesame.session != null) {
			/*
			 * Niveau 1
			 */
			g.setFont(new Font(g.getFont().getName(),Font.BOLD,20));
			g.setColor(new Color(16,16,128));
		
			String message1 = "Bonjour " + sesame.session;
			int stringOffset1 = g.getFontMetrics().stringWidth(message1);
			int stringHeight1 = g.getFontMetrics().getHeight();
		
			// Each line is centred horizontally. The first baseline sits at height / 6.8, for
			// example 100 for a 680-pixel panel. The second line is lower by two thirds of the
			// bold font's line height.
			g.drawString(message1,(getWidth() - stringOffset1) / 2, (int)(getHeight() / 6.8));
		
			/*
			 * Niveau 2
			 */
			g.setFont(new Font(g.getFont().getName(),Font.PLAIN,16));
			
			String message2 = "Bienvenue sur votre logiciel PersoCode";
			int stringOffset2 = g.getFontMetrics().stringWidth(message2);
			
			g.drawString(message2,(getWidth() - stringOffset2) / 2, (int)((getHeight()  / 6.8) + (stringHeight1 / 1.5)));
		}
		
		super.paintComponent(g);
	}
}
