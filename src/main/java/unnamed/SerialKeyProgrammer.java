/*
 * Drives a hardware key over a serial line: the constructor opens the named port, runs a handshake
 * that sends a random seed and derives a StreamCipher from the key's four-byte reply, reads the
 * key number and then calls onConnected. Each later request goes through exchange, which ciphers
 * the payload after the two header bytes, sends it and reads back a status byte, a length byte and
 * that many deciphered bytes. Subclasses supply onConnected and getImage, and upload writes that
 * image as 32-byte pages. programFromResource switches to unciphered exchanges and streams records
 * from an Intel HEX resource. The I/O methods are synchronized on the instance because they share
 * the port and the cipher.
 */
package unnamed;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Vector;

public abstract class SerialKeyProgrammer {
    /**
     * Null once disconnect has run; checkConnection then returns false.
     */
    private SerialPort port;
    /**
     * Null during the handshake and after a successful switch by programFromResource, and while
     * null, exchange sends and receives plain bytes.
     */
    private StreamCipher cipher = null;
    private String portName = "";
    /**
     * rootZones holds Zone objects, as getPortals casts them; nothing in this class adds to these
     * vectors.
     */
    public Vector rootZones = new Vector();
    public Vector rootPortals = new Vector();
    public Vector looseKeys = new Vector();
    public String label;
    /**
     * Read here only by toString, to add the update marker.
     */
    public boolean updateAvailable = false;
    public int keyNumber;

