package calbezo.asm;

/** Base of every token in a Listing. The position is where the token starts in the source. */
public class Token {
  int psn;

  /** Return the position of the token in the source */
  public int getPosition() {
    return psn;
  }

  public Token(int psn) {
    this.psn = psn;
  }
}
