/*
 * Loads a program, either an assembled Listing or Intel HEX text, into raw byte buffers, then
 * decodes every program word into its own Instruction object and runs those objects through doIt
 * on a background thread. Decoding matches each word against prototype instances that setupInstr
 * creates by reflection, so setupInstr must run before any load; the constructor does this. Each
 * load follows the same order: eraseAll, fill loadedMem and loadedData, decodeFile, findAddresses,
 * an optional optimise, reset, then STATE_LOADED. runPic, overPic and stopThread drive a worker
 * thread through the shared state, runType and the volatile canRun flag. Registered listeners
 * receive each finished run or failure as the state plus a message.
 */
package calbezo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import calbezo.asm.LineNumber;
import calbezo.asm.Listing;
import calbezo.asm.Token;

public class Processor extends MachineState implements Runnable {

  //
  // States and Modes
  //
  public static final int STATE_CLEAR = 0,
                          STATE_LOADED = 1,
                          STATE_RUNNING = 2,
                          STATE_STOPPED = 3,
                          STATE_HALTED = 4,
                          RUN_FAST = 0,
                          RUN_SPEED = 1,
                          RUN_OVER = 2;

  //
  // Memory Variables
  //
  final static int  maxMem = 2048,
                    maxData = 384,
                    maxAddr = 2048;
  /**
   * Byte offsets of the low byte of the highest word loaded, always even, so the word count is
   * himem/2+1; eraseAll and loadHex start them at 0.
   */
  private int       himem,
                    hidata;
  /**
   * Two entries per program word, low byte first. This raw image is what decodeFile decodes and
   * what saveBinary writes back.
   */
  private int       []loadedMem;
  /**
   * Same two-bytes-per-word layout for data memory; resetData copies only the even (low) byte of
   * each pair into chipData.
   */
  private byte      []loadedData;
  /**
   * One decoded Instruction per program word, filled by decodeFile from index 0 to himem/2;
   * eraseAll nulls every entry.
   */
  private Instruction []chipMem;
  /**
   * Eight bytes that saveBinary writes as a record at HEX byte address 0x4000; loading never reads
   * them back.
   */
  private int []programTest = new int[] {0xff, 0x3f, 0xff, 0x3f, 0xff, 0x3f, 0xff, 0x3f};
  /**
   * Built by loadHex from the bytes at HEX addresses 0x400e (low) and 0x400f (high) and written
   * back there by saveBinary; eraseAll leaves it unchanged.
   */
  private int       fuses;
  private long      clockRate;

  //
  // Instruction Variables
  //
  private Instruction []allInstructions;

  //
  // Thread Variables
  //
  private volatile boolean canRun;
  /**
   * The pc value at which runOver stops; runPic sets -1, which runFastest never reads.
   */
  private int       stopAddress;
  /**
   * runType picks the loop that run enters; cpuSpeed keeps the KHz figure from the last completed
   * fast or paced run.
   */
  private int       state,
                    runType,
                    cpuSpeed;
  /**
   * A new Thread is made on every start, since a finished Thread can't be started again.
   */
  private Thread    goThread;

  //
  // Event Variables
  //
  private Vector    listeners;

  // Class names of every instruction, looked up by name in setupInstr
  String []instructions = {"INop", "IMovwf", "IReturn", "IClrf", "IClrw", "ISubwf", "ISubwff", "IDecff", "IDecf",
            "IIorwff", "IAndwf", "IAndwff", "IIorwf", "IXorwff", "IAddwff", "IMovf", "IMovff", "IXorwf", "IAddwf",
            "IComff", "IComf", "IIncf", "IIncff", "IDecfsz", "IDecfszf", "IIncfsz", "IIncfszf", "ISwapff", "ISwapf",
            "IRlf", "IRlff", "IRrf", "IRrff", "ISublw", "IBtfsc", "IMovlw", "IBcf", "IGoto", "IBsf", "ICall", "IXorlw",
            "IBtfss", "IAddlw", "IIorlw", "IAndlw", "IRetlw", "IRetfie", "IOption", "ITrisa", "ITrisb"};

