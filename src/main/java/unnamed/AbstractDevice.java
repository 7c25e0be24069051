package unnamed;

/**
 * Appareil joint par le bus RS485 (classe de base des contrôleurs de portier).
 */
public abstract class AbstractDevice {
}
