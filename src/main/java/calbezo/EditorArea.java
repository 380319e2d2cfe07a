/*
 * An AWT text area that tracks unsaved edits, remembers the file name and directory it belongs to,
 * and offers keyboard-driven search and go-to-line. The constructor registers the area as its own
 * key and text listener, so each text change sets the changed flag and key releases dispatch to
 * doSearch or doGotoLine. Both commands ask for input through a SimpleDialog placed 200 right and
 * 100 down from the area's screen position, and both report results in the shared status bar
 * label. The changed flag stays set until resetChanged clears it.
 */
package calbezo;

import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 *  TextArea for editing
 */
class EditorArea extends TextArea implements KeyListener, TextListener {

  Label statusBar;
  /**
   * The last confirmed search string, kept between searches so Ctrl+G can repeat it and the dialog
   * can be pre-filled. It is null until the first search is confirmed.
   */
  String searchText;
  boolean hasChanged;
  String filename;
  String directory;


  public void textValueChanged(TextEvent e) {
    hasChanged = true;
  }


  public boolean hasChanged() {
    return hasChanged;
  }


  public void resetChanged() {
    hasChanged = false;
  }

  public String getFilename() {
    return filename;
  }

  public String getDirectory() {
    return directory;
  }

  public void setFile(String filename, String directory) {
    this.filename = filename;
    this.directory = directory;
  }

  public void keyTyped(KeyEvent e) {  }


  public void keyPressed(KeyEvent e) {  }

  /**
   * Ctrl+F opens a new search, Ctrl+G repeats the last one without a dialog, and Ctrl+L asks for a
   * line number. F2 is checked separately, so it opens a search whether or not Ctrl is held.
   */
  public void keyReleased(KeyEvent e) {
    if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_F:
          doSearch(false);
          break;
        case KeyEvent.VK_L:
          doGotoLine();
          break;
        case KeyEvent.VK_G:
          doSearch(true);
          break;
      }
    }
    switch (e.getKeyCode()) {
        case KeyEvent.VK_F2:
          doSearch(false);
          break;
    }
  }

  /**
   * When again is true the dialog is skipped and searchText is reused. Matching ignores case
   * because both the text and the pattern are lowercased. On a hit the match is selected and the
   * caret is left after it, so the next Ctrl+G finds the following occurrence.
   */
  public void doSearch(boolean again) {

    final String dcaption = "Search for String";
    SimpleDialog dialog;

    if (again == false) {
      dialog = new SimpleDialog(new Frame(), dcaption, SimpleDialog.USER_INPUT);
      Point loc = this.getLocationOnScreen();
      loc.translate(200, 100);
      dialog.setLocation(loc);
      if (searchText != null) {
        dialog.setText(searchText);
      }
      if (dialog.showDialog() == false) {
        return;
      }
      this.searchText = dialog.getResult();
    }
    // This case is reached when Ctrl+G is pressed before any search has been confirmed.
    if (searchText == null) {
      return;
    }
    String allText = this.getText().toLowerCase();
    // The search begins at the caret, so a match starting there is found.
    int offset = this.getCaretPosition();
    int found = allText.indexOf(searchText.toLowerCase(), offset);
    if (found >= 0) {
      this.setCaretPosition(found+searchText.length());
      this.setSelectionStart(found);
      this.setSelectionEnd(found+searchText.length());
    }
    else {
      // When there is no match, the caret and the selection stay where they were.
      statusBar.setText("String '" + searchText + "' not found");
    }

    return;
  }

  public void doGotoLine() {

    final String dcaption = "Goto Line Number";
    SimpleDialog dialog;

    dialog = new SimpleDialog(new Frame(), dcaption, SimpleDialog.USER_INPUT);
    Point loc = this.getLocationOnScreen();
    loc.translate(200, 100);
    dialog.setLocation(loc);
    if (dialog.showDialog() == false) {
      return;
    }
  
    try {
      int lineNum = Integer.parseInt(dialog.getResult());
      // The status text is set before the move, so if gotoLine finds the line is past the end, its
      // message replaces this one.
      statusBar.setText("At line " + dialog.getResult());
      this.gotoLine(lineNum);
    } catch(NumberFormatException e) {
      statusBar.setText("'" + dialog.getResult() +
			"' is not a valid line number");
    }

    return;
  }

  public void gotoLine(int lineNum) {
    int pos = -1;
    String allText = this.getText();
    for (int line = 1; line < lineNum; line++) {
      pos = allText.indexOf("\n", pos + 1);
      if (pos < 0) {
        statusBar.setText("Line number is beyond end of file (" + line + ")");
        return;
      }
    }
    this.setCaretPosition(pos + 1);
    this.requestFocus();
  }
  
  /**
   * The method counts the newlines that lie before the caret, because the first newline at or
   * after the caret ends the caret's line. For "a\nb" with the caret at 2, the newline at index 1
   * is before the caret, so the text reads "Line :2".
   */
  public void showLineNum() {
    int pos = -1, lastLine = 1;
    String allText = this.getText();
    while ((pos = allText.indexOf("\n", pos + 1)) >= 0) {
      if (pos >= this.getCaretPosition()) {
        statusBar.setText("Line :" + lastLine);
        return;
      }
      lastLine += 1;
    }
    statusBar.setText("Line :" + lastLine);
  }

  /**
   * Constructor for the EditorArea object
   *
   * @param statusBar the status bar for search and goto events
   * @param filename the name of the file we are editing
   * @param directory the directory of the file we are editing
   */
  public EditorArea(Label statusBar, String filename, String directory) {
    this.statusBar = statusBar;
    this.filename = filename;
    this.directory = directory;
    this.searchText = null;
    this.hasChanged = false;
    this.addKeyListener(this);
    this.addTextListener(this);
    return;
  }

}