  /**
   * Zeroes both byte buffers and drops every decoded instruction, then returns to STATE_CLEAR,
   * where stepPic, overPic and run do nothing and startThread refuses to start.
   */
  public void eraseAll(){
    int a;

    for(a=0;a<maxMem;a++){
      loadedMem[2*a]=0;
      loadedMem[2*a+1]=0;

      chipMem[a]=null;
    }
    for(a=0;a<maxData;a++){
      loadedData[2*a]=0;
      loadedData[2*a+1]=0;
    }

    eraseEeprom();

    state=STATE_CLEAR;
    himem=0;
    hidata=0;
    // With hidata now 0, resetData copies only loadedData[0], just zeroed, into chipData[0].
    reset();
  }

  public void reset(){
    resetMachine();
    resetData();
  }

  /**
   * Copies the low byte of each loaded data word into chipData at word index a/2, up to and
   * including the word at hidata; e.g. hidata 6 fills chipData[0] to chipData[3].
   */
  public void resetData(){
    for(int a=0;a<=hidata;a+=2){
      chipData[a/2]=loadedData[a]&0xff;
    }
  }

  /**
   * Prototype order follows the instructions array and is also the match order in decoding; a
   * class that fails to load is only printed and leaves its slot null.
   */
  public void setupInstr(){
    // Setup all instructions from this package
    allInstructions = new Instruction[instructions.length];
    Class instructionClass;
    for (int instIndex = 0; instIndex < instructions.length; instIndex++) {
      try {
        instructionClass = Class.forName("calbezo." + instructions[instIndex]);
        allInstructions[instIndex] = (Instruction) instructionClass.newInstance();
      }catch(Exception anyError) {
        System.out.println("Error "+anyError.toString());
      }
    }
  }

  public int instructionCount() {
    return allInstructions.length;
  }

  public Instruction getInstruction(int index) {
    return allInstructions[index];
  }

  /**
   * The first prototype whose bitmask/bitvalue matches wins, so the order of the instructions
   * array matters. Each call makes a fresh instance. Throws DECODE_EXCEPTION if it can't be
   * created and DECODE_ERROR if nothing matches.
   */
  public Instruction getNewInstruction(int instr) throws PicException {

    for (int index = 0; index < allInstructions.length; index++) {
      if ((instr & allInstructions[index].bitmask) == allInstructions[index].bitvalue) {
        try {
          Instruction result = (Instruction) allInstructions[index].getClass().newInstance();
          result.setMachineState(this);
          result.setValue(instr);
          return result;
        }catch (Exception someError) {
          throw(new PicException(PicException.DECODE_EXCEPTION));
        }
      }
    }
    throw(new PicException(PicException.DECODE_ERROR, instr));
  }

  /**
   * Replaces the decoded instruction at a word index without touching loadedMem, so saveBinary
   * still writes the old bytes.
   */
  public void setEeprom(int address, Instruction instr) {
    chipMem[address] = instr;
  }

  public void addProcessorListener(ProcessorListener newObj) {
    // Duplicates are ignored, so each listener is told once per event.
    if(!listeners.contains(newObj)){
      listeners.addElement(newObj);
    }
  }

  public void removeProcessorListener(ProcessorListener oldObj) {
    if(listeners.contains(oldObj)){
      listeners.removeElement(oldObj);
    }
  }

  /**
   * Runs on the worker thread from run and the run loops, and on the caller's thread from overPic.
   */
  private void informListeners(String message) {
    for(int idx=0;idx<listeners.size();idx++){
      ((ProcessorListener)listeners.elementAt(idx)).processorStateChange(state, message);
    }
  }

  public int getState() {
    return state;
  }

