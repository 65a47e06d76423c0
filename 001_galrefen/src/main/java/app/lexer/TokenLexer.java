/*
 * Splits a character stream into tokens for an expression grammar, with two lexical states that
 * share one dispatch scheme. getNextToken skips leading whitespace, then picks a path by the first
 * character: a fixed one-character token, a two-character operator check in
 * operatorDfa/operatorDfaAlt, or a simulated NFA in moveNfa/moveNfaSecond that tracks the longest
 * match. Every path leaves its result in the shared fields matchedKind and curPos, and the return
 * value is how many characters it read. getNextToken then backs the stream up to the end of the
 * best match and builds the Token. Tokens whose kind is not in returnedKinds are skipped and
 * lexing restarts.
 */
package app.lexer;

import java.io.IOException;

import org.nfunk.jep.Token;
import org.nfunk.jep.TokenMgrError;

/** State machine lexer, a mix of NFA and DFA. */
public final class TokenLexer implements TokenManager {
  /**
   * Eight bit tables for characters at or above 128, read only by inClassLow and inClassHigh; each
   * long covers 64 code points or 64 high-byte values.
   */
  private static final long[] bitVec0 =
      { 0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL };

  private static final long[] bitVec1 =
      { 0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL };

  private static final long[] bitVec2 =
      { 0x1ff00000fffffffeL, 0xffffffffffffc000L, 0xffffffffL, 0x600000000000000L };

  private static final long[] bitVec3 =
      { 0x0L, 0x0L, 0x0L, 0xff7fffffff7fffffL };

  private static final long[] bitVec4 =
      { 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL };

  private static final long[] bitVec5 =
      { 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffL, 0x0L };

  private static final long[] bitVec6 =
      { 0xffffffffffffffffL, 0xffffffffffffffffL, 0x0L, 0x0L };

  private static final long[] bitVec7 =
      { 0x3fffffffffffL, 0x0L, 0x0L, 0x0L };

  /**
   * Lists of NFA states that addStateRange and addStateSpan push, addressed by an inclusive index
   * range; for example, indices 3 to 7 give states 25, 26, 27, 32 and 33.
   */
  private static final int[] nextStates =
      { 14, 15, 17, 25, 26, 27, 32, 33, 13, 18, 6, 7, 9, 21, 23, 3, 4, 30, 31, 34, 35, };

  /**
   * Fixed token text indexed by kind; makeToken uses these entries and takes the text from the
   * input only where an entry is null, for example kinds 1 to 17.
   */
  private static final String[] literalImages =
      { "", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, "=", ";", ",", ">", "<", "==", "<=", ">=", "!=", "&&", "||", "+", "-", "*", ".",
        "/", "%", "!", "^", "^^", "[", "]", "(", ")", };

  /**
   * Lexical state to switch to after each kind, or -1 to stay in the current one.
   */
  private static final int[] kindToLexState;

  /** Bit set of token kinds that are returned to the caller; all other kinds are skipped. */
  private static final long[] returnedKinds;

  private CharStream input;
  /**
   * One entry per NFA state, 36 in all; an entry equal to generation means that state is already
   * queued for the next character.
   */
  private final int[] stateMarks;
  /**
   * Two halves of 36 slots; moveNfa reads the current state set from one half while pushing the
   * next set into the other, and swaps the halves after each character.
   */
  private final int[] stateStack;
  private char curChar;
  /**
   * Selects the dispatch in getNextToken: 0 uses the operatorDfaAlt and moveNfaSecond family, 1
   * uses operatorDfa and moveNfa.
   */
  int lexState;
  private int defaultLexState;
  private int stackTop;
  /**
   * Bumped once per character in the NFA loops so stateMarks never has to be cleared between
   * steps.
   */
  private int generation;
  /**
   * Offset, from the token start, of the last character of the best match so far; getNextToken
   * compares it with the count of characters read to know how many to give back.
   */
  private int curPos;
  /**
   * Kind of the best match so far; Integer.MAX_VALUE means no match yet, which getNextToken
   * reports as an error.
   */
  private int matchedKind;
  static {
    String[] lexStateNames = { "NO_DOT_IN_IDENTIFIERS", "DEFAULT" };

    // One entry per token kind and every entry is -1, so no match here changes lexState.
    kindToLexState = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                 -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                 -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    returnedKinds = new long[] { 4398046288513L };
  }

