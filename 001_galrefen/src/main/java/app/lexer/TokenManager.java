package app.lexer;

import org.nfunk.jep.Token;

/** Source of tokens, as TokenLexer delivers them. */
public interface TokenManager {
  /**
   * Each call yields the following token as an org.nfunk.jep Token.
   */
  Token getNextToken();
}
