package unnamed;

/**
 * Exception de format de fichier impossible à traiter par le logiciel.
 * 
 *
 */

public final class FileFormatException extends Exception {

    /**
     * Carries the French reason text given by PdbFile.
     */
    public FileFormatException(String message) { super(message); }
    
}
