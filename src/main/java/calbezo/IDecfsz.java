/*
 * Simulates DECFSZ with W as the destination. W becomes the register minus one, wrapped to a byte,
 * and when that is zero the next instruction is skipped. No status bit changes.
 */
package calbezo;

class IDecfsz extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** DECFSZ f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = machineState.flags[flag] - 1;
        machineState.w = machineState.w & 0xff;
        // The skip adds a second pc step and a second clock. For example, register 1 gives W 0, so
        // pc advances by 2 and two clocks are charged in total.
        if (machineState.w == 0) {
            machineState.clocks += 1L;
            machineState.pc += 1;
        }
        complete();
    }

    public IDecfsz() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0b00;
        this.mnemonic = "DECFSZ";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
