package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HistoryPopupListener extends MouseAdapter {
    private HistoryDialog parent;

    HistoryPopupListener(final HistoryDialog parent) {
        this.parent = parent;
    }

    @Override
    public final void mousePressed(final MouseEvent mevt) {
        this.showPopupIfTriggered(mevt);
    }

    @Override
    public final void mouseReleased(final MouseEvent mevt) {
        this.showPopupIfTriggered(mevt);
    }

    private void showPopupIfTriggered(final MouseEvent mevt) {
        if (mevt.isPopupTrigger()) {
            parent.popupMenu.show(mevt.getComponent(), mevt.getX(), mevt.getY());
        }
    }
}
