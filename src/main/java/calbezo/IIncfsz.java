/*
 * Simulates INCFSZ with W as the destination. W becomes the register plus one, wrapped to a byte,
 * and the next instruction is skipped when W reaches zero. No status bit changes.
 */
package calbezo;

class IIncfsz extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** INCFSZ f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = machineState.flags[flag] + 1;
        machineState.w = machineState.w & 0xff;
        // Only a register holding 0xFF wraps to 0 here, and then pc advances by 2 in total over
        // two clocks.
        if (machineState.w == 0) {
            machineState.clocks += 1L;
            machineState.pc += 1;
        }
        complete();
    }

    public IIncfsz() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0f00;
        this.mnemonic = "INCFSZ";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
