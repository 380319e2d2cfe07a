/*
 * Subtracts W from the literal and stores the low byte in W.
 */
package calbezo;

class ISublw extends Instruction {

	public final void doIt() {

		machineState.clocks += 1;
		machineState.pc++;

		int i;
		machineState.w = (i = literal - machineState.w) & 0xff;
		// Carry means no borrow: 5 - 7 gives -2, so carry is cleared and W becomes 0xFE.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & 0xf8) | (i == 0 ? zeroBit : 0) | (i < 0 ? 0 : carryBit);
		machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
	}


	public ISublw() {

		// "11 110x kkkk kkkk SUBLW"

		bitmask = 0x3E00;
		bitvalue = 0x3C00;

		mnemonic = "SUBLW";

		type = OPERAND_TYPE_LITERAL;
		asmType = type;
	}
}