  /**
   * Words below 0x2000 go to program memory and words from 0x2100 on go to data memory; words
   * 0x2000 to 0x20ff are dropped.
   */
  public void loadListing(Listing listing, boolean fastMode) throws PicException {
    // Load the instructions into memory
    LineNumber line = null;
    int startAddr = -1;

    eraseAll();
    listing.gotoStart();
    Token token;
    while ((token = listing.getNextToken()) != null) {
      if (token instanceof LineNumber) {
        line = (LineNumber) token;
        // Each LineNumber gives the word address of its first datum; the rest follow at
        // consecutive addresses.
        startAddr = line.getAddress();
        // Copy data to loadedMem
        Vector data = line.getData();
        for (int dataIndex = 0; dataIndex < data.size(); dataIndex++) {
          int datum = ((Integer)data.elementAt(dataIndex)).intValue();
          if (startAddr + dataIndex < 0x2000) {
            // Words past the maxMem of program memory are refused.
            if (startAddr + dataIndex >= maxMem) {
              throw(new PicException(PicException.NOT_ENOUGH_MEM));
            }
            // Example: datum 0x3fff at word 5 stores 0xff in loadedMem[10] and 0x3f in
            // loadedMem[11], and raises himem to 10.
            loadedMem[2*(startAddr+dataIndex)] =  datum & 0xff;
            loadedMem[2*(startAddr+dataIndex)+1] = (datum >> 8) & 0xff;
            if (2*((startAddr + dataIndex)) > himem) {
              himem = 2*(startAddr + dataIndex);
            }
          }else {
            if (startAddr + dataIndex >= 0x2100) {
              if (startAddr + dataIndex - 0x2100 >= maxData) {
                throw(new PicException(PicException.NOT_ENOUGH_MEM));
              }
              // Example: word 0x2103 lands in loadedData[6] and [7] and raises hidata to 6.
              loadedData[2*(startAddr+dataIndex-0x2100)] = (byte)(datum & 0xff);
              loadedData[2*(startAddr+dataIndex-0x2100)+1] = (byte)((datum >> 8) & 0xff);
              if (2*((startAddr + dataIndex - 0x2100)) > hidata) {
                hidata = 2*(startAddr + dataIndex - 0x2100);
              }
            }
          }
        }
      }
    }
    // Every word, instructions, ORG gaps and DW data alike, is decoded from loadedMem.
    decodeFile();
    // Must follow decodeFile, since it reads the target address of each decoded Goto and Call.
    findAddresses();
    if (fastMode) {
      optimise();
    }
    // Runs after decoding, so chipData starts from the freshly loaded data bytes.
    reset();
    state=STATE_LOADED;
  }

  /**
   * Runs the same pipeline as loadListing on HEX text and returns the number of lines read.
   */
  public int loadBinary(InputStreamReader inReader, boolean optimize) throws PicException, FileNotFoundException{
    BufferedReader  reader;
    int             numlines;

    reader=new BufferedReader(inReader);
    eraseAll();
    numlines=loadHex(reader);
    decodeFile();
    findAddresses();
    if(optimize){
      optimise();
    }
    reset();
    state=STATE_LOADED;
    return(numlines);
  }

