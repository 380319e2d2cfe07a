/*
 * Rotates a register right through carry into W, leaving the register as it was.
 */
package calbezo;

class IRrf extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		int oldFlag = machineState.flags[flag];
		// Carry in moves to bit 7: with carry set and a register of 0x02, W becomes 0x81.
		machineState.w = (machineState.flags[flag] >> 1) | ((machineState.flags[Flags.Status] & carryBit) << 7);
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~carryBit) | (oldFlag & carryBit);

		complete();
	}

	public IRrf() {

		// "00 1100 0fff ffff RRF"

		bitmask = 0x3F80;
		bitvalue = 0x0C00;

		mnemonic = "RRF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
