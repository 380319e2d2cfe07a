package calbezo;

class IXorlw extends Instruction {

	public final void doIt() {

		machineState.clocks += 1;
		machineState.pc++;

		// The literal is already 8 bits, so W stays within 0..0xFF.
		machineState.w ^= literal;
		// Only Z is updated. C and DC keep their previous values.
		machineState.flags[Flags.Status] = (machineState.flags[Flags.Status] & ~zeroBit) | (machineState.w == 0 ? zeroBit : 0);
		// Without complete(), the low byte of PC is mirrored into Pcl here.
		machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
	}


	public IXorlw() {

		// "11 1010 kkkk kkkk XORLW"

		bitmask = 0x3F00;
		bitvalue = 0x3A00;

		mnemonic = "XORLW";

		type = OPERAND_TYPE_LITERAL;
		asmType = type;
	}
}
