package calbezo.asm;

/** A run of blanks and tabs, kept so that listings rebuild the source text */
class WhitespaceToken extends Token {
  String value;

  public String toString() {
    return value;
  }

  public WhitespaceToken(String value, int psn) {
    super(psn);
    this.value = value;
  }
}
