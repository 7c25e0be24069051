package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gestion du popup menu de la liste des alertes.
 * 
 */
final class PopupMenuHandler extends MouseAdapter {
	/*
	 * Boîte des alertes parente.
	 */
	private AlertsDialog owner;
    
	/**
	 * Constructeur basique.
	 */
	PopupMenuHandler(AlertsDialog owner) {
		super();
		this.owner = owner;
	}
    
	/**
	 * Gère les clics de souris.
	 */
	@Override
	public final void mousePressed(MouseEvent event) {
		this.showPopupIfTriggered(event);
	}

	/**
	 * Gère les clics de souris.
	 */
	@Override
	public final void mouseReleased(MouseEvent event) {
		this.showPopupIfTriggered(event);
	}
    
	/**
	 * Gère l'affichage du menu.
	 */
	private final void showPopupIfTriggered(MouseEvent event) {
		// Checked on both press and release because platforms raise the popup trigger on one or
		// the other. The menu opens at the click point.
		if(event.isPopupTrigger())
			this.owner.popupMenu.show(event.getComponent(),event.getX(),event.getY());
	}
}
