/*
 * Simulates MOVWF in one clock between prepare() and complete(). It stores W into the register at
 * index flag, leaving W and the status bits unchanged.
 */
package calbezo;

class IMovwf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** MOVWF f **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] = machineState.w;
        complete();
    }

    public IMovwf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0080;
        this.mnemonic = "MOVWF";
        this.type = OPERAND_TYPE_FLAG;
        this.asmType = OPERAND_TYPE_FLAG;
    }
}