  /**
   * Parses Intel HEX text. Each record is ':' then length at 1, address at 3 and type at 7, then
   * data from column 9 at two hex digits per byte, then a checksum byte. Throws FORMAT_ERROR for a
   * line without ':', NUMBER_ERROR for bad hex, DATA_ERROR for a non-data record, CHECKSUM_ERROR
   * for a bad checksum, NOT_ENOUGH_MEM for an address past program or data memory and IO_ERROR on a
   * read error.
   */
  private int loadHex(BufferedReader reader) throws PicException{
    int       chksum,
              v,
              end;
    String    line;
    int       length,
              lineno,
              address,
              type,
              count;
    lineno=0;
    // HEX addresses are byte addresses, twice the word address, so 0x4000 and 0x4200 below match
    // words 0x2000 and 0x2100 in loadListing.
    himem=0;
    hidata=0;
    try{
      while((line=reader.readLine())!=null){
        lineno++;
        if((line.length()<1)||(line.charAt(0)!=':')){
          throw(new PicException(PicException.FORMAT_ERROR, lineno));
        }
        try{
          length=readHexByte(line,1);
          address=readHexWord(line,3);
          type=readHexByte(line,7);
          // A zero-length record, such as the end record ":00000001FF", is skipped before its type
          // and checksum are checked.
          if(length==0){
            continue;
          }
          if(type!=0){
            throw(new PicException(PicException.DATA_ERROR, lineno));
          }
          count=9;
          // The sum of length, both address bytes, type, data and the trailing checksum must be 0
          // in its low eight bits. Example ":02000000FF3FC0": 2+0xff+0x3f=0x140, and
          // 0x40+0xc0=0x100, whose low byte is 0.
          chksum=(byte)(length+type+(address&0xff)+((address>>8)&0xff));
          for(int a=0;a<length;a++){
            if(address<0x4000){
              if(address+a>=2*maxMem){
                throw(new PicException(PicException.NOT_ENOUGH_MEM));
              }
              // Program bytes are stored one per entry at their own byte address.
              loadedMem[address+a]=v=readHexByte(line,count);
              chksum+=(byte)v;
              if((address+a)>himem){
                // Rounding down to even keeps himem on a word's low byte; e.g. byte 11 gives 10.
                himem=(address+a)&~1;
              }
            }else{
              if(address>=0x4200){
                if(address-0x4200+a>=2*maxData){
                  throw(new PicException(PicException.NOT_ENOUGH_MEM));
                }
                loadedData[address-0x4200+a]=(byte)(v=readHexByte(line,count));
                chksum+=v;
                if((address-0x4200+a)>hidata){
                  hidata=(address-0x4200+a)&~1;
                }
              }else{
                // In records starting from 0x4000 to 0x41ff, bytes other than 0x400e and 0x400f
                // only count toward the checksum.
                if(address+a==0x400e){
                  v=readHexByte(line,count);
                  chksum+=v;
                  fuses=(fuses&0xff00)|v;
                }else{
                  if(address+a==0x400f){
                    v=readHexByte(line,count);
                    chksum+=v;
                    fuses=(fuses&0xff)|(v<<8);
                  }else{
                    chksum+=readHexByte(line,count);
                  }
                }
              }
            }
            count+=2;
          }
          // count now points just past the last data byte, at the checksum.
          end=(byte)(chksum+readHexByte(line,count));
          if(end!=0){
            throw(new PicException(PicException.CHECKSUM_ERROR, lineno));
          }
        }catch(NumberFormatException e){
          throw(new PicException(PicException.NUMBER_ERROR, lineno));
        }
      }
    }catch(IOException e){
      throw(new PicException(PicException.IO_ERROR));
    }
    return(lineno);
  }

  private static final int readHexByte(String line, int pos) throws NumberFormatException{
    return(Integer.parseInt(line.substring(pos, pos+2), 16));
  }

  private static final int readHexWord(String line, int pos) throws NumberFormatException{
    return(Integer.parseInt(line.substring(pos, pos+4), 16));
  }

