/*
 * Simulates IORLW in one clock. W is ORed with the literal, Z is set only when both were zero, and
 * C and DC stay as they were.
 */
package calbezo;

class IIorlw extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** IORLW k **
        machineState.clocks += 1L;
        machineState.pc += 1;

        machineState.w = (machineState.w | literal);
        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        // Since complete() is not called, this method refreshes Pcl from pc itself.
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IIorlw() {
        this.bitmask = 0x3f00;
        this.bitvalue = 0x3800;
        this.mnemonic = "IORLW";
        this.type = OPERAND_TYPE_LITERAL;
        this.asmType = OPERAND_TYPE_LITERAL;
    }
}
