package app.lexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.nfunk.jep.Token;
import org.nfunk.jep.TokenMgrError;

/** The lexer as a caller uses it: a CharStream over a String, then getNextToken until kind 0. */
public class TokenLexerTest {

  /**
   * readChar throws at the end of the string, and the lexer takes that as the end of input and
   * answers with a kind 0 token, which ends the loop in tokens.
   */
  static CharStream over(final String s) {
    return new CharStream() {
      int pos, begin;
      public char readChar() throws IOException {
        if (pos >= s.length())
          throw new IOException("end of input");
        return s.charAt(pos++);
      }
      public char beginToken() throws IOException { begin = pos; return readChar(); }
      public void backup(int amount) { pos -= amount; }
      public String getImage() { return s.substring(begin, pos); }
      public int getBeginLine() { return 1; }
      // Columns are 1-based while begin is a 0-based index. The '#' at index 2 of "a # b" is
      // therefore column 3, as the lexical-error test expects.
      public int getBeginColumn() { return begin + 1; }
      public int getEndLine() { return 1; }
      public int getEndColumn() { return pos; }
    };
  }

  static String tokens(String text) {
    TokenLexer lexer = new TokenLexer(over(text));
    StringBuilder b = new StringBuilder();
    for (Token t = lexer.getNextToken(); t.kind != 0; t = lexer.getNextToken())
      b.append(t.kind).append(':').append(t.image).append(' ');
    return b.toString().trim();
  }

  @Test
  public void aFormulaIsSplitIntoItsTokens() {
    // kinds: 12 identifier, 7 integer, 9 floating point, the rest operators
    assertEquals("12:SetBit 40:( 12:R10 20:, 7:3 41:) 29:+ 9:2.5 31:* 12:x", tokens("SetBit(R10, 3) + 2.5*x"));
  }

  @Test
  public void aCharacterThatBeginsNoTokenIsALexicalError() {
    try {
      tokens("a # b");
      fail();
    } catch (TokenMgrError e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Lexical error at line 1, column 3."));
    }
  }
}
