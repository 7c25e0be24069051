/*
 * A button that draws its own face: a solid foreground fill, then a vertical gradient of nested
 * rectangles, then its text three times with small offsets for an embossed look. Swing's border,
 * fill and focus painting are switched off so that only this drawing shows.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;

/**
 * JButton de base avec les couleurs plus avancées et ombrées.
 * 
 */
final class GradientButton extends JButton {
	/*
	 * Transparence pour l'effet de fondu.
	 */
	private final static AlphaComposite[] fadeComposites = new AlphaComposite[10];
	static {
		for(int i=0; i < 10; i++)
			fadeComposites[i] = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,((float)(1f-(float)i/10f)));
	}
	/**
	 * Constructeur de base.
	 * 
	 */
	public GradientButton() {
		super();
		setPreferredSize(new Dimension(200, 80));

		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
	}

    @Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		g.setColor(getForeground());
		g.fillRect(0,0,getWidth(),getHeight());
		
		Color tmpColor = getForeground();
		
		int rIni = tmpColor.darker().darker().getRed();
		int gIni = tmpColor.darker().darker().getGreen();
		int bIni = tmpColor.darker().darker().getBlue();
		
		int rFin = tmpColor.getRed();
		int gFin = tmpColor.getGreen();
		int bFin = tmpColor.getBlue();
		
		// Steps run from i = 0 to height, shading from the twice-darkened foreground to the
		// foreground itself. Each rectangle is inset by i/3 horizontally and by i vertically. For
		// an 80-pixel-high button, height = 32, so 33 rectangles are drawn.
		double height = getHeight()/2.5;
		for(double i=0; i<=height; i++) {
			g.setColor(new Color(	(int)(rIni + i * (rFin - rIni)/height),
									(int)(gIni + i * (gFin - gIni)/height),
									(int)(bIni + i * (bFin - bIni)/height)));
			
			((Graphics2D)g).drawRect((int)(i/3),(int)(i),getWidth() - (int)(2*i/3),getHeight() - (int)(i*2));
		}
			
		// The font size is a third of the button height, for example 26.67 at 80 pixels.
		g.setFont(g.getFont().deriveFont(getHeight()/3f));
		
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D bounds = metrics.getStringBounds(getText(),g);
		
		// First a darker copy one pixel up and left, then a lighter one one pixel down and right,
		// then the middle colour at the exact centre on top.
		g.setColor(getForeground().darker().darker());
		g.drawString(getText(),(int)((getWidth() - bounds.getWidth())/2-1),(int)((getHeight() + bounds.getHeight())/2-1));
		g.setColor(getForeground().darker().brighter());
		g.drawString(getText(),(int)((getWidth() - bounds.getWidth())/2+1),(int)((getHeight() + bounds.getHeight())/2)+1);
		g.setColor(getForeground().darker());
		g.drawString(getText(),(int)((getWidth() - bounds.getWidth())/2),(int)((getHeight() + bounds.getHeight())/2));
	}
}
