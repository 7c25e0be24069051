/*
 * Forwards a raw click on the date picker button to its showCalendar method, which opens the
 * calendar dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CalendarOpenListener implements ActionListener {
    private DatePickerButton picker;

    CalendarOpenListener(DatePickerButton datePickerButton) {
        this.picker = datePickerButton;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvt) {
        this.picker.showCalendar();
    }
}
