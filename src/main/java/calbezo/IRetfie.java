/*
 * Simulates RETFIE in two clocks between prepare() and complete(). It pops the return address from
 * the eight-entry circular stack and sets bit 7 of flags at index 0x0B.
 */
package calbezo;

class IRetfie extends Instruction {
    /**
     * Simulate the instruction.
     */
    public final void doIt() {
        // ** RETFIE  **
        prepare();
        machineState.clocks += 2L;
        // The top entry is read before the pointer moves down, the reverse of CALL's push order.
        // The pointer wraps from 0 to 7.
        machineState.pc = machineState.stack[machineState.stackPtr];
        machineState.stackPtr = (machineState.stackPtr - 1)
            & 0x07;
        // Interrupts are enabled again: GIE, bit 7 of IntCon.
        machineState.flags[0x0B] |= 0x80;
        complete();
    }

    public IRetfie() {
        this.bitmask = 0x3fff;
        this.bitvalue = 0x0009;
        this.mnemonic = "RETFIE";
        this.type = OPERAND_TYPE_NONE;
        this.asmType = OPERAND_TYPE_NONE;
   }
}