  /**
   * Writes records in this order: program bytes 0 to himem+1, programTest at 0x4000, fuses at
   * 0x400e, data bytes at 0x4200, then the end record. It closes the writer on success.
   */
  public void saveBinary(OutputStreamWriter fileWriter) throws PicException{
    try{
      int a, v, l, b, chksum;

      for(a=0;a<himem+2;a+=16){
        // A record holds up to 16 bytes; e.g. himem 20 gives 22 bytes, written as a 16-byte record
        // at 0 and a 6-byte record at 16.
        l=Math.min(16, himem+2-a);
        
        fileWriter.write(":");
        fileWriter.write(Util.byteString(l));
        fileWriter.write(Util.wordString(a));
        fileWriter.write("00");
        chksum=(byte)(l+(a&0xff)+((a>>8)&0xff));
        
        for(b=0;b<l;b++){
          v=loadedMem[a+b]&0xff;
          fileWriter.write(Util.byteString(v));
          chksum+=(byte)v;
        }
        // The negated running sum makes the record's bytes add to 0, which loadHex checks.
        fileWriter.write(Util.byteString(-(byte)chksum));
        fileWriter.write("\n");
      }
      // With eight bytes this loop runs once, at a=0, and writes one 8-byte record.
      for(a=0;a<=programTest.length;a+=16) {
        l=Math.min(16,programTest.length-a);
        fileWriter.write(":");
        fileWriter.write(Util.byteString(l));
        fileWriter.write(Util.wordString(a+0x4000));
        fileWriter.write("00");

        chksum=(byte)(l+((a+0x4000)&0xff)+(((a+0x4000)>>8)&0xff));

        for(b=0;b<l;b++)
        {
          v=programTest[a+b]&0xff;
          fileWriter.write(Util.byteString(v));
          chksum+=(byte)v;
        }
        fileWriter.write(Util.byteString(-(byte)chksum));
        fileWriter.write("\n");
      }
      fileWriter.write(":");
      fileWriter.write(Util.byteString(2));
      fileWriter.write(Util.wordString(0x400e));
      fileWriter.write("00");

      // 2 is the record length; 0x0e and 0x40 are the two address bytes.
      chksum=(byte)(2+0x0e+0x40+00);

      v=fuses&0xff;
      fileWriter.write(Util.byteString(v));
      chksum+=(byte)v;
      v=(fuses>>8)&0xff;
      fileWriter.write(Util.byteString(v));
      chksum+=(byte)v;

      v=-(byte)chksum;
      fileWriter.write(Util.byteString(v));
      fileWriter.write("\n");

      for(a=0;a<hidata+2;a+=16){
        l=Math.min(16, hidata+2-a);

        fileWriter.write(":");
        fileWriter.write(Util.byteString(l));
        fileWriter.write(Util.wordString(a+0x4200));
        fileWriter.write("00");

        chksum=(byte)(l+((a+0x4200)&0xff)+(((a+0x4200)>>8)&0xff));

        for(b=0;b<l;b++){
          v=loadedData[a+b]&0xff;
          fileWriter.write(Util.byteString(v));
          chksum+=v;
        }
        v=-(byte)chksum;
        fileWriter.write(Util.byteString(v));
        fileWriter.write("\n");
      }
      // The standard Intel HEX end-of-file record.
      fileWriter.write(":00000001FF\n");
      fileWriter.close();
    }catch(IOException e){
      throw (new PicException(PicException.IO_ERROR));
    }
  }

  /**
   * Writes one equ line per defined flag, numbered from 1, then an org line and every decoded word
   * from 0 to himem/2, prefixed by addressName(word, 12).
   */
  public void saveDisassembly(OutputStreamWriter fileWriter) throws PicException {
    try {
      int count = flagsDefined();
      String flagName;
      for(int variable = 1; variable <= count; variable++) {
        flagName = getNthFlagName(variable);
        fileWriter.write("      " + flagName + "   equ   " + getNthFlagValue(variable) + "\n");
      }
      fileWriter.write("\n\n      org 0x0000\n\n");
      for (int instruction = 0; instruction <= himem/2; instruction++) {
        fileWriter.write(addressName(instruction, 12) + chipMem[instruction].toString() + "\n");
      }
      fileWriter.close();
    }catch(IOException someError) {
      throw new PicException(PicException.IO_ERROR);
    }
  }

  /**
   * Returns the index of the highest loaded word, which is one less than the word count;
   * getDataSize does the same for data.
   */
  public int getMemSize() {
    return himem/2;
  }

  public int getDataSize() {
    return hidata/2;
  }

  public int getCpuSpeed() {
    return cpuSpeed;
  }

  private void decodeFile() throws PicException{
    int isDecoded;
    int instruction;

    if(chipMem.length<((himem)/2)){
      throw(new PicException(PicException.NOT_ENOUGH_MEM));
    }
    // Decodes himem/2+1 words, starting at word 0.
    for(int a=0;a<=himem;a+=2){
      // Low byte plus high byte times 256; e.g. 0xff and 0x3f give 0x3fff.
      instruction=loadedMem[a]+(loadedMem[a+1]*256);
      isDecoded = 0;
      for (int idx = 0; (idx < allInstructions.length) && (isDecoded == 0);idx++) {
        if((instruction & allInstructions[idx].bitmask) == allInstructions[idx].bitvalue) {
          try{
            // Each word gets a fresh instance, because each one holds its own value and its own
            // optLoop and stepOver flags.
            chipMem[a/2] = (Instruction) allInstructions[idx].getClass().newInstance();
            chipMem[a/2].setMachineState(this);
            chipMem[a/2].setValue(instruction);
          }catch(Exception anyError) {
            throw(new PicException(PicException.DECODE_EXCEPTION));
          }
          isDecoded = 1;
        }
      }
      // A word that matches no prototype aborts the whole load with DECODE_ERROR, which carries
      // the word.
      if(isDecoded==0){
        throw(new PicException(PicException.DECODE_ERROR, instruction));
      }
    }
    resetData();
  }

