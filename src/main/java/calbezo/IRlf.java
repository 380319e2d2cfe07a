/*
 * Rotates a register left through carry, putting the result in W and leaving the register
 * unchanged.
 */
package calbezo;

class IRlf extends Instruction {

	public final void doIt() {

		// C Rf0->Rf1->...->Rf7->C

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		int carry = machineState.flags[flag];
		machineState.w = ((machineState.flags[flag] << 1) | (machineState.flags[Flags.Status] & carryBit)) & 0xff;
		// Old bit 7 becomes the new carry: for a register holding 0x80, carry >> 7 gives 1.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~carryBit) | (carry >> 7);

		complete();
	}


	public IRlf() {

		// "00 1101 0fff ffff RLF"

		bitmask = 0x3F80;
		bitvalue = 0x0D00;

		mnemonic = "RLF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
