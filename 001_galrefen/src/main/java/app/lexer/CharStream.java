package app.lexer;

import java.io.IOException;

/** Character input of TokenLexer, with the position of the current token. */
public interface CharStream {
  char readChar() throws IOException;

  /**
   * Starts the current token; the image and position getters below report on it.
   */
  char beginToken() throws IOException;

  void backup(int amount);

  String getImage();

  int getBeginLine();

  int getBeginColumn();

  int getEndLine();

  int getEndColumn();
}
