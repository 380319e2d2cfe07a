/*
 * Holds the simulated machine's registers, data memory, W, program counter and clock count, and
 * tells port listeners when watched port bits change. Writes through setFlag map the address for
 * the selected bank and then call checkFlags. There a write to 0x02 reloads the low byte of pc, a
 * change of the page bit in 0x03 swaps the banked registers through swapPage, and writes to 0x05
 * or 0x06 call portAEvent or portBEvent when masked bits change. Listener masks are rebuilt after
 * every add or remove, and setAddresses must run before addressName or setAddressName.
 */
package calbezo;

import java.util.Hashtable;

public class MachineState
{
    static final int maxListeners = 10;

    static final int FLAG_SPACE = 0x8C;
    /**
     * Length of chipData, which eraseEeprom zeroes and checkFlags reads through the index held in
     * flags[0x89].
     */
    static final int DATA_SPACE = 256 + 128;
    static final int STACK_SIZE = 8;

    static final int maxFlags = FLAG_SPACE;
    static final int maxData = DATA_SPACE;

    /**
     * Added to a register number to reach its second slot; registers 1, 5, 6, 8 and 9 have a slot
     * on each side of it, and swapPage exchanges the two.
     */
    static final int bankOffset = 0x80;

    /**
     * Mask of the bank bit in register 0x03; bankSelected stores flags[0x03]&pageBit, so it is
     * only ever 0 or 0x20.
     */
    static final int pageBit = 0x20;
    static final int zeroBit = 4;
    static final int carryBit = 1;
    static final int decimalBit = 2;
    static final int readBit = 1;


    static final String[] defaultFlags0 = {
	"Indf", "Tmr0", "Pcl", "Status", "Fsr", "PortA", "PortB",
	"Unimp", "EEData", "EEAdr", "Pclath", "IntCon"
    };

    /**
     * Names for 0x80 to 0x8B: twelve entries end exactly at FLAG_SPACE (0x80+12=0x8C), and an
     * empty string leaves a slot unnamed.
     */
    static final String[] defaultFlags1 = {
	"", "Option", "", "", "Fsr", "TrisA", "TrisB", "", "EECon1",
	"EECon2", "", ""
    };


    public int flags[];
    public int stack[];
    // Contains actual eeprom data
    public int chipData[];
    int w, pc, stackPtr;
    long clocks;
    /**
     * Mirrors the page bit as of the last swapPage; checkFlags compares the live bit against it to
     * decide whether a swap is due.
     */
    int bankSelected;
    int inPortA, inPortB;

    PortListener[] listenerAArray, listenerBArray;
    int[] portAStateArray, portBStateArray;
    int[] portAMaskArray, portBMaskArray;
    /**
     * The combined masks are the OR of all listener masks of a port; portAState and portBState
     * hold the port bits under that mask as of the last event pass.
     */
    int listenerACount, listenerBCount, portAMask, portBMask, portAState,
	portBState;
    /**
     * Integer address to label; null until setAddresses runs.
     */
    Hashtable addressHash;
    String[] flagNames;

    
    public void eraseEeprom()
    {
	for(int i=0; i<maxData; i++)
	    chipData[i]= 0x00;
    }


    /**
     * Register contents, chipData and listeners survive a reset; only the processor state is
     * cleared and both input ports are set to 0xFF.
     */
    public void resetMachine()
    {
        pc= 0;
        w= 0;
        clocks= 0;
        inPortA= inPortB= 0xFF;
        // Back to bank 0: RP0 cleared and the bank 0 registers swapped in.
        if(bankSelected!=0)
        {
            // Clearing the bit before swapping makes swapPage record bankSelected as 0, because it
            // reads the page bit after exchanging.
            flags[0x03]&= ~pageBit;
            swapPage();
        }
        bankSelected= 0;
        stackPtr= 0;
    }


    public int getW()
    {
	return w;
    }


    public void setW(int nw)
    {
	w= nw;
    }


    public int getPC()
    {
	return pc;
    }


    public void setPC(int npc)
    {
	pc= npc;
    }


    public long getClocks()
    {
	return clocks;
    }
    

    public void setClocks(long nclocks)
    {
	clocks= nclocks;
    }


    /**
     * Swapping twice restores the original layout, so this must run only when the page bit really
     * changed; bankSelected is taken from the bit afterwards.
     */
    public final void swapPage()
    {
	int swap= flags[bankOffset|1];
	flags[bankOffset|1]= flags[0x01];
	flags[0x01]= swap;
	swap= flags[bankOffset|5];
	flags[bankOffset|5]= flags[0x05];
	flags[0x05]= swap;
	swap= flags[bankOffset|6];
	flags[bankOffset|6]= flags[0x06];
	flags[0x06]= swap;
	swap= flags[bankOffset|8];
	flags[bankOffset|8]= flags[0x08];
	flags[0x08]= swap;
	swap= flags[bankOffset|9];
	flags[bankOffset|9]= flags[0x09];
	flags[0x09]= swap;
	bankSelected= (flags[0x03]&pageBit);
    }


