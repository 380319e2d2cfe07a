/*
 * Returns from a subroutine: PC takes the stack entry at stackPtr, and the step costs two clocks.
 */
package calbezo;

class IReturn extends Instruction {

	public final void doIt() {

		// PC = Tos

		prepare();

		machineState.clocks += 2;

		machineState.pc = machineState.stack[machineState.stackPtr];
		// Masking with 0x7 wraps stackPtr from 0 back to 7.
		machineState.stackPtr = (machineState.stackPtr - 1) & 0x7;

		complete();
	}


	public IReturn() {

		// "00 0000 0000 1000 RETURN"

		bitmask = 0x3FFF;
		bitvalue = 0x0008;

		mnemonic = "RETURN";

		type = OPERAND_TYPE_NONE;
		asmType = type;
	}
}
