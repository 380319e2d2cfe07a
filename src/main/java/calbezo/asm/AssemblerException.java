package calbezo.asm;

/** Exception thrown by Assembler */
public class AssemblerException extends Exception {
  int lineNo;

  public String toString() {
    // The format is "At:<line> ><message>". lineNo is -1 when the error belongs to no single line.
    return "At:" + lineNo + " >" + getMessage();
  }

  /** Return line number at which exception occurred. */
  public int getLineNumber() {
    return lineNo;
  }

  public AssemblerException(int lineNo, String message) {
    super(message);
    this.lineNo = lineNo;
  }
}
