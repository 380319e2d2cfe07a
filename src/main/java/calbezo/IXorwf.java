/*
 * XORs a register into W, sets zero from the result, and leaves the register unchanged.
 */
package calbezo;

class IXorwf extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		machineState.w ^= machineState.flags[flag];
		// Only the zero bit is replaced; carry and the other Status bits stay as they were.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~zeroBit) | (machineState.w == 0 ? zeroBit : 0);

		complete();

	}


	public IXorwf() {

		// "00 0110 0fff ffff XORWF"

		bitmask = 0x3F80;
		bitvalue = 0x0600;

		mnemonic = "XORWF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
