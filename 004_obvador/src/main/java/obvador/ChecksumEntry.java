package obvador;

/**
 * The value record stored in ChecksumManager. A negative checksum means no check.
 */
final class ChecksumEntry {
	/**
	 * Both fields are public and stay 0 until the owner sets them.
	 */
	public int plugin;
	public int checksum;
}
