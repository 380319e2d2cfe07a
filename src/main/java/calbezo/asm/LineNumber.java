package calbezo.asm;

import java.util.Vector;

import calbezo.Util;

/**
 * Line numbers are associated directly with the text listing
 * line numbers and mark the start of a new line of text.
 * The PIC address of the first instruction on the line is stored,
 * and lines inside a macro definition are marked as a definition.
 *
 * For self defining lines, the output data is stored here.
 *
 */
public class LineNumber extends Token {

  /**
   * lineNo is the source line. Lines from a macro expansion carry the calling line's number, and
   * macro holds the definition line.
   */
  int lineNo;
  int address;
  int macro;
  boolean isDefinition;
  
  /** Data to be inserted for self defining lines (such as DW) */
  Vector data;

  /** Returns the source code line number (NOT the address) */
  public int getLineNumber() { return lineNo; }
  
  /** Set whether line is definition */
  public void setDefinition(boolean isDefinition) { 
    this.isDefinition = isDefinition; 
  }

  /** Return true if line is part of a macro definition */
  public boolean isDefinition() { return isDefinition; }

  /** Set the line number that the Macro is associated with */
  public void setMacro(int lineNo) {
    this.macro = lineNo;
  }

  /** Set the line address (PIC memory address) */
  public void setAddress(int address) { this.address = address; }

  /** Return the line address (PIC memory address) */
  public int getAddress() { return address; }

  /** Add a data item to the line. Used for self defining data lines such as DW */
  public void addData(Integer item) {
    // DW values are added in the first pass and opcodes in the second, in source order. Nothing is
    // ever cleared.
    data.addElement(item);
  }

  /** Get Vector of value stored for the line */
  public Vector getData() { return data; }

  /** Show line number to console */
  public String toString() {
    // The format is "line:address:data,data" followed by a space. Four spaces take the data's
    // place when there is none.
    String txt = Util.wordString(lineNo) + ":";
    txt += Util.wordString(address) + ":";

    for(int i = 0; i < data.size(); i++) {
      Integer num = (Integer)data.elementAt(i);
      if (i > 0)
        txt += ",";
      txt += Util.wordString(num.intValue());
    }
    
    if (data.size() == 0)
      txt += "    ";
    
    txt += " ";
    return txt;
  }
  
  /** Create given line number. Address will be filled in later */
  public LineNumber(int lineNo, int psn){
    super(psn);
    this.lineNo = lineNo;
    // The address stays -1 until the first pass sets it.
    this.address = -1; // Unknown
    this.macro = -1;   // Not a Macro
    this.isDefinition = false;
    this.data = new Vector();
  }
}
