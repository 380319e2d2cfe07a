package calbezo;

import java.util.Hashtable;

import calbezo.asm.AssemblerException;
import calbezo.asm.Comma;
import calbezo.asm.Expression;
import calbezo.asm.Listing;

/**
 * Representation for a single instruction
 */
public class Instruction {

	static boolean init = false;

	// Status bits
	static final int pageBit = (1 << 5);
	/**
	 * These masks apply to register 3 (status), e.g. Z is 0x04 and C is 0x01.
	 */
	static final int zeroBit = (1 << 2);
	static final int carryBit = (1 << 0);
	static final int decimalBit = (1 << 1);
	/**
	 * This has the same value as carryBit but is used where a register read flag is meant.
	 */
	static final int readBit = (1 << 0);

	// Operand types
	static final int OPERAND_TYPE_ERROR = 0;
	static final int OPERAND_TYPE_NONE = 1;
	static final int OPERAND_TYPE_FLAG = 2;
	static final int OPERAND_TYPE_SOURCE_DEST = 3;
	static final int OPERAND_TYPE_BITS = 4;
	static final int OPERAND_TYPE_ADDRESS = 5;
	static final int OPERAND_TYPE_LITERAL = 6;

	/** Reference to the PIC state */
	MachineState machineState;

	/** Instruction type for disassmbly */
	public int type;
	public int asmType;

	/** Human-readable mnemonic */
	public String mnemonic;

	/** Human-readable mnemonic used for assmbly */
	public String assembly;

	/** Bitmask that this instruction uses */
	public int bitmask;

	/** Bitvalue to match after applying bitmask */
	public int bitvalue;

	// Decoded bits depending on type
	int flag;
	int literal;

	int bits;
	int bitMask;

	int address;

	int opcode;

	boolean destW;
	boolean flagDest;
	boolean indirect;

	/**
	 * @param mState The new reference to the PIC state
	 */
	public void setMachineState(MachineState mState) {

		machineState = mState;
	}

	/**
	 * @param opcode The opcode that this class instance shall represent
	 */
	public void setValue(int opcode) {

		this.opcode = opcode;

		// type must be set before this call, because indirect and flagDest depend on it. For
		// example, 0x1683 gives flag 0x03, bits 5 and bitMask 0x20.
		flag = opcode & 0x007F;
		literal = opcode & 0x00FF;
		address = opcode & 0x07FF;
		bits = (opcode >> 7) & 7;
		bitMask = 1 << bits;
		// A clear bit 7 means the result goes to W rather than back to the register.
		destW = (opcode & 0x80) == 0;
		// Register 0 stands for indirect access. prepare() replaces it with the value in register
		// 4.
		indirect = (flag == 0) && (type == OPERAND_TYPE_FLAG || type == OPERAND_TYPE_BITS || type == OPERAND_TYPE_SOURCE_DEST);
		// Only register writes below 12 are passed to checkFlags() after execution.
		flagDest = ((type == OPERAND_TYPE_FLAG || type == OPERAND_TYPE_BITS || (type == OPERAND_TYPE_SOURCE_DEST && !destW))) && (flag < 12);
	}

	/**
	 * Get human-readable representation
	 */
	public String toString() {

		// Normalize the mnemonic

		String name = mnemonic;

		// The mnemonic is padded to 8 columns so the operands line up.
		while (name.length() < 8) {

			name = name + " ";
		}

		// Handle the different operand types

		switch (asmType) {

			case OPERAND_TYPE_ERROR:

				return new StringBuffer().append("Error! Unknown Operand (").append(name).append(")").toString();

			case OPERAND_TYPE_NONE:

				return name;

			case OPERAND_TYPE_FLAG:

				return new StringBuffer().append(name)
					.append(machineState.flagName(machineState.bankSelected, flag)).toString();

			case OPERAND_TYPE_SOURCE_DEST:

				if (destW) {

					return new StringBuffer().append(name)
							.append(machineState.flagName(machineState.bankSelected, flag))
							.append(",W").toString();

				} else {

					return new StringBuffer().append(name)
							.append(machineState.flagName(machineState.bankSelected, flag)).toString();
				}

			case OPERAND_TYPE_BITS:

				return new StringBuffer().append(name)
						.append(machineState.flagName(machineState.bankSelected, flag))
						.append(",").append(bits).toString();

			case OPERAND_TYPE_ADDRESS:

				return new StringBuffer().append(name)
					.append(machineState.addressName(address, 0)).toString();

			case OPERAND_TYPE_LITERAL:

				return new StringBuffer().append(name)
					.append("0x")
					.append(Util.byteString(literal)).toString();

			default:

				return "Error decoding operand";
		}
	}

	/**
	 * Execute the instruction
	 */
	public void doIt() {

		// Base class does nothing
	}

	/**
	 * Prepare the instruction for execution
	 */
	public final void prepare() {

		// The indirect address has to be resolved before the bank check, because that check can
		// return early.
		if (indirect)
			flag = machineState.flags[Flags.Fsr];

		// Outside bank 0 the port registers are not refreshed from the inputs.
		if (machineState.bankSelected != 0)
			return;

		// Bits set in TrisA take their value from inPortA. The other bits keep the stored
		// value.
		machineState.flags[Flags.PortA] = (machineState.flags[Flags.PortA] & ~machineState.flags[Flags.TrisA]) | (machineState.inPortA & machineState.flags[Flags.TrisA]);
		// Port B follows the same merge, with TrisB as the mask.
		machineState.flags[Flags.PortB] = (machineState.flags[Flags.PortB] & ~machineState.flags[Flags.TrisB]) | (machineState.inPortB & machineState.flags[Flags.TrisB]);
	}

