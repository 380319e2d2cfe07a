/*
 * Simulates IORWF with W as the destination, between prepare() and complete(). W becomes W OR the
 * register at index flag, the register is unchanged, and Z reflects the result.
 */
package calbezo;

class IIorwf extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** IORWF f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;

        // The result is zero only if both operands are zero. For example, 0x00 OR 0x00 sets Z,
        // while 0x01 OR 0x00 clears it.
        machineState.w = (machineState.w | machineState.flags[flag]);

        if (machineState.w == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }

        complete();
    }

    public IIorwf() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0400;
        this.mnemonic = "IORWF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
