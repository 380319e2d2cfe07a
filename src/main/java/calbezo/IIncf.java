/*
 * Simulates INCF with W as the destination. W takes the register at index flag plus one, wrapped
 * to a byte, and Z is set when that value is zero; the register keeps its value.
 */
package calbezo;

class IIncf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** INCF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = machineState.flags[flag] + 1;
        // The wrap matters here: register 0xFF gives 0x100, which masks to W 0 and sets Z.
        machineState.w = machineState.w & 0xff;
        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IIncf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0a00;
        this.mnemonic = "INCF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
