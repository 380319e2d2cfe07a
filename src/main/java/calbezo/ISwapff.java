/*
 * Swaps the high and low nibbles of a register in place; 0x3C becomes 0xC3, and Status is not
 * touched.
 */
package calbezo;

class ISwapff extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		machineState.flags[flag] = ((machineState.flags[flag] >> 4) & 0x0F) + ((machineState.flags[flag] << 4) & 0xF0);

		complete();
	}


	public ISwapff() {

		// "00 1110 1fff ffff SWAPF"

		bitmask = 0x3F80;
		bitvalue = 0x0E80;

		mnemonic = "SWAPF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
