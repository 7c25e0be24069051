/*
 * Background job that reads the event history from each connected gate box of the frame's user
 * into saved journal entries, then reloads the journal table. For each box it locates the box if
 * its bus address or interface is unknown, opens a ModbusClient over a TcpTransport or
 * SerialTransport chosen from the box's interface row, reads the history and resets it on the box.
 * Passes repeat every refreshInterval seconds until cancel clears running, and an interval of zero
 * or less gives one pass. An exception escaping a pass ends the job with an error dialog and a log
 * entry.
 */
package unnamed;

import javax.swing.JOptionPane;

final class LogDownloadTask extends BackgroundTask {

    // Attributes
    private boolean running = true;
    /**
     * Frame whose user, journal table and refresh interval drive each pass.
     */
    private JournalFrame owner;


    // Constructors
    LogDownloadTask(JournalFrame _owner) {
        super();
        owner = _owner;
    }


    // Methods
    @Override
    public final void cancel() {
        // The running flag is read only at the top of each pass, so clearing it does not stop a
        // pass already under way; the flag is set before the base class is told to cancel.
        running = false;
        super.cancel();
    }


    /**
     * Returns null in every case; the results reach the user only through the saved entries and
     * the reloaded table model.
     */
    @Override
    public final Object doInBackground() {
        try {
            while(running) {

                // Met à jour les journaux.
                final Access[] boxes = GateBox.getBoxesForManager(owner.user);

                // The box list is requested again on every pass, and each element is cast to
                // GateBox wherever box fields are read.
                for(int b = 0; b < boxes.length; ++b) {
                    // Only boxes marked connected are read; the others are skipped for this pass.
                    if( ((GateBox) boxes[b]).connected ) {
                        // A -1 bus address or interface number means the box's location is
                        // unknown, so downloadJournal is called for it before any link is opened.
                        if( ((GateBox) boxes[b]).jbusAddress == -1 || ((GateBox) boxes[b]).interfaceNo == -1 ) {
                            TcpTransport.downloadJournal(((GateBox) boxes[b]));
                        }

                        // Still -1 after that call means the box was not found: an error dialog is
                        // shown and the loop moves on to the next box.
                        if( ((GateBox) boxes[b]).jbusAddress == -1 ) {
                            JOptionPane.showMessageDialog(null,"Portier " + boxes[b] + " introuvable !","Téléchargement du journal",JOptionPane.ERROR_MESSAGE);
                            continue;
                        }

                        // The interface row is loaded by number and its tcpIp flag picks a
                        // TcpTransport to name and port or a SerialTransport on name, both
                        // addressed to the box's bus address; a missing row throws SQLException
                        // here, outside the inner try, which ends the whole job.
                        Rs485Interface rs485 = new Rs485Interface(((GateBox) boxes[b]).interfaceNo);
                        ModbusClient modbus = rs485.tcpIp
                                    ? new ModbusClient(new TcpTransport(rs485.name,rs485.port),((GateBox) boxes[b]).jbusAddress)
                                    : new ModbusClient(new SerialTransport(rs485.name),((GateBox) boxes[b]).jbusAddress);

                        // The progress dialog is created before the link opens and is hidden and
                        // disposed in the finally block below whatever happens.
                        final ProgressDialog wait = new ProgressDialog("<HTML><CENTER>Téléchargement du journal du boitier<P>" + boxes[b] + " en cours...");
                        AlarmController alarms;
                        try {
                            modbus.open();
                            alarms = new AlarmController(modbus);

                            try {
                                // A failed readCode triggers one rediscovery. The link is closed,
                                // the box is located again and reopened with its current bus
                                // address on the interface where it was found.
                                alarms.readCode();
                            } catch(Exception e1) {

                                modbus.close();
                                // The dialog is hidden while the box is relocated and shown again
                                // just before the new link is opened.
                                wait.setVisible(false);
                                TcpTransport.downloadJournal(((GateBox) boxes[b]));

                                if( ((GateBox) boxes[b]).jbusAddress == -1 ) {
                                    JOptionPane.showMessageDialog(null,"Portier " + boxes[b] + " introuvable !","Téléchargement du journal",JOptionPane.ERROR_MESSAGE);
                                    // Disposing here and continuing still runs the finally block
                                    // of this try for the box.
                                    wait.dispose();
                                    continue;
                                }

                                ((GateBox) boxes[b]).update();
                                wait.setVisible(true);
                                rs485 = new Rs485Interface(((GateBox) boxes[b]).interfaceNo);
                                modbus = rs485.tcpIp
                                            ? new ModbusClient(new TcpTransport(rs485.name,rs485.port),((GateBox) boxes[b]).jbusAddress)
                                            : new ModbusClient(new SerialTransport(rs485.name),((GateBox) boxes[b]).jbusAddress);
                                modbus.open();
                                alarms = new AlarmController(modbus);
                            }

                            final EventRecord[] events = alarms.readHistory();
                            for(int h = 0; h < events.length; ++h) {
                                // The history is read in order and ends at the first event whose
                                // code is -1; anything after that sentinel is ignored.
                                if( events[h].eventCode == -1 ) break;

                                User who;

                                // The event code picks the user the entry is credited to: the
                                // listed codes look the user up from the event's detail value as
                                // of its timestamp, -127, -124 and 2 map to user 4, 7 and 8 to
                                // user 3, 9 and 10 to user 2, and any other code to user 5. For
                                // example code 33 searches the code history, while code 9 always
                                // gives user 2.
                                switch(events[h].eventCode) {
                                    case -128:
                                    case -126:
                                    case -125:
                                    case -123:
                                    case -122:
                                    case -121:
                                    case -120:
                                    case -119:
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 17:
                                    case 33:
                                    case 49:
                                    case 65:
                                    case 81:
                                    case 97:
                                    case 113:
                                        who = CodeHistoryDao.findUserByValue(events[h].detail, events[h].timestamp);
                                        break;
                                    case -127:
                                    case -124:
                                    case 2:
                                        who = User.getUser(4);
                                        break;
                                    case 7:
                                    case 8:
                                        who = User.getUser(3);
                                        break;
                                    case 9:
                                    case 10:
                                        who = User.getUser(2);
                                        break;
                                    default:
                                        who = User.getUser(5);
                                }

                                // A failed lookup, or a null result for a fixed id, falls back to
                                // user 5.
                                if( who == null ) {
                                    who = User.getUser(5);
                                }

                                // The event code is narrowed to short for storage, and each entry
                                // is saved as soon as it is built, before the next event is read.
                                final JournalEntry entry = new JournalEntry(who, ((GateBox) boxes[b]),events[h].timestamp,(short)events[h].eventCode, events[h].detail);
                                entry.save();
                            }

                            // The box's history is reset only after every event up to the sentinel
                            // has been saved; an exception earlier skips the reset.
                            alarms.reset();
                        } catch(Exception e2) {
                            // A failure on one box is printed and rethrown as ConfigException,
                            // abandoning the remaining boxes of this pass.
                            e2.printStackTrace();
                            throw new ConfigException(e2.getMessage());
                        } finally {
                            // Runs on success, on failure and on continue alike: the dialog is
                            // hidden and released and the link is closed.
                            wait.setVisible(false);
                            wait.dispose();
                            modbus.close();
                        }
                    }
                }

                ((JournalTableModel) owner.journalTable.getModel()).entries = JournalEntry.loadByManager(owner.user);
                // The model's entries were just replaced by a fresh load for the user, and
                // revalidate asks the table to lay itself out again.
                owner.journalTable.revalidate();

                // Zero or a negative interval means a single pass; otherwise the interval is in
                // seconds, so 60 gives a sleep of 60000 ms.
                if( owner.refreshInterval <= 0 ) {
                    running = false;
                } else {
                    Thread.sleep(owner.refreshInterval * 1000);
                }
            }
        } catch(Exception e) {
            // Because the whole while loop sits inside this try, any exception reaching here ends
            // the job after the dialog and the severe log entry.
            JOptionPane.showMessageDialog(null,"Erreur lors du téléchargement du journal !","Erreur",JOptionPane.ERROR_MESSAGE);
            AppLogger.instance.severe("Erreur lors de la construction du journal !");
        }

        return null;
    }
}
