/*
 * Simulates OPTION in one clock between prepare() and complete(). It copies W into one of two
 * registers depending on bankSelected, leaving W and the status bits unchanged.
 */
package calbezo;

class IOption extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** OPTION **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        // When bankSelected is nonzero, W goes to Tmr0's index 1; when it is zero, W goes to
        // Option's index 0x81.
        if (machineState.bankSelected != 0) {
            machineState.flags[Flags.Tmr0] = machineState.w;
        } else {
            machineState.flags[Flags.Option] = machineState.w;
        }
        complete();
   }

    public IOption() {
        this.bitmask = 0x3fff;
        this.bitvalue = 0x0062;
        this.mnemonic = "OPTION";
        this.type = OPERAND_TYPE_NONE;
        this.asmType = OPERAND_TYPE_NONE;
    }
}
