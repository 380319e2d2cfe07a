/*
 * Subtracts W from a register and puts the low byte in W, leaving the register unchanged.
 */
package calbezo;

class ISubwf extends Instruction {

	public final void doIt() {

		prepare();

		int i = machineState.flags[flag] - machineState.w;

		machineState.clocks += 1;
		machineState.pc++;

		machineState.w = i & 0xff;
		// Flags come from the unmasked difference, so a negative result clears carry.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & 0xf8) | (i == 0 ? zeroBit : 0) | (i < 0 ? 0 : carryBit);

		complete();
	}


	public ISubwf() {

		// "00 0010 0fff ffff SUBWF"

		bitmask = 0x3F80;
		bitvalue = 0x0200;

		mnemonic = "SUBWF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
