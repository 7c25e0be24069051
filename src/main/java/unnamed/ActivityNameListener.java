/*
 * Keeps an activity dialog's color preview showing the text currently typed in its name field.
 */
package unnamed;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class ActivityNameListener implements CaretListener {

    private ActivityDialog owner;

    ActivityNameListener(ActivityDialog owner) {
        this.owner = owner;
    }

    public final void caretUpdate(CaretEvent evt) {
        owner.previewPanel.setText(owner.nameField.getText());
    }
}
