/*
 * Handles a click on a day cell by writing the cell's stored date into the dialog's currentDate
 * and hiding the dialog, which ends the modal wait in showCalendar.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DayClickListener extends MouseAdapter {
    private CalendarDialog dialog;

    DayClickListener(CalendarDialog calendarDialog) {
        this.dialog = calendarDialog;
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvt) {
        this.dialog.currentDate = ((HighlightLabel) mouseEvt.getSource()).entry;
        this.dialog.setVisible(false);
    }
}
