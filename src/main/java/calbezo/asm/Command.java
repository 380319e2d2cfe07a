package calbezo.asm;

/** Standard PIC command such as 'ORG' or 'EQU' */
class Command extends Token {

  /** Valid commands */
  static String[] commands = {"org", "dw", "equ",
                              "macro", "endm", "local", "list", "=", "end"};
  /**
   * Each CMD_ code is an index into commands, so the array order and these constants must match.
   * "end" at index 8 has no constant.
   */
  public static final int CMD_ORG = 0;
  public static final int CMD_DW = 1;
  public static final int CMD_EQU = 2;
  public static final int CMD_MACRO = 3;
  public static final int CMD_ENDM = 4;
  public static final int CMD_LOCAL = 5;
  public static final int CMD_LIST = 6;   // For listing routines
  public static final int CMD_EQUALS = 7; // Alt version of 'EQU'

  /** Command code */
  int command;

  /** Return true if token matches command number (CMD_XXX) */
  public boolean equals(int code) {
    return command == code;
  }

  /** Convert to the keyword of the command */
  public String toString() {
    // A code outside 0..8 throws ArrayIndexOutOfBoundsException here.
    return commands[command];
  }

  /** Create from a command code (CMD_XXX) */
  public Command(int command, int psn) {
    super(psn);
    this.command = command;
  }
}
