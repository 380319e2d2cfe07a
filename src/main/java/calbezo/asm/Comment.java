/*
 * Holds comment text as a token, which getNextToken skips but getAnyNextToken returns.
 */
package calbezo.asm;

/** A comment */
class Comment extends Token {
  String value;

  public String toString() {
    return value;
  }

  public Comment(String value, int psn) {
    super(psn);
    this.value = value;
  }
}
