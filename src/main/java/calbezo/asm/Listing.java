package calbezo.asm;

import java.util.Vector;

/** 
 * A Listing is a program in a set of Tokens. Designed to be
 * used during compilation. A listing can be used several times,
 * by the First Pass and the Second Pass.
 */
public class Listing extends Vector {
  /**
   * myIndex is the current token. The next read returns myIndex+1, and -1 means before the first
   * element.
   */
  int myIndex;

  public Listing() {
    super();
  }

  /** Goto Start of List. Elements before 0 do not exist. */
  public void gotoStart() {
    myIndex = -1;
  }

  /** Return true if the List is the end or beyond*/
  public boolean atEnd() {
    return myIndex >= size();
  }

  /** Returns position of current/next token in Listing*/
  public int getPosition() { return myIndex; }

  /** Sets position of current/next token in Listing*/
  public void setPosition(int index) { this.myIndex = index; }

  /** 
   * Insert a token at the 'current' position.
   * Moves pointer so that subsequent 'Next' token is same.
   */
  public void insertToken(Token token) {
    // The token goes in at the current slot and the pointer follows the old current token.
    // Repeated inserts keep their order and land before it. myIndex must not be -1.
    insertElementAt(token, myIndex++);
  }

  /**
   * Fetch next token in list, any token allowed,
   * including Comments, WhiteSpace and EOLN
   */
  public Token getAnyNextToken() {
	  // Past the end, myIndex keeps growing, and atEnd stays true.
	  myIndex++;
    if (myIndex >= size())
      return null;
    else
      return (Token)elementAt(myIndex);
  }

  /** Returns next Token in Listing, null if none*/
  public Token getNextToken() {
	  // Whitespace and comments are skipped. When none are left the pointer stays at size(), so
	  // backing up one gives the last element.
	  myIndex++;
    while(myIndex < size()) {
      if (!(elementAt(myIndex) instanceof WhitespaceToken) &&
          !(elementAt(myIndex) instanceof Comment)) {
        return (Token)elementAt(myIndex);
      }
	    myIndex++;
    }
    return null;
  }

  /** Returns previous token in Listing. Null if pointing at start of List*/
  public Token previousToken() {
    // This may return whitespace or a comment. firstPass relies on that to tell a line-start
    // label.
    if (myIndex > 0) {
        return (Token)elementAt(myIndex-1);
    } else {
      return null;
    }
  }

  /** Returns next Token in Listing, null if none. This function does *not* move the pointer forward */
  public Token peekAnyNextToken() {
    if (myIndex+1 >= size())
      return null;
    else
      return (Token)elementAt(myIndex+1);
  }

  /** Returns next Token in Listing, null if none. This function does *not* move the pointer forward */
  public Token peekNextToken() {
    int index = myIndex+1;

    while(index < size()) {
      if (!(elementAt(index) instanceof WhitespaceToken) &&
          !(elementAt(index) instanceof Comment)) {
        return (Token)elementAt(index);
      }
      index++;
    }
    return null;
  }

}
