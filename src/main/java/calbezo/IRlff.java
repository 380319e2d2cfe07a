/*
 * Rotates a register left through carry and writes the result back into the same register.
 */
package calbezo;

class IRlff extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		// Saved before the write so its bit 7 can still set the carry afterwards.
		int carry = machineState.flags[flag];
		machineState.flags[flag] = ((machineState.flags[flag] << 1) | (machineState.flags[Flags.Status] & carryBit)) & 0xff;
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~carryBit) | (carry >> 7);

		complete();
	}


	public IRlff() {

		// "00 1101 1fff ffff RLF"

		bitmask = 0x3F80;
		bitvalue = 0x0D80;

		mnemonic = "RLF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