  /**
   * Collects each distinct Goto or Call target once, in order of first appearance, and passes the
   * list to setAddresses. There are at most maxMem decoded words, so count never exceeds the
   * maxAddr slots.
   */
  private void findAddresses() {
    int   idx;
    int   count;
    int   []addrs;

    count=0;
    addrs=new int[maxAddr];
    for(idx=0; idx<=himem/2; idx++){
      if(chipMem[idx].isOneOf("Goto Call")){
        boolean found = false;
        for (int search = 0; search < count && !found; search++) {
          if (addrs[search] == chipMem[idx].address) {
            found = true;
          }
        }
        if (!found) { // Not found
          addrs[count++] = chipMem[idx].address;
        }
      }
    }
    setAddresses(addrs, count);
  }

  /**
   * Flags a Decfszf that is directly followed by a Goto back to itself as optLoop, and every
   * skip-type instruction as stepOver; overPic reads stepOver.
   */
  public void optimise() {
    int idx;

    for (idx = 0; idx <= himem/2; idx++) {
      // The idx < himem/2 test keeps idx+1 within the decoded words.
      if (chipMem[idx].isOneOf("Decfszf") && idx < himem/2
              && chipMem[idx + 1].isOneOf("Goto")
              && (chipMem[idx + 1].address == idx)) {
        chipMem[idx].optLoop = true;
      }
      if (chipMem[idx].isOneOf("Decfsz Decfszf Incfsz Incfszf Btfsc Btfss")) {
        chipMem[idx].stepOver = true;
      }
    }
  }

  /**
   * The worker thread's entry point. Any exception moves the processor to STATE_HALTED and sends
   * the stack trace to listeners.
   */
  public void run()
  {
    // This is called by the thread start
    if(state==STATE_CLEAR) { return; }
    try
    {
      switch(runType)
      {
        case RUN_FAST:
          runFastest();
          break;
        case RUN_SPEED:
          runToSpeed();
          break;
        case RUN_OVER:
          runOver();
          break;
      }
    }
    catch(Exception anyError)
    {
      // Catch all exceptions;
      state=STATE_HALTED;
      StringWriter errorMessage = new StringWriter();
      anyError.printStackTrace(new PrintWriter(errorMessage));
      this.informListeners("Exception during execution \n" + errorMessage.toString());
    }
  }

  public void runFastest()
  {
    // Full speed ahead - no waiting to match the CPU clock speed
    long  clockstart,
          clockend;

    clockstart = System.currentTimeMillis();
    clocks=0;

    for(;;)
    {
      // canRun is checked after every instruction, so stopThread takes effect once the current
      // doIt returns.
      chipMem[pc].doIt();
      if(!canRun) break;
    }
    // Leaves canRun true, so a stop request never outlives the run it ended.
    canRun = true;
    clockend = System.currentTimeMillis();
    // clocks per millisecond times 4. E.g. 3,000,000 clocks in 1000 ms gives 3000*4 = 12000; the
    // division is integer and happens before the multiply.
    if(clockend > clockstart) cpuSpeed = (int)(clocks / (clockend - clockstart)*4);
    else cpuSpeed = 0;
    state=STATE_STOPPED;
    informListeners("Achieved " + cpuSpeed + " KHz.");
  }

  /**
   * Stops when pc reaches the stopAddress set by overPic, or when canRun is cleared.
   */
  public void runOver()
  {
    // Step over a subroutine call only
    clocks = 0;
    for(;;)
    {
      chipMem[pc].doIt();
      if(!canRun) break;
      if(pc == stopAddress) break;
    }
    canRun = true;
    state = STATE_STOPPED;
    if(clocks == 1) informListeners("Over: " + clocks + " cycle.");
    else informListeners("Over: " + clocks + " cycles.");
  }

