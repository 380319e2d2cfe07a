/*
 * Simulates DECF with W as the destination. W takes the register at index flag minus one, wrapped
 * to a byte, and Z is set when that value is zero; the register keeps its value.
 */
package calbezo;

class IDecf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** DECF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = machineState.flags[flag] - 1;
        // The mask makes 0 minus 1 wrap to 0xFF instead of -1. For example, register 1 gives W 0
        // and sets Z.
        machineState.w = machineState.w & 0xff;
        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IDecf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0300;
        this.mnemonic = "DECF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
