package calbezo.asm;

/** LOCAL label within macro */
class LocalToken extends Token {
  int index;
  String macroName;
  String label;

  /** Increment index (i.e. next instance of label) */
  public void increment() {
    index++;
  }

  /** Return the label that appears in a real listing */
  public String getLabel() {
    // e.g. macro "delay", local "myLab" and index 2 give "delay_myLab_2". expandMacro increments
    // before use, so the first expansion uses 2.
    return macroName + "_" + label + "_" + index;
  }

  public String toString() {
    // The index is fixed only at expansion, so the definition shows "_xxx".
    return macroName + "_" + label + "_xxx";
  }

  /** Create Local token for named macro with given index*/
  public LocalToken(String macroName, String label, int psn) {
    super(psn);
    this.label = label;
    this.macroName = macroName;
    this.index = 1;
  }
}
