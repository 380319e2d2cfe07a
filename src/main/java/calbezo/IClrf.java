/*
 * Simulates CLRF in one clock between prepare() and complete(). It writes 0 to the register at
 * index flag and always sets Z, because the result is always zero.
 */
package calbezo;

class IClrf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** CLRF f **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] = 0;
        machineState.flags[Flags.Status] |= zeroBit;
        complete();
    }

    public IClrf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0180;
        this.mnemonic = "CLRF";
        this.type = OPERAND_TYPE_FLAG;
        this.asmType = OPERAND_TYPE_FLAG;
    }
}