    /**
     * With bank 1 selected the port event branches are never reached, so port writes there fire no
     * listeners.
     */
    public void checkFlags(int flag)
    {
	if(flag==0x02)
	    pc= ((pc&0xFF00)|((flags[0x02])&0xFF))+1;
	else if(flag==0x03)
	{
	    if((flags[0x03]&pageBit)!=bankSelected)
		swapPage();
	}
	else if(bankSelected!=0)
	{
	    // In bank 1, bit 0 of flags[0x08] acts as a one-shot request: it is cleared and
	    // flags[0x88] receives the chipData entry indexed by flags[0x89].
	    if((flag==(0x08))&&((flags[0x08]&0x01)>0))
	    {
		flags[0x08]&= 0xFE;
		flags[bankOffset|0x08]= chipData[flags[bankOffset|0x09]];
	    }
	}
	else if((flag==0x05)&&((flags[0x05]&portAMask)!=portAState))
	    portAEvent();
	else if((flag==0x06)&&((flags[0x06]&portBMask)!=portBState))
	    portBEvent();
    }


    /**
     * In bank 1 the banked registers come from their upper slot and other addresses above 0x80
     * fold down, so 0x85 reads flags[0x05]; in bank 0 the address indexes flags directly.
     */
    public int getFlag(int flag)
    {
	if(bankSelected!=0)
	{
	    if((flag==0x01)||(flag==0x05)||(flag==0x06)||(flag==0x08)||(flag==0x09))
		return flags[bankOffset+flag];
	    else if(flag>bankOffset)
		return flags[flag-bankOffset];
	}
	return flags[flag];
    }


    /**
     * Uses the same bank mapping as getFlag, but checkFlags always gets the address as passed, not
     * the mapped slot.
     */
    public void setFlag(int flag, int value)
    {
	if(bankSelected!=0)
	{
	    if((flag==0x01)||(flag==0x05)||(flag==0x06)||(flag==0x08)||(flag==0x09))
		flags[flag+bankOffset]= value;
	    else if(flag>bankOffset)
		flags[flag-bankOffset]= value;
	    else
		flags[flag]= value;
	}
	else
	{
	    flags[flag]= value;
	}
	checkFlags(flag);
    }


    /**
     * For a nonzero bank, banked registers map to 0x80|flag and others to flag&0x7F: bank 1, flag
     * 5 gives "TrisA", bank 1, flag 0x8B gives "IntCon"; unnamed slots fall back to "0x" plus
     * Util.byteString of the index.
     */
    public String flagName(int bank, int flag)
    {
	if(bank!=0)
	{
	    if((flag!=1)&&(flag!=5)&&(flag!=6)&&(flag!=8)&&(flag!=9))
		flag&= 0x7F;
	    else
		flag|= 0x80;
	}
	if((flagNames[flag]!=null)&&(flagNames[flag].length()!=0))
	    return flagNames[flag];
	else
	    return "0x"+Util.byteString(flag);
    }


    public void setFlagName(int flag, String name)
    {
	flagNames[flag]= name;
    }


    /**
     * getNthFlagName and getNthFlagValue use the same filter, so their n runs from 1 to this
     * count.
     */
    public int flagsDefined()
    {
	int tot= 0;

	for(int i=0; i<flagNames.length; i++)
	    if((flagNames[i]!=null)&&(flagNames[i].length()>0))
		tot++;
	return tot;
    }


    /**
     * n is 1-based over named slots and the name is space-padded to 8 characters; with the
     * defaults the twelve bank 0 names come first, so n=13 gives "Option", and n out of range
     * gives "".
     */
    public String getNthFlagName(int n)
    {
	int tot= 0;

	for(int i=0; i<flagNames.length; i++)
	    if((flagNames[i]!=null)&&(flagNames[i].length()>0))
	    {
		if(++tot==n)
		    return flagNames[i]+"        ".substring(0, 8-flagNames[i].length());
	    }
	return ("");
    }

    
    /**
     * Bit 7 is cleared, so bank 1 names report their low address: n=13, "Option" at 0x81, gives
     * "0x" plus Util.byteString(0x01).
     */
    public String getNthFlagValue(int n)
    {
	int tot= 0;

	for(int i=0; i<flagNames.length; i++)
	    if((flagNames[i]!=null)&&(flagNames[i].length()>0))
	    {
		if(++tot==n)
		    return "0x"+Util.byteString(i&0x7F);
	    }
	return "ERR";
    }


    /**
     * A listener joins each port whose bit is set in getPortNumber, at most once per port by
     * identity; masks are then rebuilt so its bits are watched.
     */
    public void addPortListener(PortListener pl)
    {
	boolean found;

	if((pl.getPortNumber()&PortListener.PORT_A)!=0)
	{
	    found= false;
	    for(int i=0; i<listenerACount; i++)
		if(listenerAArray[i]==pl)
		    found= true;
	    if(!found)
	    {
		listenerAArray[listenerACount]= pl;
		listenerACount++;
	    }
	}
	if((pl.getPortNumber()&PortListener.PORT_B)!=0)
	{
	    found= false;
	    for(int i=0; i<listenerBCount; i++)
		if(listenerBArray[i]==pl)
		    found= true;
	    if(!found)
	    {
		listenerBArray[listenerBCount]= pl;
		listenerBCount++;
	    }
	}
	rebuildPortMasks();
    }


