/*
 * Simulates ANDWF with W as the destination, between prepare() and complete(). W becomes W AND the
 * register at index flag, the register keeps its value, and Z reflects the result.
 */
package calbezo;

class IAndwf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** ANDWF f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;

        // For example, W 0x0F and register 0xF0 give 0, which sets Z.
        machineState.w = (machineState.w & machineState.flags[flag]);

        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }

        complete();
    }

    public IAndwf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0500;
        this.mnemonic = "ANDWF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
