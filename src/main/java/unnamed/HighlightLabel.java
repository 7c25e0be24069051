package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Etiquette qui passe en rouge si la date associée est celle du jour.
 * 
 */
final class HighlightLabel extends JLabel {
	/*
	 * Entrée associée à l'étiquette.
	 */
	DateTime entry;

	/**
	 * Constructeur d'une étiquette sans libellé.
	 *
	 * @see JLabel
	 */
	public HighlightLabel() {
		super();
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Constructeur d'une étiquette avec un libellé.
	 *
	 * @see JLabel
	 */
	public HighlightLabel(String label) {
		super(label);
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		
		if(this.entry != null) {
			DateTime now = new DateTime();
			
			// The colour changes after painting, so red appears from the next repaint on. Nothing
			// sets it back once the date no longer matches.
			if((this.entry.day == now.day) && (this.entry.month == now.month) && (this.entry.year == now.year))
				this.setForeground(Color.red);
		}
	}
}
