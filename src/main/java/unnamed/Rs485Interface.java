/*
 * Maps one row of INTERFACE_RS485, a TCP/IP or serial link belonging to a host, to an object.
 * Instances are either loaded by interface number, which fills every field, or built from a host
 * registration key and then inserted with save, which fills id. findByRegKey combines both lookups
 * to list every interface of a host.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class Rs485Interface {

    // Attributes
    public int id = -1;
    /**
     * Host row number, resolved from the registration key or read from the table; save writes it
     * into NO_HOST.
     */
    private int hostId = -1;
    /**
     * True for a TCP/IP link, which also uses port; false for a serial link identified by name
     * alone.
     */
    public boolean tcpIp = false;
    public String name = "";
    public int port = -1;


    // Constructors
    public Rs485Interface(String _regKey, boolean _tcpIp, String _name, int _port) throws SQLException {
        // The id stays -1 until save; an unknown key throws SQLException before the object is
        // complete.
        super();
        this.tcpIp = _tcpIp;
        this.name = _name;
        this.port = _port;
        this.hostId = findHostIdByRegKey(_regKey);
    }

    public Rs485Interface(int _numInt) throws SQLException {
        super();

        // Columns are read by position from SELECT *, so the table's column order must be number,
        // host, type flag, name, port.
        final String query = "SELECT * FROM INTERFACE_RS485 WHERE NO_INT = ?";
        final PreparedStatement st = DatabaseManager.getConnection().prepareStatement(query);
        try {
            st.setInt(1,_numInt);

            final ResultSet rs = st.executeQuery();
            if( rs.next() ) {
                this.id = rs.getInt(1);
                this.hostId = rs.getInt(2);
                this.tcpIp = rs.getBoolean(3);
                this.name = rs.getString(4);
                this.port = rs.getInt(5);
            } else {
                // An unknown number is an error rather than an object with default fields.
                throw new SQLException("Numéro d'interface inexistant !");
            }
        } finally {
            st.close();
        }
    }


    // Methods
    public final static Rs485Interface[] findByRegKey(String _regKey) throws SQLException {
        final String query = "SELECT NO_INT FROM INTERFACE_RS485 WHERE NO_HOST = ?";
        final PreparedStatement st = DatabaseManager.getConnection().prepareStatement(query);
        final Vector temp = new Vector();
        try {
            // The host id is resolved first, so an unknown key throws before anything is listed;
            // each found number is then loaded through the number constructor, one extra query per
            // interface.
            st.setInt(1, findHostIdByRegKey(_regKey));

            final ResultSet rs = st.executeQuery();

            while( rs.next() ) {
                temp.add(new Rs485Interface(rs.getInt(1)));
            }
        } finally {
            st.close();
        }

        // A host with no interfaces yields an empty array, not null.
        final Rs485Interface[] manager = new Rs485Interface[temp.size()];
        System.arraycopy(temp.toArray(),0,manager,0,manager.length);

        return manager;
    }

    private final static int findHostIdByRegKey(String _regKey) throws SQLException {
        // The key comparison ignores case on both sides; if several hosts match, the first row
        // returned wins.
        final String query = "SELECT NO_HOST FROM HOSTS WHERE UCASE(REGKEY) = UCASE(?)";
        final PreparedStatement st = DatabaseManager.getConnection().prepareStatement(query);
        try {
            st.setString(1,_regKey);

            final ResultSet rs = st.executeQuery();

            if( rs.next() ) {
                return rs.getInt(1);
            } else {
                throw new SQLException("REGKEY inexistant !");
            }
        } finally {
            st.close();
        }
    }

    /**
     * Each call inserts a new row, so saving the same object twice creates two rows.
     */
    public final void save() throws SQLException {
        PreparedStatement st;

        final String query = "INSERT INTO INTERFACE_RS485 (NO_HOST, TYPE_IP, NAME, PORT) VALUES (?,?,?,?)";
        st = DatabaseManager.getConnection().prepareStatement(query);
        try {
            st.setInt(1,this.hostId);
            st.setBoolean(2,this.tcpIp);
            st.setString(3,this.name);
            st.setInt(4,this.port);
            st.executeUpdate();
        } finally {
            st.close();
        }

        // IDENTITY() returns the key generated by the preceding insert, which becomes this
        // object's id.
        st = DatabaseManager.getConnection().prepareStatement("CALL IDENTITY();");
        try {
            ResultSet rs = st.executeQuery();
            if( rs.next() ) {
                id = rs.getInt(1);
            } else {
                throw new SQLException("Erreur lors de l'enregitrement");
            }
        } finally {
            st.close();
        }
    }

    /**
     * For example a TCP/IP interface named box1 on port 4001 prints "Interface TCP/IP box1:4001",
     * while a serial one named COM1 prints "Interface RS232 COM1".
     */
    public final String toString() {
        return "Interface "
                + (this.tcpIp ? "TCP/IP " : "RS232 ")
                + this.name
                + (this.tcpIp ? (":" + this.port) : "");
    }
}
