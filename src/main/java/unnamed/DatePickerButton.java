/*
 * Shows a date as the button's text and lets the user change it through a modal CalendarDialog. A
 * raw click reaches CalendarOpenListener, registered through super.addActionListener, which calls
 * showCalendar. Listeners added through the overridden addActionListener go into a separate list
 * and only hear the event fired after the dialog closes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.EventListenerList;

public final class DatePickerButton extends JButton {
    private DateTime date;
    private String language = "fr";
    private EventListenerList listeners = new EventListenerList();
    private String[] monthNames = monthNamesFrancais;

    private static final String[] monthNamesDeutsch = {"Januar", "Februar", "Maerz", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
    private static final String[] monthNamesEnglish = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private static final String[] monthNamesFrancais = {"Janvier", "F\u00e9vrier", "Mars", "Avril", "Mai", "Juin", "Juillet", "Ao\u00fbt", "Septembre", "Octobre", "Novembre", "D\u00e9cembre"};

    public DatePickerButton() {
        // language is set to fr here, so the French month names are chosen and the dialog opens in
        // French.
        this.language = "fr";
        try {
            if (this.language.equals("fr")) {
                this.monthNames = monthNamesFrancais;
            } else if (this.language.equals("en")) {
                this.monthNames = monthNamesEnglish;
            } else if (this.language.equals("de")) {
                this.monthNames = monthNamesDeutsch;
            }
            this.date = new DateTime();
            super.addActionListener(new CalendarOpenListener(this));
            updateText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps outside listeners off the raw button click; fireDateActionPerformed calls them
     * instead.
     */
    @Override
    public final void addActionListener(ActionListener actionListener) {
        this.listeners.add(ActionListener.class, actionListener);
    }

    @Override
    public final void removeActionListener(ActionListener actionListener) {
        this.listeners.remove(ActionListener.class, actionListener);
    }

    private void fireDateActionPerformed(ActionEvent actionEvent) {
        // the listener list holds pairs of listener type and listener
        Object[] listenerList = this.listeners.getListenerList();
        for (int i = 0; i < listenerList.length; i++) {
            if (listenerList[i] == ActionListener.class) {
                ((ActionListener) listenerList[i + 1]).actionPerformed(actionEvent);
            }
        }
    }

    private void updateText() {
        setText("" + this.date.day + ' ' + this.monthNames[this.date.month - 1] + ' ' + this.date.year);
    }

    /**
     * The button must be showing and have a parent, because its screen position and top-level
     * container are read. setVisible(true) blocks on the modal dialog, so the date is read back
     * only once a day click or a close hides it, and listeners fire every time, changed or not.
     */
    public final void showCalendar() {
        try {
            CalendarDialog picker = new CalendarDialog(this.date, this.language);
            Point locationOnScreen = this.getLocationOnScreen();
            // Places the dialog a quarter of the button width to the left and 5 pixels above the
            // button's bottom edge.
            int chosenLocX = ((int) locationOnScreen.getX()) - (getWidth() / 4);
            int chosenLocY = ((int) locationOnScreen.getY()) + getHeight() - 5;
            Component c = getParent();
            while (c.getParent() != null) {
                c = c.getParent();
            }
            // Keeps the right and bottom edges 10 pixels inside the top-level container. With the
            // button at screen x 100 and width 80, x is 80, but a container at x 0 with width 250
            // limits it to 250 - 199 - 10 = 41.
            picker.setLocation(Math.min(chosenLocX, ((c.getX() + c.getWidth()) - picker.getWidth()) - 10), Math.min(chosenLocY, ((c.getY() + c.getHeight()) - picker.getHeight()) - 10));
            picker.setModal(true);
            picker.setVisible(true);
            this.date = new DateTime(picker.getSelectedDate());
            updateText();
            updateText();
            picker.dispose();
            fireDateActionPerformed(new ActionEvent(this, 1001, "Date changed"));
        } catch (DateException e) {
            e.printStackTrace();
        }
    }

    public final void setDate(DateTime date) {
        this.date = new DateTime(date);
        updateText();
    }

    public final DateTime getDate() {
        return new DateTime(this.date);
    }
}
