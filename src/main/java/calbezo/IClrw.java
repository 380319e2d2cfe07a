/*
 * Simulates CLRW in one clock between prepare() and complete(). It sets W to 0 and unconditionally
 * sets Z, leaving every register and the other status bits unchanged.
 */
package calbezo;

class IClrw extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** CLRW  **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = 0;
        machineState.flags[Flags.Status] |= zeroBit;
        complete();
   }

    public IClrw() {
        this.bitmask = 0x3fff;
        this.bitvalue = 0x0103;
        this.mnemonic = "CLRW";
        this.type = OPERAND_TYPE_NONE;
        this.asmType = OPERAND_TYPE_NONE;
    }
}
