/*
 * Shows a modal month calendar made of a header with month and year arrows, a row of weekday
 * names, a six-week grid of day cells and a line with today's date. The constructor picks French,
 * English or German labels, builds the layout and fills the grid from currentDate. The four arrow
 * buttons report to actionPerformed, which shifts currentDate and refills the grid. A click on a
 * day cell, through DayClickListener, stores that cell's date in currentDate and hides the dialog,
 * after which the caller reads getSelectedDate.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

final class CalendarDialog extends JDialog implements ActionListener {
    private static final String[] monthNamesDeutsch = {"Januar", "Februar", "Maerz", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
    private static final String[] monthNamesEnglish = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private static final String[] monthNamesFrancais = {"Janvier", "F\u00e9vrier", "Mars", "Avril", "Mai", "Juin", "Juillet", "Ao\u00fbt", "Septembre", "Octobre", "Novembre", "D\u00e9cembre"};
    /**
     * Hidden frame, built once in the static block, that is passed as owner to every dialog this
     * class creates.
     */
    private static JFrame ownerFrame;
    private static final String[] weekdayNamesDeutsch = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};
    private static final String[] weekdayNamesEnglish = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
    private static final String[] weekdayNamesFrancais = {"Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di"};
    /**
     * Package-visible so DayClickListener can set it; refreshDisplay reads only its month and
     * year, and getSelectedDate returns it as it is.
     */
    DateTime currentDate;
    /**
     * Row 0 holds the seven weekday headers, and rows 1 to 6 hold the 42 clickable day cells.
     */
    private HighlightLabel[][] days;
    private JButton nextMonthButton;
    private JLabel monthLabel = new JLabel();
    /**
     * French labels are the defaults, and they stay in place when the constructor gets a language
     * other than fr, en or de.
     */
    private String[] monthNames = monthNamesFrancais;
    private JButton prevMonthButton;
    private String todayPrefix = "Aujourd'hui, le ";
    private JButton yearDownButton;
    private JLabel yearLabel = new JLabel();
    private JButton yearUpButton;
    private String[] weekdayNames = weekdayNamesFrancais;

    static {
        // Shared owner for all the dialogs, given a 1-by-1 image as its icon.
        JFrame jFrame = new JFrame();
        ownerFrame = jFrame;
        jFrame.setIconImage(new BufferedImage(1, 1, 6));
    }

    /**
     * language is compared with equals, so it must not be null. date must have a month from 1 to
     * 12, because month names are looked up at index month - 1.
     */
    public CalendarDialog(DateTime date, String language) throws DateException {
        super(ownerFrame, "Calendrier", true);
        if (language.equals("fr")) {
            this.monthNames = monthNamesFrancais;
            this.weekdayNames = weekdayNamesFrancais;
            this.todayPrefix = "Aujourd'hui, le ";
        } else if (language.equals("en")) {
            this.monthNames = monthNamesEnglish;
            this.weekdayNames = weekdayNamesEnglish;
            this.todayPrefix = "Today is ";
        } else if (language.equals("de")) {
            this.monthNames = monthNamesDeutsch;
            this.weekdayNames = weekdayNamesDeutsch;
            this.todayPrefix = "Heute ist der ";
        }
        this.currentDate = new DateTime(date);
        layoutComponents();
    }

    /**
     * Builds all components once; later only the texts and colours of the day cells change, in
     * refreshDisplay.
     */
    private void layoutComponents() throws DateException {
        setUndecorated(false);
        setSize(199, 176);
        setModal(true);
        EtchedBorder lineBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
        JPanel yearPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 1));
        yearPanel.setPreferredSize(new Dimension(190, 26));
        yearPanel.setBorder(lineBorder);
        this.prevMonthButton = new PrevMonthButton();
        this.prevMonthButton.setPreferredSize(new Dimension(10, 20));
        this.prevMonthButton.setBorderPainted(false);
        this.prevMonthButton.setFocusPainted(false);
        this.prevMonthButton.addActionListener(this);
        this.nextMonthButton = new NextMonthButton();
        this.nextMonthButton.setPreferredSize(new Dimension(10, 20));
        this.nextMonthButton.setBorderPainted(false);
        this.nextMonthButton.setFocusPainted(false);
        this.nextMonthButton.addActionListener(this);
        this.monthLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.monthLabel.setPreferredSize(new Dimension(70, 20));
        this.monthLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        this.yearLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.yearLabel.setPreferredSize(new Dimension(50, 20));
        this.yearLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        JPanel yearChangePanel = new JPanel(new GridLayout(2, 1));
        yearChangePanel.setPreferredSize(new Dimension(20, 20));
        this.yearUpButton = new YearUpButton();
        this.yearUpButton.setPreferredSize(new Dimension(20, 10));
        this.yearUpButton.setBorderPainted(false);
        this.yearUpButton.setFocusPainted(false);
        this.yearUpButton.addActionListener(this);
        this.yearDownButton = new YearDownButton();
        this.yearDownButton.setPreferredSize(new Dimension(20, 10));
        this.yearDownButton.setBorderPainted(false);
        this.yearDownButton.setFocusPainted(false);
        this.yearDownButton.addActionListener(this);
        yearChangePanel.add(this.yearUpButton);
        yearChangePanel.add(this.yearDownButton);
        yearPanel.add(this.prevMonthButton);
        yearPanel.add(this.monthLabel);
        yearPanel.add(this.nextMonthButton);
        yearPanel.add(this.yearLabel);
        yearPanel.add(yearChangePanel);
        // Eight rows: the weekday header, six weeks, and the today line.
        JPanel daysPanel = new JPanel(new GridLayout(8, 1));
        daysPanel.setBackground(Color.white);
        JPanel[] weekPanels = new JPanel[8];
        // One GridLayout instance is shared by rows 0 to 6, each laid out as one row of seven
        // cells; row 7 gets its own single-cell layout for the today text.
        GridLayout gridLayout = new GridLayout(1, 7);
        for (int i = 0; i < 8; i++) {
            weekPanels[i] = new JPanel(i == 7 ? new GridLayout(1, 1) : gridLayout);
            weekPanels[i].setBackground(Color.white);
            daysPanel.add(weekPanels[i]);
        }
        weekPanels[0].setBorder(lineBorder);
        this.days = new HighlightLabel[7][];
        for (int i2 = 0; i2 < 7; i2++) {
            this.days[i2] = new HighlightLabel[7];
        }
        for (int i3 = 0; i3 < 7; i3++) {
            this.days[0][i3] = new HighlightLabel(this.weekdayNames[i3]);
            weekPanels[0].add(this.days[0][i3]);
        }
        // Only rows 1 to 6 get a DayClickListener, so the weekday headers do not react to clicks.
        for (int i4 = 1; i4 < 7; i4++) {
            for (int j = 0; j < 7; j++) {
                this.days[i4][j] = new HighlightLabel();
                if (i4 > 0) {
                    this.days[i4][j].addMouseListener(new DayClickListener(this));
                }
                weekPanels[i4].add(this.days[i4][j]);
            }
        }
        weekPanels[7].setBorder(lineBorder);
        DateTime todayDate = new DateTime();
        // Today's date comes from the no-argument DateTime and is fixed when the dialog is built.
        // The month name is taken at index month - 1, so month 3 shows the third name.
        weekPanels[7].add(new JLabel(this.todayPrefix + todayDate.day + ' ' + this.monthNames[todayDate.month - 1] + ' ' + todayDate.year));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(yearPanel, "North");
        panel.add(daysPanel, "Center");
        getContentPane().add(panel);
        refreshDisplay();
    }

    /**
     * Refills the 42 cells for the month and year in currentDate; its day field plays no part
     * here.
     */
    private void refreshDisplay() throws DateException {
        this.monthLabel.setText(this.monthNames[this.currentDate.month - 1]);
        this.yearLabel.setText("" + this.currentDate.year);
        // If dayOfWeek gives 3, the grid starts 3 days before the DateTime built from month and
        // year. If it gives 0, the grid starts 7 days before, so the first row is a whole week of
        // the previous month rather than none.
        int dow = new DateTime(this.currentDate.month, this.currentDate.year).dayOfWeek();
        // the grid starts with the days of the previous month leading up to the first of the month
        DateTime date = new DateTime(this.currentDate.month, this.currentDate.year).minusDays(dow == 0 ? 7 : dow);
        int selectedMonth = this.currentDate.month;
        // Each cell keeps its DateTime in entry, which DayClickListener hands back on a click;
        // date advances by one day per cell across rows 1 to 6.
        for (int i = 1; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                this.days[i][j].entry = date;
                this.days[i][j].setText("" + date.day);
                // Days of the neighbouring months are drawn gray, and those of the shown month
                // black.
                this.days[i][j].setForeground(selectedMonth == date.month ? Color.black : Color.gray);
                date = date.plusDays(1);
            }
        }
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvt) {
        // Each button moves currentDate by one year or one month. Any other source leaves it
        // unchanged but still triggers a refresh.
        if (actionEvt.getSource().equals(this.yearDownButton)) {
            this.currentDate = this.currentDate.minusYears(1);
        } else if (actionEvt.getSource().equals(this.yearUpButton)) {
            this.currentDate = this.currentDate.plusYears(1);
        } else if (actionEvt.getSource().equals(this.prevMonthButton)) {
            this.currentDate = this.currentDate.minusMonths(1);
        } else if (actionEvt.getSource().equals(this.nextMonthButton)) {
            this.currentDate = this.currentDate.plusMonths(1);
        }
        // refreshDisplay declares DateException, which this listener method cannot throw, so the
        // exception is caught and printed.
        try {
            refreshDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself. If the dialog is closed without a day click, this is the date as
     * last moved by the arrows, or else the date given at construction.
     */
    public final DateTime getSelectedDate() {
        return this.currentDate;
    }
}
