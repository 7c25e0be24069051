/*
 * Loads and saves a Palm DB file as a 72-byte header followed by a record table, and lets callers
 * walk one record at a time. The constructor either decodes an existing file or, when none exists,
 * sets defaults for a new one. selectBlock or seek choose the current record. read and write then
 * move through that DataBlock using its own offset, and save rewrites the whole file from the
 * fields. position starts at -1, so a block must be chosen before read or write.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Manipulation de fichiers PDB (format Palm DB), tous types confondus.
 * Cette implémentation simplifie la structure du fichier ouvert : l'écriture et
 * la lecture se faisant par blocs individuels, il n'est pas nécessaire d'autres 
 * attributs internes puisque la position courante est conservée.
 * 
 *
 */
public final class PdbFile {

    /**
     * The database name from header bytes 0 to 31, trimmed of padding.
     */
    private String header = "";
    private String path = "";
    private short flags = 0;
    private short mode = 0;
    /**
     * The three header times are stored in the file as big-endian second counts relative to epoch.
     */
    private DateTime startTime = null;
    private DateTime endTime = null;
    private DateTime overrideTime = null;
    private int checksum = 0;
    public  String dataTag;
    public  String signature;
    private RecordTable root;
    /**
     * Index of the current record for read, write and seek; it stays -1 until selectBlock or seek
     * sets it.
     */
    private int position = -1;
    
    private static DateTime epoch = null;
    
    /* Initialisation statique */
    static {
        // The reference date for header times. A failure here is swallowed and leaves epoch null,
        // so later decoding fails and is reported as FileFormatException.
        try { epoch = new DateTime(1, 1970); }
        catch (Exception e) { }
    }

    public PdbFile(String path) throws IOException, FileFormatException {
        File f = new File(path);
        
        // Chargement des données brutes du fichier.
        if (!f.exists()) {
            // When no file exists, the given path becomes the name and gets a .pdb suffix, so save
            // writes to the path plus .pdb.
            this.header = path;
            this.path = this.header + ".pdb";
            this.flags = 0x0800 + 0x0008;
            this.mode = 0x0000;
            this.startTime = new DateTime();
            this.endTime = new DateTime();
            this.overrideTime = null;
            this.dataTag = "data";
            this.signature = "SpSp";
            this.root = new RecordTable();
            return;
        }
        FileInputStream in = new FileInputStream(f);
        // The whole file is read in one call, and a shorter read is reported as a format error.
        byte data[] = new byte[(int)f.length()];
        if (in.read(data) != data.length)
            throw new FileFormatException("Lecture du fichier incomplète !");
        in.close();
            
        // Décodage des informations brutes.
        try {
            // Header layout: 0-31 name, 32-33 flags, 34-35 mode, 36-47 three times, 48-51
            // checksum, 60-63 tag and 64-67 signature; bytes 52-59 and 68-71 are skipped. Values
            // are big-endian, so bytes 00 00 01 2C give 300 seconds.
            this.header = new String(data, 0, 32).trim();
            this.path = path;
            this.flags = (short)( ((data[32] & 0xFF) << 8) | (data[33] & 0xFF) );
            this.mode = (short)( ((data[34] & 0xFF) << 8) | (data[35] & 0xFF) );
            this.startTime = epoch.plusSeconds( 
                ((data[36] & 0xFF) << 24) | ((data[37] & 0xFF) << 16)
              | ((data[38] & 0xFF) << 8) | (data[39] & 0xFF)
            );
            this.endTime = epoch.plusSeconds( 
                ((data[40] & 0xFF) << 24) | ((data[41] & 0xFF) << 16)
              | ((data[42] & 0xFF) << 8) | (data[43] & 0xFF)
            );
            this.overrideTime = epoch.plusSeconds( 
                ((data[44] & 0xFF) << 24) | ((data[45] & 0xFF) << 16)
              | ((data[46] & 0xFF) << 8) | (data[47] & 0xFF)
            );
            this.checksum = ((data[48] & 0xFF) << 24) | ((data[49] & 0xFF) << 16)
                          | ((data[50] & 0xFF) << 8) | (data[51] & 0xFF);
            this.dataTag = new String(data, 60, 4);
            this.signature = new String(data, 64, 4);
            // Records begin at byte 72, right after the header.
            this.root = new RecordTable(data, 72);
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any decoding error, such as a file shorter than the header raising an index
            // exception, becomes FileFormatException.
            throw new FileFormatException(
                "Impossible d'interpréter les données ("+e.getMessage()+") !");
        }
    }
    
