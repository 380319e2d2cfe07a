/*
 * Simulates BCF in one clock. It clears the bits of bitMask in the register at index flag between
 * prepare() and complete(), leaving the other bits and all status flags as they were.
 */
package calbezo;

class IBcf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** BCF f,b **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] &= ~bitMask;
        complete();
    }

    public IBcf() {
        this.bitmask = 0x3c00;
        this.bitvalue = 0x1000;
        this.mnemonic = "BCF";
        this.type = OPERAND_TYPE_BITS;
        this.asmType = OPERAND_TYPE_BITS;
    }
}