  /**
   * Ends a match on the character at pos and returns the count read, pos + 1; for example
   * stopAtPos(0, 34) yields 1 and stopAtPos(1, 23) yields 2.
   */
  private final int stopAtPos(int pos, int kind) {
    matchedKind = kind;
    curPos = pos;
    return pos + 1;
  }

  /**
   * Records the one-character token kind as the fallback match, then reads a second character and
   * runs the NFA from state with one character already consumed. If no second character can be
   * read it returns 1, so the one-character token stands.
   */
  private final int startNfaAt(int pos, int kind, int state) {
    matchedKind = kind;
    curPos = 0;
    try {
      curChar = input.readChar();
    } catch (IOException e) {
      return 1;
    }
    return this.moveNfa(state, 1);
  }

  /**
   * Each bit in signal is the kind of a two-character operator that may follow the character
   * already read, with bit n standing for kind n. For example, 8388608 is 1L << 23, so "="
   * followed by "=" yields kind 23, whose fixed image is "==".
   */
  private final int operatorDfa(long signal) {
    try {
      curChar = input.readChar();
    } catch (IOException ex) {
      return 1;
    }

    // A two-character match returns 2 through stopAtPos(1, kind); other second characters fall
    // through to the NFA.
    switch (curChar) {
      case 38:
        if ((signal & 134217728L) != 0L) {
          return stopAtPos(1, 27);
        }
        break;
      // Four kinds end in the same second character, so the signal bit decides which one; each
      // caller sets only one of bits 23 to 26.
      case 61:
        if ((signal & 8388608L) != 0L) {
          return stopAtPos(1, 23);
        }
        if ((signal & 16777216L) != 0L) {
          return stopAtPos(1, 24);
        }
        if ((signal & 33554432L) != 0L) {
          return stopAtPos(1, 25);
        }
        if ((signal & 67108864L) != 0L) {
          return stopAtPos(1, 26);
        }
        break;
      case 94:
        if ((signal & 137438953472L) != 0L) {
          return stopAtPos(1, 37);
        }
        break;
      case 124:
        if ((signal & 268435456L) != 0L) {
          return stopAtPos(1, 28);
        }
        break;
      default:
        break;
    }

    // Bits 32 and 33 hand off to NFA states 1 and 13. With neither bit, state -1 matches no case,
    // so moveNfa returns 2 without a new match. getNextToken then backs up one character and keeps
    // the one-character kind the caller set.
    int next = -1;
    if ((signal & 0x100000000L) != 0L) {
      next = 1;
    } else if ((signal & 0x200000000L) != 0L) {
      next = 13;
    }
    return moveNfa(next, 1);
  }

  /**
   * Queues a state for the next character at most once per step, using the generation mark.
   */
  private final void addState(int state) {
    if (stateMarks[state] != generation) {
      stateStack[stackTop++] = state;
      stateMarks[state] = generation;
    }
  }

  /**
   * Pushes nextStates[start..end] inclusive without checking stateMarks, so the same state can be
   * queued twice in one step.
   */
  private final void addStateRange(int start, int end) {
    for (int i = start;; i++) {
      stateStack[stackTop++] = nextStates[i];
      if (i == end) {
        break;
      }
    }
  }

  /**
   * Queues two states, each with the duplicate check.
   */
  private final void addStatePair(int s1, int s2) {
    addState(s1);
    addState(s2);
  }

  /**
   * Pushes nextStates[start..end] inclusive, each through addState, so states already queued this
   * step are skipped.
   */
  private final void addStateSpan(int start, int end) {
    for (int i = start;; i++) {
      addState(nextStates[i]);
      if (i == end) {
        break;
      }
    }
  }

