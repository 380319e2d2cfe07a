/*
 * Simulates adding the literal to W in one clock. W is summed as a plain int, Z and C are taken
 * from that wide sum, and only then is W cut to eight bits.
 */
package calbezo;

class IAddlw extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** ADDLW k **
        machineState.clocks += 1L;
        machineState.pc += 1;
        machineState.w = machineState.w + literal;
        // DC is always cleared
        machineState.flags[Flags.Status] &= ~decimalBit;
        // Z tests only the low byte, because W may still hold a ninth bit. For example, 0xF0 +
        // 0x10 = 0x100 sets both Z and C.
        if ((machineState.w & 0xff) == 0) {
            machineState.flags[Flags.Status] |= zeroBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~zeroBit;
        }
        if (machineState.w > 0xff) {
            machineState.flags[Flags.Status] |= carryBit;
        }
        else {
            machineState.flags[Flags.Status] &= ~carryBit;
        }
        // The mask must come after the carry test, which needs the value above 0xff.
        machineState.w = machineState.w & 0xff;
        // This method calls neither prepare nor complete, so it refreshes Pcl from the new pc
        // itself.
        machineState.flags[Flags.Pcl] = machineState.pc & 0xff;
    }

    public IAddlw() {
        this.bitmask = 0x3e00;
        this.bitvalue = 0x3e00;
        this.mnemonic = "ADDLW";
        this.type = OPERAND_TYPE_LITERAL;
        this.asmType = OPERAND_TYPE_LITERAL;
    }
}
