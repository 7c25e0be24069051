package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Règle des heures dans le chronogramme
 */
final class HourRuler extends JPanel {
	/** Niveau de zoom */
	double zoom = 1;

	/** Décalage à droite des barres de défilement horizontal */
	int scrollOffset = 0;

	/**
	 * Creates a new instance of HourRuler
	 */
	public HourRuler() {
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(400, 30));
	}

	/**
	 * Dessin du panneau
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Zoom is kept at least 1, so the ruler is never narrower than the panel.
		if (zoom < 1)
			zoom = 1;
		int width = (int) ((getWidth() - 10) * zoom);
		// scrollOffset is a percentage of the zoomed width: width 1000 and offset 25 start at
		// 1000/100*25 - 10 = 240 px.
		double start = (width / 100D) * scrollOffset - 10;
		double offset = width / 24D;
		g.setClip(0, 0, getWidth(), getHeight());
		for (int h = 0; h < 24; h++) {
			String text = h + "h";
			FontMetrics fm = g.getFontMetrics();
			Rectangle2D rect = fm.getStringBounds(text, g);
			g.drawString(text, (int) ((h * offset) - (rect.getWidth() / 2.0) - start), (int) ((getHeight() + rect.getHeight()) / 2.0));
		}
		// 25 ticks for 24 labels, so both ends of the day get a tick.
		for (int h = 0; h <= 24; h++) {
			int posx = (int) ((h * offset) - start);
			g.drawLine(posx, getHeight() - 7, posx, getHeight());
		}
	}
}