  public void runToSpeed()
  {
    // Slow the processor down to mimic CPU speed
    long  procClocks,
          startTime,
          clockSync,
          currentTime,
          delay;

    // With clockRate 12,000,000: 12,000,000/4000 = 3000, times 400 = 1,200,000, divided by 8 =
    // 150,000 passes of 8 instructions each.
    procClocks = clockRate / 4000 * 400 / 8;
    clocks = 0;
    clockSync = 0;
    startTime = System.currentTimeMillis();
    do
    {
      currentTime = System.currentTimeMillis();
      for(long idx=0;idx<procClocks;idx++)
      {
        for(int repeat=0;repeat<8;repeat++) chipMem[pc].doIt();
      }
      // The milliseconds the clocks since the last sync should take at clockRate; e.g.
      // 1,200,000*4000/12,000,000 = 400 ms.
      delay = (clocks - clockSync)*4000/clockRate;
      currentTime += delay;
      while(System.currentTimeMillis() < currentTime);
      // Advances clockSync by the clocks this delay covered, 400*3000 = 1,200,000 here, so the
      // next delay counts only new clocks.
      clockSync += delay*(clockRate/4000);
    }
    while(canRun);
    canRun = true;
    long clockend = System.currentTimeMillis();
    if(clockend > startTime) cpuSpeed = (int)(clocks / (clockend - startTime)*4);
    else cpuSpeed = 0;
    state=STATE_STOPPED;
    informListeners("Achieved " + cpuSpeed + " KHz.");
  }

  /**
   * Runs one instruction on the caller's thread, with no state change and no listener message.
   */
  public void stepPic()
  {
    if(state==STATE_CLEAR) { return; }
    clocks=0;
    chipMem[pc].doIt();
  }

  public void overPic() {
    // Step program over calls to a function
    if(state==STATE_CLEAR) { return; }
    clocks = 0;
    // These instructions don't continue at the next word, so they run as a single step instead of
    // waiting for pc+1.
    if (this.chipMem[pc].isOneOf("Goto Return Retlw Retfie")) {
      chipMem[pc].doIt();
      if (clocks == 1) {
        informListeners("Over: " + clocks + " cycle.");
      } else {
        informListeners("Over: " + clocks + " cycles.");
      }
    } else {
      // Example: at pc 10 the run stops when pc reaches 11. If the instruction is marked stepOver,
      // it stops at 12, past the word it may skip.
      stopAddress = pc + 1;
      if (chipMem[pc].stepOver) {
        stopAddress = pc + 2;
      }
      runType = RUN_OVER;
      // The request is ignored unless the state is loaded, stopped or halted.
      startThread();
    }
  }

  public void runPic()
  {
    runType = RUN_FAST;
    stopAddress = -1;
    startThread();
  }

  private void startThread()
  {
    // STATE_CLEAR and STATE_RUNNING are refused, so a second call during a run starts no second
    // thread and an empty processor never runs.
    if(state==STATE_LOADED || state==STATE_HALTED || state==STATE_STOPPED)
    {
      state=STATE_RUNNING;
      canRun = true;
      // (Re)create the thread object
      goThread = new Thread(this);
      goThread.setPriority(Thread.MIN_PRIORITY);
      goThread.start(); // Will call run
    }
  }

  public void stopThread()
  {
    // Cancel the thread if running
    if(state!=STATE_RUNNING) return;

    // Only signals the worker, which finishes its current instruction or batch and then sets
    // STATE_STOPPED itself.
    canRun = false;
  }

  /**
   * The format is address, colon, opcode, two spaces, then addressName(addr, 12) and the
   * instruction text.
   */
  public String disassemble(int addr) {
    return(Util.wordString(addr)+":"+
          Util.wordString(chipMem[addr].opcode)+"  "+
          addressName(addr, 12)+chipMem[addr].toString());
  }

  public Processor()
  {
    // 4096 and 768 are 2*maxMem and 2*maxData, two bytes per word.
    loadedMem=new int[4096];
    loadedData=new byte[768];
    chipMem=new Instruction[maxMem];
    clockRate=12000000;
    stopAddress=-1;
    // eraseAll runs before listeners exist, which works because it sends no message. setupInstr
    // must finish before any load, since decoding matches against its prototypes.
    eraseAll();
    listeners=new Vector();
    setupInstr();
  }
}
