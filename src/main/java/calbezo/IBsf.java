/*
 * Simulates BSF in one clock. It sets the bits of bitMask in the register at index flag between
 * prepare() and complete(), leaving the other bits and all status flags as they were.
 */
package calbezo;

class IBsf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** BSF f,b **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] |= bitMask;
        complete();
    }

    public IBsf() {
        this.bitmask = 0x3c00;
        this.bitvalue = 0x1400;
        this.mnemonic = "BSF";
        this.type = OPERAND_TYPE_BITS;
        this.asmType = OPERAND_TYPE_BITS;
    }
}
