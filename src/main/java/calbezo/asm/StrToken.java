package calbezo.asm;

/** A word that is no command, mnemonic or number: a label, macro name or LOCAL name */
class StrToken extends Token {
  String value;

  public String toString() {
    return value;
  }

  public StrToken(String value, int psn) {
    super(psn);
    this.value = value;
  }
}
