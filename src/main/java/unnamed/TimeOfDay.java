/*
 * Holds a weekday index from 0 (lundi), an hour and a minute; toString gives text such as "mardi à
 * 09h05".
 */
package unnamed;

public final class TimeOfDay
{
    public int day;
    public int hour;
    public int minute;
    private String[] dayNames = { "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche" };

    public final String toString()
    {
        return this.dayNames[this.day]+" à "+String.format("%1$02d", new Integer(this.hour))+"h"+String.format("%1$02d", new Integer(this.minute));
    }

    // Indice du créneau de 15 minutes dans la semaine
    public final int toSlotIndex()
    {
        // There are 96 slots per day, so day 1 at 09:40 gives 96+36+2 = 134.
        return 96*this.day + 4*this.hour + this.minute/15;
    }
}
