/*
 * Executes TRIS on port B: W goes to TrisB when bank 0 is selected, otherwise to PortB. Assembly
 * accepts any register number from 0 to 7.
 */
package calbezo;

import java.util.Hashtable;

import calbezo.asm.AssemblerException;
import calbezo.asm.Expression;
import calbezo.asm.Listing;

class ITrisb extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		if (machineState.bankSelected != 0) {

			machineState.flags[Flags.PortB] = machineState.w;

		} else {

			machineState.flags[Flags.TrisB] = machineState.w;
		}

		complete();
	}

	public String toString() {

		// Always names PortB, whatever the opcode's low bits hold.
		return new StringBuffer().append(mnemonic).append("    PortB").toString();
	}

	public int assemble(Listing lines, Hashtable symbols, int lineNumber)
	                    throws AssemblerException {

		int flgNum = Expression.evaluate(lines, symbols, lineNumber);

		// The range is checked before masking, so out-of-range values fail rather than wrap.
		if (flgNum > 7 || flgNum < 0) {

			throw new AssemblerException(lineNumber, "Tris command must refer to a flag between 0 and 7");
		}

		// The operand replaces the low three bits: for example, bitvalue 0x0066 with operand 5
		// gives 0x0065.
		return (bitvalue & 0x3FF8) + (flgNum & 0x7);
	}

	public ITrisb() {

		// "00 0000 0110 0110 TRIS 6 (PortB)"

		bitmask = 0x3FFF;
		bitvalue = 0x0060 + Flags.PortB;

		mnemonic = "TRIS";

		type = OPERAND_TYPE_NONE;
		asmType = type;
	}
}
