/*
 * Simulates COMF with the register as the destination. The register at index flag is inverted in
 * place over its low eight bits, Z reflects the new value, and W is untouched.
 */
package calbezo;

class IComff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** COMF f, d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        // For example, 0xA5 becomes 0x5A, which clears Z, and 0xFF becomes 0, which sets Z.
        machineState.flags[flag] = (machineState.flags[flag] ^ 0xff);
        if (machineState.flags[flag] == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        complete();
    }

    public IComff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0980;
        this.mnemonic = "COMF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
