package galrefen;

/**
 * Little Weak Xor Stream Cypher over the chars of a String: CMainClass.codec, for the passwords
 * and the .sec configuration. Its key is zero.
 */
public final class XorCodec
{
  private final int cipherKey[] = new int[]
	                                  {0, 0, 0, 0, 0, 0, 0, 0, 0};

  public final String encode(String data)
  {
    // Every call starts from a fresh copy of the key, so a string decodes only when it is read
    // from its first char.
    int key[] = cipherKey.clone();
    StringBuilder out = new StringBuilder(data.length());
    for (int i = 0; i < data.length(); i++) {
      int c = data.charAt(i);
      out.append((char)(c ^ key[i % key.length]));
      // The slot is updated with the plain char plus 3, masked to 0..255. decode applies the same
      // step to the char it has just recovered, which keeps both key streams in step.
      key[i % key.length] = (key[i % key.length] ^ (c + 3)) & 0xff;
    }
    return out.toString();
  }

  public final String decode(String data)
  {
    int key[] = cipherKey.clone();
    StringBuilder out = new StringBuilder(data.length());
    for (int i = 0; i < data.length(); i++) {
      int c = data.charAt(i) ^ key[i % key.length];
      out.append((char)c);
      key[i % key.length] = (key[i % key.length] ^ (c + 3)) & 0xff;
    }
    return out.toString();
  }
}
