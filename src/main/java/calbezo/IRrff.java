/*
 * Rotates a register right through carry and stores the result back in that register.
 */
package calbezo;

class IRrff extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		// Kept so the old bit 0 can become the new carry after the register is overwritten.
		int oldFlag = machineState.flags[flag];
		machineState.flags[flag] = (machineState.flags[flag] >> 1) | ((machineState.flags[Flags.Status] & carryBit) << 7);
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~carryBit) | (oldFlag & carryBit);

		complete();
	}


	public IRrff() {

		// "00 1100 1fff ffff RRF"

		bitmask = 0x3F80;
		bitvalue = 0x0C80;

		mnemonic = "RRF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
