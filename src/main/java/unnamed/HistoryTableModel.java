package unnamed;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table over the ListItem array, switchable between the 15 full columns and 8 simple ones.
 * Full-view indexes are the ones the comparators' sortDirection slots use.
 */
final class HistoryTableModel extends AbstractTableModel {
    private boolean simpleView = true;
    private static String[] fullHeaders
            = new String[]{
        "Utilisateur",
        "Portier",
        "Type de code",
        "Délivré par",
        "Début",
        "Fin",
        "Délivré le",
        "Usage multiple",
        "S0",
        "S1",
        "S2",
        "Périodicité",
        "Jours valides",
        "nb de trimestres",
        "Activité"
    };
    private static String[] simpleHeaders
            = new String[]{
        "Utilisateur",
        "Portier",
        "Type de code",
        "Fin",
        "Périodicité",
        "Jours valides",
        "nb de trimestres",
        "Activité"
    };
    /**
     * Used as given, not copied: sortRows reorders this same array. A null array shows as zero
     * rows.
     */
    ListItem[] rows;

    public HistoryTableModel(final ListItem[] rows) {
        super();
        this.rows = rows;
    }

    @Override
    public final int getColumnCount() {
        if (this.simpleView) {
            return HistoryTableModel.simpleHeaders.length;
        } else {
            return HistoryTableModel.fullHeaders.length;
        }
    }

    @Override
    public final int getRowCount() {
        if (rows != null) {
            return this.rows.length;
        } else {
            return 0;
        }
    }

    @Override
    public final String getColumnName(final int columnIndex) {
        if (this.simpleView) {
            return HistoryTableModel.simpleHeaders[columnIndex];
        } else {
            return HistoryTableModel.fullHeaders[columnIndex];
        }
    }

    @Override
    public final Object getValueAt(final int rowIndex, int columnIndex) {
        // maps the columns of the simple view to those of the full view
        final int[] columnIndexes = new int[8];
        // Slot 0 keeps the array default 0, the user column. Example: simple column 3, "Fin", maps
        // to full column 5.
        columnIndexes[1] = 1;
        columnIndexes[2] = 2;
        columnIndexes[3] = 5;
        columnIndexes[4] = 11;
        columnIndexes[5] = 12;
        columnIndexes[6] = 13;
        columnIndexes[7] = 14;
        if (this.simpleView) {
            columnIndex = columnIndexes[columnIndex];
        }
        switch (columnIndex) {
            case 0:
                return this.rows[rowIndex].owner;
            case 1:
                return this.rows[rowIndex].box;
            case 2:
                return this.rows[rowIndex].codeType;
            case 3:
                return this.rows[rowIndex].manager;
            case 4:
                if (this.rows[rowIndex].codeType.isPeriodic()) {
                    // Periodic codes show the date shifted by their start hour.
                    return this.rows[rowIndex].startTime.plusHours(this.rows[rowIndex].periodStartHour);
                } else {
                    return this.rows[rowIndex].startTime;
                }
            case 5:
                if (this.rows[rowIndex].codeType.isPeriodic()) {
                    // Shifted by periodStartHour + periodDuration - 24. For example, start hour 8 and
                    // duration 10 give an offset of -6 hours.
                    return this.rows[rowIndex].endTime.plusHours(
                            this.rows[rowIndex].periodStartHour + this.rows[rowIndex].periodDuration - 24);
                } else {
                    try {
                        // Non-periodic codes show the end date, or "Inconnue" if there is none.
                        return new DateTime(this.rows[rowIndex].endTime);
                    } catch (Exception ex) {
                        return "Inconnue";
                    }
                }

            case 6:
                return this.rows[rowIndex].date;
            case 7:
                // The column is "Usage multiple", so a single-use code reads "Non".
                if (this.rows[rowIndex].unique) {
                    return "Non";
                } else {
                    return "Oui";
                }
            case 8:
                if (this.rows[rowIndex].s0Enabled) {
                    return "Active";
                } else {
                    return "Inactive";
                }
            case 9:
                if (this.rows[rowIndex].s1Enabled) {
                    return "Active";
                } else {
                    return "Inactive";
                }
            case 10:
                if (this.rows[rowIndex].s2Enabled) {
                    return "Active";
                } else {
                    return "Inactive";
                }
            case 11:
                if (this.rows[rowIndex].codeType.isPeriodic()) {
                    if (this.rows[rowIndex].codeType.number == 64) {
                        return "Hebdo.";
                    } else {
                        return "Journ.";
                    }
                } else {
                    return null;
                }
            case 12:
                final String[] weekDays = new String[]{"lundi", "mardi", "merdredi", "jeudi", "vendredi", "samedi", "dimanche"};
                final String[] dailyDays = new String[]{"Du lun. au sam.", "Sam. et dim.", "Du lun. au ven.", "Tous les jours"};
                if (this.rows[rowIndex].codeType.isPeriodic()) {
                    if (this.rows[rowIndex].codeType.number == 64) {
                        // periodDayHour must be 0..6, with 0 for Monday. dayScheduleIndex must be 0..3 for the
                        // daily labels. Other values throw.
                        return weekDays[this.rows[rowIndex].periodDayHour];
                    } else {
                        return dailyDays[this.rows[rowIndex].dayScheduleIndex];
                    }
                } else {
                    return null;
                }
            case 13:
                if (this.rows[rowIndex].codeType.number == 63) {
                    // Shown one-based, so a stored 0 reads "1".
                    return "" + (this.rows[rowIndex].periodEndIndex + 1);
                } else {
                    return null;
                }
            case 14:
                if (this.rows[rowIndex].codeType.number == 67) {
                    try {
                        // If the activity lookup fails, the cell is left empty.
                        return new SqlActivity(this.rows[rowIndex].activityId).activityName;
                    } catch (Exception ex) {
                        return null;
                    }
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    public final void setSimpleView(final boolean simpleMode) {
        this.simpleView = simpleMode;
        // A HEADER_ROW event tells a JTable the column structure changed, so it rebuilds its
        // columns for the new view.
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    public final void sortRows(final int fromRow, final int toRow, final Comparator comparator) {
        // Sorts in place. fromRow is inclusive and toRow is exclusive. Listeners are not notified
        // here.
        Arrays.sort(this.rows, fromRow, toRow, comparator);
    }
}
