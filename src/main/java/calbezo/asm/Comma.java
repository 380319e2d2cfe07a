package calbezo.asm;

/** Comma dividing an argument in Instruction, EQU, DW, DB, etc. */
public class Comma extends Token {

  /**
   * Always written back as a single comma in listing output.
   */
  public String toString() {
    return ",";
  }

  public Comma(int psn) {
    super(psn);
  }
}
