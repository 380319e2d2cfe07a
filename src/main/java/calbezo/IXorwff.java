/*
 * XORs W into a register in place and sets zero from the new register value.
 */
package calbezo;

class IXorwff extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		machineState.flags[flag] ^= machineState.w;
		// Reads the register after the write, so equal values such as 0x5A and 0x5A set zero.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~zeroBit) | (machineState.flags[flag] == 0 ? zeroBit : 0);

		complete();

	}


	public IXorwff() {

		// "00 0110 1fff ffff XORWF"

		bitmask = 0x3F80;
		bitvalue = 0x0680;

		mnemonic = "XORWF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
