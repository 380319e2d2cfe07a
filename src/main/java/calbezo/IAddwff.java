/*
 * Performs the same addition as the W form, but stores the sum back into the register at index
 * flag in place. Z and C are taken from the wide value before the register is masked to one byte,
 * and W is not changed.
 */
package calbezo;

class IAddwff extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** ADDWF      f,d **
        prepare();
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.flags[flag] = machineState.flags[flag] + machineState.w;
        if ((machineState.flags[flag] & 0xff) == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        // For example, register 0xFF plus W 0x01 gives 0x100, which sets Z from the low byte and
        // sets C, leaving the register at 0.
        if (machineState.flags[flag] > 0xff) {
            machineState.flags[Flags.Status] |= carryBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~carryBit;
        }
        machineState.flags[flag] = machineState.flags[flag] & 0xff;
        complete();
    }

    public IAddwff() {
        this.bitmask = 0x3f80;
        this.bitvalue = 0x0780;
        this.mnemonic = "ADDWF";
        this.type = OPERAND_TYPE_SOURCE_DEST;
        this.asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
