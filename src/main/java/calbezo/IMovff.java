/*
 * Simulates MOVF with the register as the destination. The register keeps its value and W is
 * untouched, so apart from one clock and a pc step, the only effect is Z, which is set when the
 * register holds zero.
 */
package calbezo;

class IMovff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** MOVF f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        if (machineState.flags[flag] == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IMovff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0880;
        this.mnemonic = "MOVF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
