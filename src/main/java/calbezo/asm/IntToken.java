package calbezo.asm;

/** 
 * Represents a PIC integer. Can be any format (eg decimal/hex).
 * Text is displayed as decimal.
 */
class IntToken extends Token {
  int value;

  public int intValue() {
    return value;
  }
  public String toString() {
      // Shown in decimal whatever the source radix, e.g. a value of 0x23 prints as 35.
      return Integer.toString(value);
  }

  /** Create from given value and position */
  public IntToken(int value, int position) {
    super(position);
    this.value = value;
  }
}
