/*
 * Paints the seven weekday names in equal horizontal bands with eight separator lines. Both are
 * scaled by zoom and shifted up by scrollPercent of the zoomed height. For a height of 300, zoom 2
 * and scrollPercent 25: h = 600, each band is about 85.7, and everything moves up by 150.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

final class DaySidePanel
	extends
		JPanel
{
	/**
	 * A vertical scale factor. Values below 1 are raised to 1 when the panel paints.
	 */
	double zoom = 1.0;
	/**
	 * The offset as a percentage of the zoomed height, not of the visible height.
	 */
	int scrollPercent = 0;
	private static final String DAY_NAMES[] =
	{
		"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"
	};

	public DaySidePanel()
	{
		super();
		/* -------------------------------------------------------- */
		this.setBackground(Color.WHITE);
		this.setPreferredSize(new Dimension(70, 300));
	}

	@Override
	protected final void paintComponent(final Graphics g)
	{
    super.paintComponent(g);
    /* -------------------------------------------------------- */
    if (this.zoom < 1.0) this.zoom = 1.0;
    final int h;
    final double bx, dy;
    final double marginTopPx;
    double tmp;
    /* -------------------------------------------------------- */
    h = (int)(this.getHeight() * this.zoom);
    // tmp first holds the zoomed height for the offset, then is divided by 7 to give the band
    // height dy.
    marginTopPx = (tmp = h) * this.scrollPercent / 100.0;
    dy = (tmp /= 7);
    g.setClip(0, 0, this.getWidth(), this.getHeight());
    /* -------------------------------------------------------- */
    for (int i = 0; i < 7; i++)
    {
			final Rectangle2D bounds;
			int sy;
			int sx;
			/* -------------------------------------------------------- */
			bounds = g.getFontMetrics().getStringBounds(DAY_NAMES[i], g);
			// Baseline of day i: the band's top plus half a band plus half the text height, minus
			// the offset. For i = 2 in the example above, that is about 171 + 43 + half the text
			// height - 150.
			sy = (int)((((tmp = i) * dy) + (dy / 2.0)
					+ (bounds.getHeight() / 2.0)) - marginTopPx);
			// Each name is centred horizontally in the panel's width.
			sx = (int)((this.getWidth() - bounds.getWidth()) / 2.0);
			g.drawString(DAY_NAMES[i], sx, sy);
    }
    /* -------------------------------------------------------- */
    for (int i = 0; i < 8; i++)
    {
    	final double sy;
    	/* -------------------------------------------------------- */
    	sy = ((i * dy) - marginTopPx);
    	g.drawLine(0, (int)sy, this.getWidth(), (int)sy);
    }
  }
}