    public SerialKeyProgrammer(String port) {
        this.portName = port;
        try {
            // Waits up to 100 ms to obtain the port, then sets 115200 baud, 8 data bits, 1 stop
            // bit, no parity and no flow control; the 200 ms receive timeout lets each read in
            // readByte return so its own deadline gets checked.
            this.port = (SerialPort) CommPortIdentifier.getPortIdentifier(this.portName).open("MemoCode", 100);
            this.port.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            this.port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            this.port.enableReceiveTimeout(200);
            try {
                // The starting value is below 2^30; nextSeed is sent big-endian in bytes 2 to 5,
                // after command 4 and payload length 4.
                KeyGenerator kg = new KeyGenerator(new SecureRandom().nextInt(1073741824));
                long s = kg.nextSeed();
                byte[] m = new byte[6];
                m[0] = 4;
                m[1] = 4;
                m[2] = (byte) ((int) ((s >> 24) & 255));
                m[3] = (byte) ((int) ((s >> 16) & 255));
                m[4] = (byte) ((int) ((s >> 8) & 255));
                m[5] = (byte) ((int) (s & 255));
                // Sent before cipher is set, so the handshake travels unciphered; the first four
                // reply bytes are joined big-endian and passed to deriveKey.
                byte[] c = exchange(m, 100);
                this.cipher = new StreamCipher(kg.deriveKey((long) ((((c[0] << 24) & 0xFF000000) | ((c[1] << 16) & 0xFF0000)) | (((c[2] << 8) & 65280) | (c[3] & 255)))));
                // Both run with the session cipher active; onConnected is called from inside this
                // constructor, before any subclass field initializers have run.
                this.keyNumber = readKeyNumber();
                onConnected();
            } catch (Exception e) {
                // A failure after the port opened closes it and surfaces as a RecordException.
                this.port.close();
                e.printStackTrace();
                throw new RecordException(e.getMessage());
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final synchronized boolean checkConnection() {
        try {
            // Re-applying the port settings serves as a liveness probe; any failure, including a
            // null port after disconnect, closes and clears the port and returns false.
            this.port.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            return true;
        } catch (Exception e) {
            disconnect();
            return false;
        }
    }

    private synchronized byte readByte(int timeout) {
        try {
            byte[] buffer = new byte[1];
            long t = System.currentTimeMillis();
            // Polls until timeout milliseconds have passed; a timeout of zero or less skips the
            // loop and throws at once.
            while (System.currentTimeMillis() - t < ((long) timeout)) {
                try {
                    if (this.port.getInputStream().read(buffer) == 1) {
                        return buffer[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RecordException(e.getMessage());
                }
            }
            throw new RecordException("Timeout écoulé !");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    protected final synchronized byte[] exchange(byte[] m, int timeout) {
        try {
            // Frames are a command byte, the payload length, then the payload; only the payload is
            // ciphered, and frames of two bytes or fewer go out as they are.
            if (!(this.cipher == null || m.length <= 2)) {
                this.cipher.xorKeystream(m, 2, m.length - 2);
            }
            this.port.getOutputStream().write(m);
            // Every reply starts with a status byte and a length byte, both read before the status
            // is checked; status 21 becomes a RecordException and length 0 a null result.
            byte error = readByte(timeout);
            byte count = readByte(timeout);
            if (error == (byte) 21) {
                throw new RecordException("");
            } else if (count == (byte) 0) {
                return null;
            } else {
                // count is a signed byte, so a reply carries at most 127 data bytes.
                byte[] data = new byte[count];
                for (int i = 0; i < count; i++) {
                    data[i] = readByte(timeout);
                }
                if (this.cipher != null) {
                    this.cipher.xorKeystream(data, 0, count);
                }
                return data;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final synchronized void disconnect() {
        // A second call does nothing, since the port is already null.
        if (this.port != null) {
            this.port.close();
            this.port = null;
        }
    }

    private synchronized int readKeyNumber() throws RecordException {
        if (!checkConnection()) {
            throw new RecordException("La clef a été débranchée !!!");
        }
        // Command 9 with a three-byte zero payload; the reply's first three bytes form a
        // big-endian 24-bit number, so bytes 01 02 03 give 66051.
        byte[] m = new byte[5];
        m[0] = 9;
        m[1] = 3;
        m[2] = 0;
        m[3] = 0;
        m[4] = 0;
        byte[] d = exchange(m, 5000);
        return (d[2] & 255) | (((d[0] << 16) & 16711680) | ((d[1] << 8) & 65280));
    }

    protected synchronized byte[] readFlash() {
        // Reads 128 pages of 32 bytes, 4096 in all; each request names the page big-endian in
        // bytes 2 and 3, and each reply's first two bytes are skipped before copying to offset
        // page * 32.
        byte[] data = new byte[4096];
        int i = 0;
        byte[] m = new byte[4];
        m[0] = 7;
        m[1] = 2;
        m[2] = 0;
        m[3] = 0;
        while (i < 128) {
            m[2] = (byte) (i >> 8);
            m[3] = (byte) i;
            System.arraycopy(exchange(m, 5000), 2, data, i << 5, 32);
            i++;
        }
        return data;
    }

    protected final synchronized byte[] readConfig() {
        // The configuration is pages 253 to 255 of the same page space, copied to offsets 0, 32
        // and 64.
        byte[] config = new byte[96];
        byte[] m = new byte[4];
        m[0] = 7;
        m[1] = 2;
        for (int i = 253; i < 256; i++) {
            m[2] = 0;
            m[3] = (byte) i;
            System.arraycopy(exchange(m, 5000), 2, config, (i - 253) << 5, 32);
        }
        return config;
    }

    protected abstract void onConnected();

    /** The portals at the top of the key, then those of its zones. */
    public final Vector getPortals() {
        // Starts from a copy so callers can extend the result without touching rootPortals; each
        // root zone then appends to that same vector through collectPortals.
        Vector portals = new Vector(this.rootPortals);
        for (int i = 0; i < this.rootZones.size(); i++) {
            ((Zone) this.rootZones.get(i)).collectPortals(portals);
        }
        return portals;
    }

    protected abstract byte[][] getImage();

    public final synchronized void upload() throws RecordException {
        if (checkConnection()) {
            // Element 0 of the image is the program and element 1 the configuration, and the
            // program is written first.
            byte[][] image = getImage();
            writeProgram(image[0]);
            writeConfig(image[1]);
            return;
        }
        throw new RecordException("La clef a été débranchée !!!");
    }

    private synchronized void writeProgram(byte[] image) {
        int i = 0;
        // The page count is bytes 5 and 6 of the image read big-endian, divided by 32, plus one: a
        // value of 100 gives 4 pages, 128 bytes.
        int count = ((((image[5] << 8) & 65280) | (image[6] & 255)) / 32) + 1;
        byte[] m = new byte[36];
        // Write command 8 with 34 payload bytes, the two-byte page number and 32 data bytes;
        // replies are only checked for the error status.
        m[0] = 8;
        m[1] = (byte) 34;
        while (i < count) {
            m[2] = (byte) (i >> 8);
            m[3] = (byte) i;
            System.arraycopy(image, i << 5, m, 4, 32);
            exchange(m, 5000);
            i++;
        }
    }

    private synchronized void writeConfig(byte[] image) {
        byte[] m = new byte[36];
        m[0] = 8;
        m[1] = (byte) 34;
        // Writes the 96 configuration bytes to pages 253 to 255, the pages readConfig reads.
        for (int i = 253; i < 256; i++) {
            m[2] = 0;
            m[3] = (byte) i;
            System.arraycopy(image, (i - 253) << 5, m, 4, 32);
            exchange(m, 5000);
        }
    }

    @Override
    public String toString() {
        // Builds HTML for a display label, falling back to the key number when no label is set and
        // adding a red marker when updateAvailable is true.
        String s = this.label;
        if (s == null) {
            s = new StringBuilder("Clef ").append(this.keyNumber).toString();
        }
        return new StringBuilder("<HTML>").append(s).append(this.updateAvailable ? "<FONT COLOR=#FF0000> [M.A.J. dispo.]</FONT></HTML>" : "</HTML>").toString();
    }

    public final synchronized String readKeyName() throws RecordException {
        if (checkConnection()) {
            // Command 12 with no payload; the reply bytes become a String in the platform default
            // charset.
            return new String(exchange(new byte[]{(byte) 12, (byte) 0}, 5000));
        }
        throw new RecordException("La clef a été débranchée !!!");
    }

    public final synchronized void programFromResource(String hex) throws RecordException {
        if (checkConnection()) {
            // The cipher is dropped before probing the bootloader, so the empty frames below go
            // out unciphered.
            StreamCipher keyCipher = this.cipher;
            this.cipher = null;
            int i = 5;
            boolean done = false;
            // The post-decrement test admits i from 5 down to 0, six attempts in all, each failure
            // followed by a 500 ms pause, the last one included.
            while (i-- >= 0 && !done) {
                try {
                    exchange(new byte[0], 5000);
                    done = true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (!done) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e3) {
                        }
                    }
                }
            }
            if (done) {
                sendHexResource(hex);
                try {
                    // With a zero timeout readByte throws at once, so this final empty frame ends
                    // in the catch; either way the method returns with the cipher still null.
                    exchange(new byte[0], 0);
                    return;
                } catch (Exception e5) {
                    return;
                }
            }
            // The key stayed in its normal mode, where exchanges are still ciphered.
            this.cipher = keyCipher;
            throw new RecordException("Impossible de passer en mode bootloader !");
        }
        throw new RecordException("La clef a été débranchée !!!");
    }

    private synchronized void sendHexResource(String hex) throws RecordException {
        // The resource is found through the thread's context class loader and read line by line
        // until a type 1 record.
        BufferedReader reader = new BufferedReader(new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream(hex)));
        int fixedBaseAddress = 0;
        int variableBaseAddress = 0;
        boolean done = false;
        do {
            String line;
            try {
                line = reader.readLine();
                // At end of stream readLine gives null, and length() turns that into an exception
                // rethrown as RecordException.
                line.length();
            } catch (Exception e3) {
                throw new RecordException(e3.getMessage());
            }
            // Parsed record layout: byte 0 the data length, bytes 1 and 2 the 16-bit offset, byte
            // 3 the record type, then the data and a checksum byte.
            byte[] tmp = SerialKeyProgrammer.parseHexLine(line);
            byte[] msg;
            int loadAddress;
            switch (tmp[3]) {
                case (byte) 0:
                    // The load address adds the segment and linear bases to the offset; the frame
                    // holds command 11, the payload length, the low 16 bits of the address
                    // big-endian, then the data.
                    loadAddress = (variableBaseAddress + fixedBaseAddress) + (((tmp[1] & 255) << 8) + (tmp[2] & 255));
                    msg = new byte[(tmp[0] + 4)];
                    msg[0] = 11;
                    msg[1] = (byte) (tmp[0] + 2);
                    msg[2] = (byte) (loadAddress >> 8);
                    msg[3] = (byte) loadAddress;
                    System.arraycopy(tmp, 4, msg, 4, tmp[0]);
                    // Only addresses 0 to 39 and 4054 to 24575 are written: offset 0x0100 with no
                    // base gives 256 and is skipped, 0x1000 gives 4096 and is sent.
                    if ((loadAddress >= 0 && loadAddress <= 39) || (loadAddress >= 4054 && loadAddress < 24576)) {
                        try {
                            exchange(msg, 5000);
                        } catch (Exception e) {
                            throw new RecordException(e.getMessage());
                        }
                    }
                    break;
                case (byte) 1:
                    done = true;
                    break;
                case (byte) 2:
                    // Extended segment address record: the 16-bit value times 16.
                    variableBaseAddress = (((tmp[4] & 255) << 8) + (tmp[5] & 255)) << 4;
                    break;
                case (byte) 4:
                    // Extended linear address record: the 16-bit value shifted into the upper
                    // half.
                    fixedBaseAddress = (((tmp[4] & 255) << 8) + (tmp[5] & 255)) << 16;
                    break;
                // Other record types are ignored.
                default:
                    break;
            }
        } while (!done);
        try {
            reader.close();
        } catch (Exception e4) {
            throw new RecordException(e4.getMessage());
        }
    }

    private static byte[] parseHexLine(String s) throws RecordException {
        // A valid line is ':' followed by hex pairs; once decoded, its size must be the data
        // length plus 5 and all bytes including the checksum must sum to 0 modulo 256, as in the
        // end record :00000001FF.
        if (s == null) {
            throw new RecordException("Fin de fichier innatendue !");
        } else if (s.charAt(0) != ':') {
            throw new RecordException("La ligne ne commence pas par ':'");
        } else {
            byte[] data;
            try {
                data = Base64Codec.hexToBytes(s.substring(1, s.length()));
            } catch (Exception e) {
                throw new RecordException(e.getMessage());
            }
            if (data.length != data[0] + 5) {
                throw new RecordException("Taille de la ligne incorrecte !");
            }
            byte crc = (byte) 0;
            for (int i = data.length - 1; i >= 0; i--) {
                crc = (byte) (data[i] + crc);
            }
            if (crc == (byte) 0) {
                return data;
            }
            throw new RecordException("CRC erroné !");
        }
    }

    @Override
    public void finalize() {
        // Runs when the object is collected, closing the port if it is still open and ignoring any
        // error.
        try {
            disconnect();
        } catch (Exception e) {
        }
    }

    // Rethrows checked exceptions from methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th) so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