    /**
     * Later listeners and their last states shift down to keep the arrays packed; the mask arrays
     * are not shifted here because rebuildPortMasks rewrites them by index.
     */
    public void removePortListener(PortListener pl)
    {
	for(int i=0; i<listenerACount; i++)
	    if(listenerAArray[i]==pl)
	    {
		for(int j=i; j<listenerACount-1; j++)
		{
		    listenerAArray[j]= listenerAArray[j+1];
		    portAStateArray[j]= portAStateArray[j+1];
		}
		listenerACount--;
	    }
	for(int i=0; i<listenerBCount; i++)
	    if(listenerBArray[i]==pl)
	    {
		for(int j=i; j<listenerBCount-1; j++)
		{
		    listenerBArray[j]= listenerBArray[j+1];
		    portBStateArray[j]= portBStateArray[j+1];
		}
		listenerBCount--;
	    }
	rebuildPortMasks();
    }


    /**
     * Listener masks 0x03 and 0x10 give portAMask 0x13; portAState and portBState stay unchanged
     * until the next event pass.
     */
    public void rebuildPortMasks()
    {
	portAMask= portBMask= 0x00;
	for(int i=0; i<listenerACount; i++)
	{
	    portAMask|= listenerAArray[i].getBitmask(PortListener.PORT_A);
	    portAMaskArray[i]= listenerAArray[i].getBitmask(PortListener.PORT_A);
	}
	for(int i=0; i<listenerBCount; i++)
	{
	    portBMask|= listenerBArray[i].getBitmask(PortListener.PORT_B);
	    portBMaskArray[i]= listenerBArray[i].getBitmask(PortListener.PORT_B);
	}
    }


    /**
     * Only listeners whose masked bits differ from the value last sent to them are called;
     * flags[0x05]=0x12 with mask 0x03 and last state 0 sends 0x02. Recording the combined state
     * lets checkFlags skip writes that change no watched bit.
     */
    public void portAEvent()
    {
	int tmp;

	for(int i=0; i<listenerACount; i++)
	{
	    tmp= flags[0x05]&portAMaskArray[i];
	    if(tmp!=portAStateArray[i])
	    {
		listenerAArray[i].portAEvent(tmp, clocks);
		portAStateArray[i]= tmp;
	    }
	}
	portAState= flags[0x05]&portAMask;
    }


    public void portBEvent()
    {
	int tmp;

	for(int i=0; i<listenerBCount; i++)
	{
	    tmp= flags[0x06]&portBMaskArray[i];
	    if(tmp!=portBStateArray[i])
	    {
		listenerBArray[i].portBEvent(tmp, clocks);
		portBStateArray[i]= tmp;
	    }
	}
	portBState= flags[0x06]&portBMask;
    }


    /**
     * The whole table is replaced, so names set earlier through setAddressName are lost; each
     * address gets "L" plus Util.wordString of it.
     */
    public void setAddresses(int[] values, int total)
    {
	addressHash= new Hashtable(total);

	for(int i=0; i<total; i++)
	    addressHash.put(new Integer(values[i]), "L"+Util.wordString(values[i]));
    }


    /**
     * An unknown address gives an empty string, still padded to totLen; longer names are returned
     * whole.
     */
    public String addressName(int addr, int totLen)
    {
	String tmp= "";

	if(addressHash.containsKey(new Integer(addr)))
	    tmp= (String)addressHash.get(new Integer(addr));
	while(totLen>tmp.length())
	    tmp+= " ";
	return tmp;
    }

    
    public void setAddressName(int addr, String newName)
    {
	addressHash.put(new Integer(addr), newName);
    }   


    /**
     * bankSelected starts at 0, so the final resetMachine does no swap.
     */
    public MachineState()
    {
        int i;

        flags= new int[maxFlags];
	stack= new int[STACK_SIZE];
	chipData= new int[maxData];

	listenerAArray= new PortListener[maxListeners];
	listenerBArray= new PortListener[maxListeners];
	portAStateArray= new int[maxListeners];
	portBStateArray= new int[maxListeners];
	portAMaskArray= new int[maxListeners];
	portBMaskArray= new int[maxListeners];
	listenerACount= 0;
	listenerBCount= 0;
	portAMask= 0;
	portBMask= 0;

	flagNames= new String[FLAG_SPACE];

        for(i=0; i<defaultFlags0.length; i++)
	    flagNames[i]= defaultFlags0[i];
        for(i=0; i<defaultFlags1.length; i++)
	    flagNames[bankOffset+i]= defaultFlags1[i];

        resetMachine();
    }
};
