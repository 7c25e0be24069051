/*
 * Each click on the list flips the check box of the currently selected row, which is how the batch
 * confirmation's pre-ticked codes get unticked or ticked again. Nothing happens when no row is
 * selected.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;

final class BatchListClickListener extends MouseAdapter {
    private final JList list;

    BatchListClickListener(JList list) {
        super();
        this.list = list;
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
        final int index = list.getSelectedIndex();
        if (index < 0) {
            return;
        }
        final JCheckBox cb = (JCheckBox) list.getModel().getElementAt(index);
        cb.setSelected(!cb.isSelected());
    }


}
