/*
 * Simulates NOP. It only charges one clock and advances pc by one, still between prepare() and
 * complete(), and changes no register or flag.
 */
package calbezo;

class INop extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** NOP  **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        complete();
    }

    public INop() {
        this.bitmask = 0x3f9f;
        this.bitvalue = 0x0000;
        this.mnemonic = "NOP";
        this.type = OPERAND_TYPE_NONE;
        this.asmType = OPERAND_TYPE_NONE;
    }
}
