package unnamed;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panneau des options d'un type de code (permanent, occasionnel, périodique, multi-activités, de
 * date à date) et de ses sous-parties : l'activer ou le désactiver fait de même pour son contenu.
 */
public class RightTypePanel extends JPanel {
	public RightTypePanel(LayoutManager layout) {
		super(layout);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : getComponents())
			c.setEnabled(enabled);
	}
}
