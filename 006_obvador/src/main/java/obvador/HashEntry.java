package obvador;

/**
 * The value record stored in FirmwareChecker. A negative checksum means no check.
 */
final class HashEntry {
	/**
	 * Read as 0 when the Pl attribute is missing.
	 */
	public int pl;
	public int checksum;
}
