/*
 * Checked exception whose only constructor wraps a given cause.
 */
package galrefen;

public final class ConfigException extends Exception {
	
	public ConfigException(Throwable t) {
		super(t);
	}
	
}