  /**
   * Runs the NFA on curChar, then reads one character per step until no state survives or input
   * ends. Each step scans the current state set, queues successor states and keeps the lowest kind
   * accepted at that step. The parameter curPos counts characters read and shadows the field. Its
   * return value is the total count read, and the field curPos ends at the offset of the longest
   * match.
   */
  private final int moveNfa(int startState, int curPos) {
    int startsAt = 0;
    // The first set is stateStack[0] alone, with i = 1 and startsAt = 0; successors go into slots
    // from 36 upward.
    stackTop = 36;
    int i = 1;
    stateStack[0] = startState;
    // Integer.MAX_VALUE means nothing accepted yet in this step; each "kind > n" test below keeps
    // the smallest kind, so a lower kind wins when several states accept the same character.
    int kind = Integer.MAX_VALUE;

    while (true) {
      // When the counter reaches Integer.MAX_VALUE, resetStateMarks sets it back near
      // Integer.MIN_VALUE and clears every mark, so an old mark cannot match a new generation.
      if (++generation == Integer.MAX_VALUE) {
        resetStateMarks();
      }

      int top;
      long bit;
      // Characters below 64 are tested against 64-bit masks with bit = 1L << curChar; 64 to 127
      // use curChar & 63; the rest use the two-level tables.
      if (curChar < 64) {
        bit = 1L << curChar;
        do {
          switch (stateStack[--i]) {
            case 0:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 7) {
                  kind = 7;
                }

                addStateSpan(3, 7);
              } else if (curChar == 47) {
                addStateRange(8, 9);
              } else if (curChar == 36) {
                if (kind > 12) {
                  kind = 12;
                }

                addState(11);
              } else if (curChar == 34) {
                addStateSpan(10, 12);
              } else if (curChar == 46) {
                addState(1);
              }
              break;
            case 1:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addStatePair(1, 2);
              }
              break;
            default:
              break;
            case 3:
              if ((0x280000000000L & bit) != 0L) {
                addState(4);
              }
              break;
            case 4:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addState(4);
              }
              break;
            case 5:
              if (curChar == 34) {
                addStateSpan(10, 12);
              }
              break;
            case 6:
              if ((~0x400002400L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 8:
              if ((0x8400000000L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 9:
              if (curChar == 34 && kind > 11) {
                kind = 11;
              }
              break;
            case 10:
              if (curChar == 36) {
                if (kind > 12) {
                  kind = 12;
                }

                addState(11);
              }
              break;
            case 11:
              if ((0x3ff401000000000L & bit) != 0L) {
                if (kind > 12) {
                  kind = 12;
                }

                addState(11);
              }
              break;
            case 12:
              if (curChar == 47) {
                addStateRange(8, 9);
              }
              break;
            case 13:
              if (curChar == 42) {
                addStatePair(19, 20);
              } else if (curChar == 47) {
                addStateSpan(0, 2);
              }
              break;
            case 14:
              if ((~0x2400L & bit) != 0L) {
                addStateSpan(0, 2);
              }
              break;
            case 15:
              if ((0x2400L & bit) != 0L && kind > 5) {
                kind = 5;
              }
              break;
            case 16:
              if (curChar == 10 && kind > 5) {
                kind = 5;
              }
              break;
            case 17:
              if (curChar == 13) {
                // Pushes state 16 directly, without a stateMarks check.
                stateStack[stackTop++] = 16;
              }
              break;
            case 18:
              if (curChar == 42) {
                addStatePair(19, 20);
              }
              break;
            case 19:
              if ((~0x40000000000L & bit) != 0L) {
                addStatePair(19, 20);
              }
              break;
            case 20:
              if (curChar == 42) {
                addStateRange(13, 14);
              }
              break;
            case 21:
              if ((~0x800000000000L & bit) != 0L) {
                addStatePair(22, 20);
              }
              break;
            case 22:
              if ((~0x40000000000L & bit) != 0L) {
                addStatePair(22, 20);
              }
              break;
            case 23:
              if (curChar == 47 && kind > 6) {
                kind = 6;
              }
              break;
            case 24:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 7) {
                  kind = 7;
                }

                addStateSpan(3, 7);
              }
              break;
            case 25:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 7) {
                  kind = 7;
                }

                addState(25);
              }
              break;
            case 26:
              if ((0x3ff000000000000L & bit) != 0L) {
                addStatePair(26, 27);
              }
              break;
            case 27:
              if (curChar == 46) {
                if (kind > 9) {
                  kind = 9;
                }

                addStatePair(28, 29);
              }
              break;
            case 28:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addStatePair(28, 29);
              }
              break;
            case 30:
              if ((0x280000000000L & bit) != 0L) {
                addState(31);
              }
              break;
            case 31:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addState(31);
              }
              break;
            case 32:
              if ((0x3ff000000000000L & bit) != 0L) {
                addStatePair(32, 33);
              }
              break;
            case 34:
              if ((0x280000000000L & bit) != 0L) {
                addState(35);
              }
              break;
            case 35:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addState(35);
              }
          }
        } while (i != startsAt);
      } else if (curChar < 128) {
        // For 64 to 127 the bit position is curChar - 64, so character 65 maps to bit 1 of the
        // masks in this branch.
        bit = 1L << (curChar & 63);
        do {
          switch (stateStack[--i]) {
            case 0:
            case 11:
              if ((0x7fffffe87fffffeL & bit) != 0L) {
                if (kind > 12) {
                  kind = 12;
                }

                addState(11);
              }
              break;
            case 2:
              if ((0x2000000020L & bit) != 0L) {
                addStateRange(15, 16);
              }
              break;
            case 6:
              if ((~0x10000000L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 7:
              if (curChar == 92) {
                stateStack[stackTop++] = 8;
              }
              break;
            case 8:
              if ((0x14404410000000L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 14:
              // Every character from 64 to 127 continues state 14, with no mask test.
              addStateRange(0, 2);
              break;
            case 19:
              addStatePair(19, 20);
              break;
            case 21:
            case 22:
              addStatePair(22, 20);
              break;
            case 29:
              if ((0x2000000020L & bit) != 0L) {
                addStateRange(17, 18);
              }
              break;
            case 33:
              if ((0x2000000020L & bit) != 0L) {
                addStateRange(19, 20);
              }
              break;
            default:
              break;
          }
        } while (i != startsAt);
      } else {
        // Splits the character into a high byte, a word index and bit for that byte, and a word
        // index and bit within its 256-character block; for 0x3042 that gives hiByte 48, loIndex 1
        // and bit 1L << 2.
        int hiByte = curChar >> 8;
        int hiIndex = hiByte >> 6;
        long hiBit = 1L << (hiByte & 63);
        int loIndex = (curChar & 255) >> 6;
        bit = 1L << (curChar & 63);
        do {
          switch (stateStack[--i]) {
            case 0:
            case 11:
              if (inClassHigh(hiByte, hiIndex, loIndex, hiBit, bit)) {
                if (kind > 12) {
                  kind = 12;
                }

                addState(11);
              }
              break;
            case 6:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStateRange(10, 12);
              }
              break;
            case 14:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStateRange(0, 2);
              }
              break;
            case 19:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStatePair(19, 20);
              }
              break;
            case 21:
            case 22:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStatePair(22, 20);
              }
          }
        } while (i != startsAt);
      }

      // Records an accept from this step as the best match; later steps overwrite it, which gives
      // the longest match.
      if (kind != Integer.MAX_VALUE) {
        matchedKind = kind;
        this.curPos = curPos;
        kind = Integer.MAX_VALUE;
      }

      // Swaps halves: i becomes the new top so the next scan walks down the freshly queued states,
      // stackTop restarts at the old base, and startsAt flips between 0 and 36. If top equals the
      // new startsAt, nothing was queued and the loop ends.
      ++curPos;
      top = stackTop;
      i = stackTop;
      stackTop = startsAt;
      if (top == (startsAt = 36 - startsAt)) {
        break;
      }

      try {
        curChar = input.readChar();
      } catch (IOException ex) {
        break;
      }
    }

    // Returns how many characters were read, which can exceed the match length by the trailing
    // characters that getNextToken backs up.
    return curPos;
  }

  /**
   * Same as startNfaAt but continues in moveNfaSecond, for lexical state 0.
   */
  private final int startNfaAlt(int pos, int kind, int state) {
    matchedKind = kind;
    curPos = 0;
    try {
      curChar = input.readChar();
    } catch (IOException e) {
      return 1;
    }
    return this.moveNfaSecond(state, 1);
  }

  /**
   * Same two-character operator check as operatorDfa, but falls back to moveNfaSecond; used only
   * by lexical state 0.
   */
  private final int operatorDfaAlt(long signal) {
    try {
      curChar = input.readChar();
    } catch (IOException ex) {
      return 1;
    }

    switch (curChar) {
      case 38:
        if ((signal & 134217728L) != 0L) {
          return stopAtPos(1, 27);
        }
        break;
      case 61:
        if ((signal & 8388608L) != 0L) {
          return stopAtPos(1, 23);
        }
        if ((signal & 16777216L) != 0L) {
          return stopAtPos(1, 24);
        }
        if ((signal & 33554432L) != 0L) {
          return stopAtPos(1, 25);
        }
        if ((signal & 67108864L) != 0L) {
          return stopAtPos(1, 26);
        }
        break;
      case 94:
        if ((signal & 137438953472L) != 0L) {
          return stopAtPos(1, 37);
        }
        break;
      case 124:
        if ((signal & 268435456L) != 0L) {
          return stopAtPos(1, 28);
        }
        break;
      default:
        break;
    }

    int next = -1;
    if ((signal & 0x100000000L) != 0L) {
      next = 1;
    } else if ((signal & 0x200000000L) != 0L) {
      next = 13;
    }
    return moveNfaSecond(next, 1);
  }

  /**
   * Same state machine as moveNfa except that it accepts kind 15 where moveNfa accepts kind 12.
   * Its state 11 mask for characters below 64 also differs from moveNfa's by one bit.
   */
  private final int moveNfaSecond(int startState, int curPos) {
    int startsAt = 0;
    stackTop = 36;
    int i = 1;
    stateStack[0] = startState;
    int kind = Integer.MAX_VALUE;

    while (true) {
      if (++generation == Integer.MAX_VALUE) {
        resetStateMarks();
      }

      int top;
      long bit;
      if (curChar < 64) {
        bit = 1L << curChar;
        do {
          switch (stateStack[--i]) {
            case 0:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 7) {
                  kind = 7;
                }

                addStateSpan(3, 7);
              } else if (curChar == 47) {
                addStateRange(8, 9);
              } else if (curChar == 36) {
                if (kind > 15) {
                  kind = 15;
                }

                addState(11);
              } else if (curChar == 34) {
                addStateSpan(10, 12);
              } else if (curChar == 46) {
                addState(1);
              }
              break;
            case 1:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addStatePair(1, 2);
              }
              break;
            default:
              break;
            case 3:
              if ((0x280000000000L & bit) != 0L) {
                addState(4);
              }
              break;
            case 4:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addState(4);
              }
              break;
            case 5:
              if (curChar == 34) {
                addStateSpan(10, 12);
              }
              break;
            case 6:
              if ((~0x400002400L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 8:
              if ((0x8400000000L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 9:
              if (curChar == 34 && kind > 11) {
                kind = 11;
              }
              break;
            case 10:
              if (curChar == 36) {
                if (kind > 15) {
                  kind = 15;
                }

                addState(11);
              }
              break;
            case 11:
              if ((0x3ff001000000000L & bit) != 0L) {
                if (kind > 15) {
                  kind = 15;
                }

                addState(11);
              }
              break;
            case 12:
              if (curChar == 47) {
                addStateRange(8, 9);
              }
              break;
            case 13:
              if (curChar == 42) {
                addStatePair(19, 20);
              } else if (curChar == 47) {
                addStateSpan(0, 2);
              }
              break;
            case 14:
              if ((~0x2400L & bit) != 0L) {
                addStateSpan(0, 2);
              }
              break;
            case 15:
              if ((0x2400L & bit) != 0L && kind > 5) {
                kind = 5;
              }
              break;
            case 16:
              if (curChar == 10 && kind > 5) {
                kind = 5;
              }
              break;
            case 17:
              if (curChar == 13) {
                stateStack[stackTop++] = 16;
              }
              break;
            case 18:
              if (curChar == 42) {
                addStatePair(19, 20);
              }
              break;
            case 19:
              if ((~0x40000000000L & bit) != 0L) {
                addStatePair(19, 20);
              }
              break;
            case 20:
              if (curChar == 42) {
                addStateRange(13, 14);
              }
              break;
            case 21:
              if ((~0x800000000000L & bit) != 0L) {
                addStatePair(22, 20);
              }
              break;
            case 22:
              if ((~0x40000000000L & bit) != 0L) {
                addStatePair(22, 20);
              }
              break;
            case 23:
              if (curChar == 47 && kind > 6) {
                kind = 6;
              }
              break;
            case 24:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 7) {
                  kind = 7;
                }

                addStateSpan(3, 7);
              }
              break;
            case 25:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 7) {
                  kind = 7;
                }

                addState(25);
              }
              break;
            case 26:
              if ((0x3ff000000000000L & bit) != 0L) {
                addStatePair(26, 27);
              }
              break;
            case 27:
              if (curChar == 46) {
                if (kind > 9) {
                  kind = 9;
                }

                addStatePair(28, 29);
              }
              break;
            case 28:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addStatePair(28, 29);
              }
              break;
            case 30:
              if ((0x280000000000L & bit) != 0L) {
                addState(31);
              }
              break;
            case 31:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addState(31);
              }
              break;
            case 32:
              if ((0x3ff000000000000L & bit) != 0L) {
                addStatePair(32, 33);
              }
              break;
            case 34:
              if ((0x280000000000L & bit) != 0L) {
                addState(35);
              }
              break;
            case 35:
              if ((0x3ff000000000000L & bit) != 0L) {
                if (kind > 9) {
                  kind = 9;
                }

                addState(35);
              }
          }
        } while (i != startsAt);
      } else if (curChar < 128) {
        bit = 1L << (curChar & 63);
        do {
          switch (stateStack[--i]) {
            case 0:
            case 11:
              if ((0x7fffffe87fffffeL & bit) != 0L) {
                if (kind > 15) {
                  kind = 15;
                }

                addState(11);
              }
              break;
            case 2:
              if ((0x2000000020L & bit) != 0L) {
                addStateRange(15, 16);
              }
              break;
            case 6:
              if ((~0x10000000L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 7:
              if (curChar == 92) {
                stateStack[stackTop++] = 8;
              }
              break;
            case 8:
              if ((0x14404410000000L & bit) != 0L) {
                addStateSpan(10, 12);
              }
              break;
            case 14:
              addStateRange(0, 2);
              break;
            case 19:
              addStatePair(19, 20);
              break;
            case 21:
            case 22:
              addStatePair(22, 20);
              break;
            case 29:
              if ((0x2000000020L & bit) != 0L) {
                addStateRange(17, 18);
              }
              break;
            case 33:
              if ((0x2000000020L & bit) != 0L) {
                addStateRange(19, 20);
              }
              break;
            default:
              break;
          }
        } while (i != startsAt);
      } else {
        int hiByte = curChar >> 8;
        int hiIndex = hiByte >> 6;
        long hiBit = 1L << (hiByte & 63);
        int loIndex = (curChar & 255) >> 6;
        bit = 1L << (curChar & 63);
        do {
          switch (stateStack[--i]) {
            case 0:
            case 11:
              if (inClassHigh(hiByte, hiIndex, loIndex, hiBit, bit)) {
                if (kind > 15) {
                  kind = 15;
                }

                addState(11);
              }
              break;
            case 6:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStateRange(10, 12);
              }
              break;
            case 14:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStateRange(0, 2);
              }
              break;
            case 19:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStatePair(19, 20);
              }
              break;
            case 21:
            case 22:
              if (inClassLow(hiByte, hiIndex, loIndex, hiBit, bit)) {
                addStatePair(22, 20);
              }
          }
        } while (i != startsAt);
      }

      if (kind != Integer.MAX_VALUE) {
        matchedKind = kind;
        this.curPos = curPos;
        kind = Integer.MAX_VALUE;
      }

      ++curPos;
      top = stackTop;
      i = stackTop;
      stackTop = startsAt;
      if (top == (startsAt = 36 - startsAt)) {
        break;
      }

      try {
        curChar = input.readChar();
      } catch (IOException ex) {
        break;
      }
    }

    return curPos;
  }

  /**
   * Tests a character of 128 or above against a two-level table: for high byte 0 it looks up the
   * exact bit in bitVec1, otherwise it tests only whether the whole 256-character block is set in
   * bitVec0.
   */
  private static final boolean inClassLow(int hiByte, int hiIndex, int loIndex, long hiBit, long loBit) {
    switch (hiByte) {
      case 0:
        if ((bitVec1[loIndex] & loBit) != 0L) {
          return true;
        }
        return false;
      default:
        if ((bitVec0[hiIndex] & hiBit) != 0L) {
          return true;
        }
        return false;
    }
  }

  /**
   * Like inClassLow but with per-block tables for high bytes 0, 48, 49, 51 and 61, and bitVec2
   * deciding whole blocks for every other high byte.
   */
  private static final boolean inClassHigh(int hiByte, int hiIndex, int loIndex, long hiBit, long loBit) {
    switch (hiByte) {
      case 0:
        if ((bitVec3[loIndex] & loBit) != 0L) {
          return true;
        }
        return false;
      case 48:
        if ((bitVec4[loIndex] & loBit) != 0L) {
          return true;
        }
        return false;
      case 49:
        if ((bitVec5[loIndex] & loBit) != 0L) {
          return true;
        }
        return false;
      case 51:
        if ((bitVec6[loIndex] & loBit) != 0L) {
          return true;
        }
        return false;
      case 61:
        if ((bitVec7[loIndex] & loBit) != 0L) {
          return true;
        }
        return false;
      default:
        if ((bitVec2[hiIndex] & hiBit) != 0L) {
          return true;
        }
        return false;
    }
  }

  /**
   * Starts in lexical state 1, which is also what reInit restores; the 72-slot stack is two
   * 36-slot halves for moveNfa.
   */
  public TokenLexer(CharStream stream) {
    stateMarks = new int[36];
    stateStack = new int[72];
    lexState = 1;
    defaultLexState = 1;
    input = stream;
  }

  /**
   * Switches to a new stream and resets lexer state, including all state marks, so the next
   * getNextToken starts clean.
   */
  public final void reInit(CharStream charStream) {
    stackTop = 0;
    curPos = 0;
    lexState = defaultLexState;
    input = charStream;
    resetStateMarks();
  }

  /**
   * Sets generation to Integer.MIN_VALUE + 1 and every mark to Integer.MIN_VALUE, so no mark
   * equals generation after the next increment.
   */
  private final void resetStateMarks() {
    generation = -2147483647;
    int i = 36;

    while (true) {
      if (i-- <= 0) {
        return;
      }

      stateMarks[i] = Integer.MIN_VALUE;
    }
  }

  /**
   * The begin line and column come from the input's current token start, so this must run before
   * the stream begins another token.
   */
  private Token makeToken() {
    Token token = new Token();
    token.kind = matchedKind;
    String s = literalImages[matchedKind];
    // Kind 0, the end-of-input kind, takes its fixed entry at index 0 rather than the input text.
    token.image = s == null ? input.getImage() : s;
    token.beginLine = input.getBeginLine();
    token.beginColumn = input.getBeginColumn();
    return token;
  }

  /**
   * Loops until a kind in returnedKinds is matched, so skipped kinds never reach the caller. End
   * of input at a token start gives a kind 0 token, and text that no rule matches throws
   * TokenMgrError.
   */
  public final Token getNextToken() {
    int newPos = 0;

    while (true) {
      try {
        // An IOException here means no more input, reported as a kind 0 token.
        curChar = input.beginToken();
      } catch (IOException ex) {
        matchedKind = 0;
        return makeToken();
      }

      switch (lexState) {
        case 0: {
          try {
            input.backup(0);

            // Skips characters at or below 32 whose bit is set in this mask, calling beginToken
            // again so the token starts after them; input ending here restarts the outer loop.
            while (curChar <= 32 && (4294977024L & 1L << curChar) != 0L) {
              curChar = input.beginToken();
            }
          } catch (IOException ex) {
            continue;
          }

          // Cleared before dispatch so that a path which never records a match, such as "&" not
          // followed by "&", leads to the error branch below.
          matchedKind = Integer.MAX_VALUE;
          curPos = 0;
          TokenLexer self = this;
          // One-character tokens end at once with a count of 1. Characters that may start a longer
          // operator set the shorter kind first and then check the next character. "." and "/"
          // start the NFA with their own kind as fallback, and anything else runs the NFA from
          // state 0.
          newPos = switch (curChar) {
            case 33 -> {
              matchedKind = 35;
              yield self.operatorDfaAlt(67108864L);
            }
            case 37 -> self.stopAtPos(0, 34);
            case 38 -> self.operatorDfaAlt(134217728L);
            case 40 -> self.stopAtPos(0, 40);
            case 41 -> self.stopAtPos(0, 41);
            case 42 -> self.stopAtPos(0, 31);
            case 43 -> self.stopAtPos(0, 29);
            case 44 -> self.stopAtPos(0, 20);
            case 45 -> self.stopAtPos(0, 30);
            case 46 -> self.startNfaAlt(0, 32, 1);
            case 47 -> self.startNfaAlt(0, 33, 13);
            case 59 -> self.stopAtPos(0, 19);
            case 60 -> {
              matchedKind = 22;
              yield self.operatorDfaAlt(16777216L);
            }
            case 61 -> {
              matchedKind = 18;
              yield self.operatorDfaAlt(8388608L);
            }
            case 62 -> {
              matchedKind = 21;
              yield self.operatorDfaAlt(33554432L);
            }
            case 91 -> self.stopAtPos(0, 38);
            case 93 -> self.stopAtPos(0, 39);
            case 94 -> {
              matchedKind = 36;
              yield self.operatorDfaAlt(137438953472L);
            }
            case 124 -> self.operatorDfaAlt(268435456L);
            default -> self.moveNfaSecond(0, 0);
          };
          break;
        }
        // Same dispatch as lexical state 0, but through operatorDfa, startNfaAt and moveNfa.
        case 1: {
          try {
            input.backup(0);

            while (curChar <= 32 && (4294977024L & 1L << curChar) != 0L) {
              curChar = input.beginToken();
            }
          } catch (IOException ex) {
            continue;
          }

          matchedKind = Integer.MAX_VALUE;
          curPos = 0;
          TokenLexer self = this;
          newPos = switch (curChar) {
            case 33 -> {
              matchedKind = 35;
              yield self.operatorDfa(67108864L);
            }
            case 37 -> self.stopAtPos(0, 34);
            case 38 -> self.operatorDfa(134217728L);
            case 40 -> self.stopAtPos(0, 40);
            case 41 -> self.stopAtPos(0, 41);
            case 42 -> self.stopAtPos(0, 31);
            case 43 -> self.stopAtPos(0, 29);
            case 44 -> self.stopAtPos(0, 20);
            case 45 -> self.stopAtPos(0, 30);
            case 46 -> self.startNfaAt(0, 32, 1);
            case 47 -> self.startNfaAt(0, 33, 13);
            case 59 -> self.stopAtPos(0, 19);
            case 60 -> {
              matchedKind = 22;
              yield self.operatorDfa(16777216L);
            }
            case 61 -> {
              matchedKind = 18;
              yield self.operatorDfa(8388608L);
            }
            case 62 -> {
              matchedKind = 21;
              yield self.operatorDfa(33554432L);
            }
            case 91 -> self.stopAtPos(0, 38);
            case 93 -> self.stopAtPos(0, 39);
            case 94 -> {
              matchedKind = 36;
              yield self.operatorDfa(137438953472L);
            }
            case 124 -> self.operatorDfa(268435456L);
            default -> self.moveNfa(0, 0);
          };
        }
        default:
      }

      // No path recorded a kind. The error reports the end position of the input read so far and,
      // when more than one character was read, the text consumed.
      if (matchedKind == Integer.MAX_VALUE) {

        int errorLine = input.getEndLine();
        int errorColumn = input.getEndColumn();

        String errorAfter = null;
        boolean eofSeen = false;

        // Probes one character ahead to learn whether input has ended; if it has, the reported
        // column moves one past curChar, or to the next line when curChar is a newline.
        try {
          input.readChar();
          input.backup(1);
        } catch (IOException ex) {
          eofSeen = true;
          errorAfter = newPos <= 1 ? "" : input.getImage();
          if (curChar == '\n' || curChar == '\r') {
            errorLine++;
            errorColumn = 0;
          } else {
            errorColumn++;
          }
        }

        // When not at end of input, one more backup(1) runs before the consumed text is taken.
        if (!eofSeen) {
          input.backup(1);
          errorAfter = newPos <= 1 ? "" : input.getImage();
        }

        throw new TokenMgrError(eofSeen, lexState, errorLine, errorColumn, errorAfter, curChar, 0);
      } else {
        // Gives back characters read past the match; for "<5", operatorDfa reads two characters,
        // curPos stays 0, so one character is backed up and "<" is returned as kind 22.
        if (curPos + 1 < newPos) {
          input.backup(newPos - curPos - 1);
        }

        // Picks the long for the kind with matchedKind >> 6 and the bit with matchedKind & 63.
        if ((returnedKinds[matchedKind >> 6] & 1L << (matchedKind & 63)) != 0L) {
          Token matchedToken = makeToken();
          if (kindToLexState[matchedKind] != -1) {
            lexState = kindToLexState[matchedKind];
          }

          return matchedToken;
        }

        // A skipped kind still applies its state change before lexing the next token.
        if (kindToLexState[matchedKind] != -1) {
          lexState = kindToLexState[matchedKind];
        }
      }
    }
  }
}