    public final int selectBlock(int index)  {
        // The current position is whatever root.append returns for index.
        this.position = root.append(index);
        return this.position;        
    }
    
    public final boolean save() throws FileFormatException {
        File f = new File(this.path);
        if (f.exists()) {
            // The existing file is deleted first, and the whole file is rewritten from the fields.
            f.delete();
            f = new File(this.path);
        }
        FileOutputStream out = null;
        try {
            f.createNewFile();
            out = new FileOutputStream(f);
            
            // Ecriture de l'entête PDB.
            String headerStr = this.header;
            // Pads the name with NUL characters to 32, and substring cuts longer names. This keeps
            // the table at offset 72 as long as each char encodes to one byte.
            while (headerStr.length() < 32)
                headerStr += (char)0;
            out.write(headerStr.substring(0, 32).getBytes());
            // OutputStream.write(int) keeps only the low 8 bits, so each value goes out big-endian
            // one byte at a time.
            out.write((this.flags >> 8) & 0xFF);
            out.write(this.flags & 0xFF);
            out.write((this.mode >> 8) & 0xFF);
            out.write(this.mode & 0xFF);
            // A missing start or end time is replaced by the current time and kept in the field; a
            // missing override time is written as 0.
            if (this.startTime == null) this.startTime = new DateTime();
            int stime = this.startTime.secondsBetween(epoch);
            out.write(stime >>> 24);
            out.write((stime >> 16) & 0xFF);
            out.write((stime >> 8)  & 0xFF);
            out.write(stime & 0xFF);
            if (this.endTime == null) this.endTime = new DateTime();
            stime = this.endTime.secondsBetween(epoch);
            out.write(stime >>> 24);
            out.write((stime >> 16) & 0xFF);
            out.write((stime >> 8)  & 0xFF);
            out.write(stime & 0xFF);
            stime = (this.overrideTime == null) 
                  ? 0 : this.overrideTime.secondsBetween(epoch);
            out.write(stime >>> 24);
            out.write((stime >> 16) & 0xFF);
            out.write((stime >> 8)  & 0xFF);
            out.write(stime & 0xFF);
            out.write(this.checksum >>> 24);
            out.write((this.checksum >> 16) & 0xFF);
            out.write((this.checksum >> 8)  & 0xFF);
            out.write(this.checksum & 0xFF);
            // Eight zero bytes fill offsets 52 to 59, and the four after the signature fill 68 to
            // 71, matching the bytes the constructor skips.
            out.write(new byte[8]);
            out.write(this.dataTag.getBytes());
            out.write(this.signature.getBytes());
            out.write(new byte[4]);

            // Ecriture de la racine de données.
            out.write(this.root.toBytes(72));
            
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new FileFormatException("Impossible de sauvegarder le fichier !"); }
        finally {
            if (out != null) {
                try { out.close(); } catch (IOException e) { }
            }
        }

        // Returns true whenever no exception is thrown.
        return true;
    }
    
    public final int size() {
        RecordTable rt = this.root;
        int size = 0;
        // Walks the chain of tables through next and adds each one's record count; the last table
        // is added after the loop.
        while (rt.next != null) {
            size += rt.records.length;
            rt = rt.next;
        }
        size += rt.records.length;
        return size;
    }
    
    /** Lecture du bloc courant. */
    public final int read(byte[] buffer) throws FileFormatException {
        DataBlock db = this.root.getRecord(this.position);
        // Copies at most 11 bytes from the current block's offset and advances the offset; a
        // 25-byte block yields 11, 11, 3 and then 0.
        int len = Math.min(11, db.data.length - db.offset);
        System.arraycopy(db.data, db.offset, buffer, 0, len);
        db.offset += len;
        return len;
    }
    
    /** Positionnement dans le fichier. */
    public final boolean seek(int position) throws FileFormatException {
        this.position = position;
        // Also rewinds the chosen block, so reading or writing starts at its first byte.
        root.getRecord(this.position).offset = 0;
        return true;
    }
    
    /** Ecriture du bloc courant. */
    public final int write(byte[] buffer, int size) throws FileFormatException {
        DataBlock db = this.root.getRecord(this.position);
        // Writes are clipped to the room left in the block; bytes beyond it are dropped, and the
        // return value shows how many were taken.
        int len = Math.min(size, db.data.length - db.offset);
        System.arraycopy(buffer, 0, db.data, db.offset, len);
        db.offset += len;
        return len;
    }
    
}
