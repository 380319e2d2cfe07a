/*
 * Simulates MOVF with W as the destination. It copies the register at index flag into W and sets Z
 * when the copied value is zero; the register is not changed.
 */
package calbezo;

class IMovf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** MOVF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = machineState.flags[flag];
        // Z is tested on the value exactly as stored, without any masking.
        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IMovf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0800;
        this.mnemonic = "MOVF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
