package calbezo;

/**
 * Instruction "RETLW";
 */
class IRetlw extends Instruction {

	public final void doIt() {

		// PC = Tos
		// W = k

		machineState.clocks += 2;

		// W gets only the low 8 bits of the opcode, which setValue already masked to 0x00FF.
		machineState.w = literal;

		// Pop: read the top of the stack first, then step the pointer back. The & 0x7 wraps 0 to
		// 7, so the stack is a ring of eight entries.
		machineState.pc = machineState.stack[machineState.stackPtr];
		machineState.stackPtr = (machineState.stackPtr - 1) & 0x7;

		// This method skips prepare()/complete(), so it mirrors the low byte of PC into Pcl
		// itself.
		machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
	}


	public IRetlw() {

		// "11 01xx kkkk kkkk RETLW"

		bitmask = 0x3C00;
		bitvalue = 0x3400;

		mnemonic = "RETLW";

		type = OPERAND_TYPE_LITERAL;
		asmType = type;
	}
}
