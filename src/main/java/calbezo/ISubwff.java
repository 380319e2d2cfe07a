/*
 * Subtracts W from a register and writes the low byte back to that register.
 */
package calbezo;

class ISubwff extends Instruction {

	public final void doIt() {

		prepare();

		int i = machineState.flags[flag] - machineState.w;

		machineState.clocks += 1;
		machineState.pc++;

		machineState.flags[flag] = i & 0xff;
		// With a register of 3 and W of 3, i is 0, so zero and carry are both set.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & 0xf8) | (i == 0 ? zeroBit : 0) | (i < 0 ? 0 : carryBit);

		complete();
	}


	public ISubwff() {

		// "00 0010 1fff ffff SUBWF"

		bitmask = 0x3F80;
		bitvalue = 0x0280;

		mnemonic = "SUBWF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