	/**
	 * Finish up after execution
	 */
	public final void complete() {

		// This uses the resolved register number, so it must run before flag is reset.
		if (flagDest)
			machineState.checkFlags(flag);

		// Restoring 0 lets the next execution resolve indirect access again.
		if (indirect)
			flag = 0;

		// Pcl mirrors the low 8 bits of PC after every instruction that uses complete().
		machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
	}

	/**
	 * @param name Space-separated list of instruction names
	 * @return true If this instruction's mnemonic occurs in the list
	 */
	public boolean isOneOf(String name) {

		// The leading space on both strings makes a match start at a word boundary in the list.
		// Matching ignores case.
		String m = new StringBuffer(" ").append(mnemonic.toLowerCase()).toString();
		String l = new StringBuffer(" ").append(name.toLowerCase()).toString();

		return l.indexOf(m) >= 0;
	}

	/**
	 * @return Human-readable instruction mnemonic
	 */
	public String getMnemonic() {

		// Any assembly spelling set on the instance takes priority over the display mnemonic.
		return assembly != null ? assembly : mnemonic;
	}

	/**
	 * @return The opcode of this instruction
	 */
	public int getOpcode() {

		return opcode;
	}

	/**
	 * Assemble a textual instruction, two-step process: first translate to abstract
	 * Instruction instance, then assemble
	 *
	 * @param lines Assembly listing, after lexing
	 * @param symbols Hashtable of labels == symbols matched with LValues
	 * @param lineNumber The current line representing this instruction
	 *
	 * @return The assembled opcode
	 *
	 * @throws AssemblerException If anything goes wrong
	 */
	public int assemble(Listing lines, Hashtable symbols, int lineNumber)
	                throws AssemblerException {

		int opcode = 0;

		switch (asmType) {

		    case OPERAND_TYPE_ERROR:

			    throw new AssemblerException(lineNumber, new StringBuffer().append("Unknown Operand (").append(mnemonic).append(")").toString());

		    case OPERAND_TYPE_NONE:

		    	opcode = bitvalue;
		    	break;

		    case OPERAND_TYPE_FLAG:

		    	int flgNum = Expression.evaluate(lines, symbols, lineNumber);
				// There is no range check here: only the low 7 bits of the operand are kept.
				opcode = bitvalue + (flgNum & 0x7F);
				break;

			case OPERAND_TYPE_SOURCE_DEST:

				flgNum = Expression.evaluate(lines, symbols, lineNumber);

				int dw;

				if ((lines.peekNextToken() instanceof Comma)) {

					lines.getNextToken();
					dw = Expression.evaluate(lines, symbols, lineNumber);

				} else {

					// With no ",d" given, the default is 1, which writes the result back to the
					// register.
					dw = 1;
				}

				if (dw > 1 || dw < 0) {

					throw new AssemblerException(lineNumber, "Destination operand must be either 0 or 1");
				}

				// & 0x3F00 drops the subclass's own d bit, so dw decides it. For example, 0x0200
				// with register 0x20 and d=1 gives 0x02A0.
				opcode = (bitvalue & 0x3F00) + (flgNum & 0x7F) + ((dw & 1) << 7);
		    	break;

			case OPERAND_TYPE_BITS:

				flgNum = Expression.evaluate(lines, symbols, lineNumber);

				// This consumes the token, so a comma is required between the register and the bit
				// number.
				if (!(lines.getNextToken() instanceof Comma)) {

					throw new AssemblerException(lineNumber, "Missing comma in operands");
				}

				int bitNum = Expression.evaluate(lines, symbols, lineNumber);

				if (bitNum > 7 || bitNum < 0) {

					throw new AssemblerException(lineNumber, "Bit number must be between 0 and 7");
				}

				// The bit number goes into bits 7..9. For example, bit 5 with register 3 gives
				// bitvalue + 0x283.
				opcode = bitvalue + (flgNum & 0x7F) + ((bitNum & 0x7) << 7);
		    	break;

			case OPERAND_TYPE_ADDRESS:

				int address = Expression.evaluate(lines, symbols, lineNumber);

				if (address > 2047 || address < 0) {

					throw new AssemblerException(lineNumber, "Address operand must be between 0 and 2047");
				}

				opcode = bitvalue + (address & 0x7FF);
		    	break;

			case OPERAND_TYPE_LITERAL:

				int literal = Expression.evaluate(lines, symbols, lineNumber);
				// Only the low 8 bits are kept, so a negative literal wraps, e.g. -1 becomes 0xFF.
				opcode = bitvalue + (literal & 0xFF);
				break;

			default:

				throw new AssemblerException(lineNumber, "Error decoding operand");
		}

		return opcode;
	}

	boolean optLoop = false;

	/** Is this a 'step over' instruction? Defaults to false */
	boolean stepOver = false;
}
