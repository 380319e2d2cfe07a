/*
 * Simulates COMF with W as the destination. W becomes the register at index flag with its low
 * eight bits inverted, the register is unchanged, and Z is set when the result is zero.
 */
package calbezo;

class IComf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** COMF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        // XOR with 0xff inverts only the low byte. For example, register 0xFF gives W 0 and sets
        // Z, while 0x0F gives 0xF0.
        machineState.w = (machineState.flags[flag] ^ 0xff);
        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IComf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0900;
        this.mnemonic = "COMF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
