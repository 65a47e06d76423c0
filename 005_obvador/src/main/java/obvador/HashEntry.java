/*
 * Stores one file's pl value and checksum for IntegrityChecker's name-keyed table.
 */
package obvador;

final class HashEntry
  {
    public int pl;
    public int checksum;

    HashEntry()
    {
    }
  }
