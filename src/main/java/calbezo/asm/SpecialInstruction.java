package calbezo.asm;

import java.util.Hashtable;

/**
 * The special mnemonics, each standing for one or two real instructions. The code of a special
 * is its index in mnemonics.
 */
public class SpecialInstruction {

  static final String[] mnemonics = {
    "ADDCF", "ADDDCF", "SUBCF", "SUBDCF", "NEGF", "B",
    "BC", "BDC", "BZ", "BNC", "BNDC", "BNZ",
    "CLRC", "CLRDC", "CLRZ", "SETC", "SETDC", "SETZ",
    "SKPC", "SKPDC", "SKPZ", "SKPNC", "SKPNDC", "SKPNZ",
    "MOVFW", "TSTF"};

  /** Opcode of the word put before the operand's word, -1 if none. NEGF's COMF f,1 adds f. */
  static final int[] first = {
    0x1803, 0x1883, 0x1803, 0x1883, 0x0980, -1,
    0x1803, 0x1883, 0x1903, 0x1C03, 0x1C83, 0x1D03,
    -1, -1, -1, -1, -1, -1,
    -1, -1, -1, -1, -1, -1,
    -1, -1};

  /** Opcode of the last word, before its operands are added */
  static final int[] last = {
    0x0A00, 0x0A00, 0x0300, 0x0300, 0x0A00, 0x2800,
    0x2800, 0x2800, 0x2800, 0x2800, 0x2800, 0x2800,
    0x1003, 0x1083, 0x1103, 0x1403, 0x1483, 0x1503,
    0x1C03, 0x1C83, 0x1D03, 0x1803, 0x1883, 0x1903,
    0x0800, 0x0880};

  static final int OPERANDS_NONE = 0, OPERANDS_FD = 1, OPERANDS_K = 2, OPERANDS_F = 3;

  /** Operands taken: f,d (d defaults to 1), an address k, a register f, or none */
  static final int[] operands = {
    OPERANDS_FD, OPERANDS_FD, OPERANDS_FD, OPERANDS_FD, OPERANDS_FD, OPERANDS_K,
    OPERANDS_K, OPERANDS_K, OPERANDS_K, OPERANDS_K, OPERANDS_K, OPERANDS_K,
    OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE,
    OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE, OPERANDS_NONE,
    OPERANDS_F, OPERANDS_F};

  /** Return the code of a special mnemonic, in any case, or -1 if it is none */
  public static int getSpecialCode(String mnemonic) {
    for (int i = 0; i < mnemonics.length; i++) {
      if (mnemonics[i].equalsIgnoreCase(mnemonic))
        return i;
    }
    return -1;
  }

  /** Return the number of words the special assembles to */
  public static int getSpecialLength(int special) {
    return first[special] < 0 ? 1 : 2;
  }

  /** Read the operands from the listing and return the opcodes of the special */
  public static int[] assemble(int special, Listing list, Hashtable labels, int lineNo)
      throws AssemblerException {
    int opcode = last[special];
    int flag = 0;

    if (operands[special] == OPERANDS_K) {
      int address = Expression.evaluate(list, labels, lineNo);
      if (address > 2047 || address < 0)
        throw new AssemblerException(lineNo, "Address operand must be between 0 and 2047");
      opcode += address;
    } else if (operands[special] != OPERANDS_NONE) {
      flag = Expression.evaluate(list, labels, lineNo) & 0x7F;
      int dw = 1;
      if (operands[special] == OPERANDS_FD && list.peekNextToken() instanceof Comma) {
        list.getNextToken();
        dw = Expression.evaluate(list, labels, lineNo);
      }
      if (dw > 1 || dw < 0)
        throw new AssemblerException(lineNo, "Destination operand must be either 0 or 1");
      opcode += flag + (operands[special] == OPERANDS_FD ? dw << 7 : 0);
    }

    if (first[special] < 0)
      return new int[] {opcode};
    // Only NEGF's first word, COMF f,1, refers to the register.
    return new int[] {first[special] + (first[special] == 0x0980 ? flag : 0), opcode};
  }
}
