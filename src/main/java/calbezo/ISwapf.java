/*
 * Swaps the two nibbles of a register into W, so 0x3C gives 0xC3; Status and the register are left
 * alone.
 */
package calbezo;

class ISwapf extends Instruction {

	public final void doIt() {

		prepare();

		machineState.clocks += 1;
		machineState.pc++;

		machineState.w = ((machineState.flags[flag] >> 4) & 0x0F) + ((machineState.flags[flag] << 4) & 0xF0);

		complete();
	}


	public ISwapf() {

		// "00 1110 0fff ffff SWAPF"

		bitmask = 0x3F80;
		bitvalue = 0x0E00;

		mnemonic = "SWAPF";

		type = OPERAND_TYPE_SOURCE_DEST;
		asmType = type;
	}
}
