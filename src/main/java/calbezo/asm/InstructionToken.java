package calbezo.asm;

import java.util.Hashtable;

import calbezo.Instruction;
import calbezo.PicException;
import calbezo.Processor;

/** Represents a *single* instruction in a Programme.
 *  A single InstructionToken can contain one, or (for Special) several 
 * Instructions */
public class InstructionToken extends Token {

  static final int MAX_OPCODES = 4;

  /** Instruction(s) that the Token represents (sought by opcode) */
  Instruction[] instr;
  /** -1 if not a special Instruction, otherwise its code */
  int special;
  /** Opcodes for the instructions */
  int[] opcodes;
  /** If special, the String ID of the instruction */
  String mnemonic;

  /** Returns true if token is a special Instruction */
  public boolean isSpecial() {
    return special >= 0;
  }

  public Instruction getInstruction(int opNo) {
    return instr[opNo];
  }

  /** Return opcode for Instruction */
  public int getOpcode(int opNo) {
    return opcodes[opNo];
  }

  /** Count number of opcodes */
  public int countOpcodes() {
    // The length of a special comes from its code, not from opcodes, so the first pass can count
    // addresses before assemble has run.
    if (special >= 0)
      return SpecialInstruction.getSpecialLength(special);
    else
      return 1;
  }

  /** Return Mnemonic of looked up instruction */
  public String getMnemonic() {
    return mnemonic;
  }

  /** Return special code of InstructionToken */
  public int getSpecial() {
    return special;
  }

  /** Return the text for the given instruction */
  public String toString() {
    if (mnemonic != null) {
      return mnemonic;
    } else {
      return instr[0].getMnemonic();
    }
  }

  /**
   * Assemble instruction into its opcode(s) and create the matching
   * Instruction objects.
   *  @param list Listing object associated with the assembly
   *  @param labels Table of labels (from first assembler pass)
   *  @param lineNo Line number being assembled
   *  @param processor Processor to use.
   */
  public void assemble(Listing list, Hashtable labels, int lineNo, Processor processor)
      throws PicException, AssemblerException {

    if (special >= 0) {
      // instr is rebuilt with one Instruction decoded from each opcode the special produces.
      opcodes = SpecialInstruction.assemble(special, list, labels, lineNo);
      instr = new Instruction[opcodes.length];
      for(int i=0; i < opcodes.length; i++)
        instr[i] = processor.getNewInstruction(opcodes[i]);
    } else {
      // The template instruction builds the opcode from the operands. It is then replaced by a new
      // Instruction the processor creates from that opcode.
      opcodes[0] = instr[0].assemble(list, labels, lineNo);
      instr[0] = processor.getNewInstruction(opcodes[0]);
    }
  }

  /** Create Instruction Token from given instruction */
  public InstructionToken(Instruction inst, int psn) {
    // A normal token holds one Instruction and a one-slot opcodes array, which assemble fills.
    super(psn);
    this.special = -1;
    instr = new Instruction[1];
    instr[0] = inst;
    opcodes = new int[1];
  }

  /** Create a special Instruction */
  public InstructionToken(String mnemonic, int special, int psn) {
    // For a special token, instr and opcodes stay null until assemble runs, so toString relies on
    // mnemonic.
    super(psn);
    this.special = special;
    this.mnemonic = mnemonic.toUpperCase();
  }
}
