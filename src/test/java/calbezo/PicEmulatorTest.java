/*
 * Drives the whole emulator window through JUnit. Each test builds a Frame holding a PicEmulator,
 * then acts as a user: it sends ActionEvents for menu items and buttons and checks labels, saved
 * files and processor state. A command that opens a modal dialog is started with user(), which
 * runs it on the event thread from a separate thread. The test thread then finds the visible
 * dialog with dialog(), answers it with answer() or choose(), and done() joins that thread and
 * drains the event queue. Plugins are looked up inside pe.pluginPanel, and a few checks read
 * private fields by reflection.
 */
package calbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The program as PicEmulator.main joins it, started from the repository root; needs a display. */
public class PicEmulatorTest {

  /**
   * A fresh window and emulator for each test, made in start and disposed in stop; the tests read
   * pe's package fields directly.
   */
  Frame frame;
  PicEmulator pe;

  /**
   * init is called only after the emulator is inside the frame, and before pack and setVisible.
   */
  @Before
  public void start() {
    frame = new Frame("test");
    pe = new PicEmulator(false, frame);
    frame.add(pe, "Center");
    pe.init();
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * The about window is disposed separately from the frame, because
   * startShowsBannerPluginsAndAbout shows that it can be visible after start.
   */
  @After
  public void stop() {
    pe.about.dispose();
    frame.dispose();
  }

  /**
   * Calls the emulator's actionPerformed on the calling thread, with the label as the action
   * command. A command that shows a modal dialog would block the caller here, so such commands go
   * through user().
   */
  void click(Object source, String label) {
    pe.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, label));
  }

  void menu(String label) {
    click(new MenuItem(label), label);
  }

  /**
   * Sends the button's own action command, so the event carries the same command a click on b
   * would.
   */
  void button(Button b) {
    click(b, b.getActionCommand());
  }

  /**
   * Searches depth first and returns the first component of the type, or null. A non-null label is
   * allowed only when type is Button, because the matching component is then cast to Button to
   * compare its label.
   */
  static Component find(Container parent, Class type, String label) {
    Component[] comps = parent.getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (type.isInstance(comps[i]) && (label == null || label.equals(((Button)comps[i]).getLabel())))
        return comps[i];
      // A container is itself checked before its children, so a matching container is returned
      // ahead of anything inside it.
      if (comps[i] instanceof Container) {
        Component found = find((Container)comps[i], type, label);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Calls the first ActionListener registered on the plugin button, not pe.actionPerformed. If no
   * button has that label, find returns null and this throws NullPointerException.
   */
  void pluginButton(String label) {
    Button b = (Button)find(pe.pluginPanel, Button.class, label);
    ((java.awt.event.ActionListener)b.getActionListeners()[0]).actionPerformed(
        new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
  }

  /**
   * Polls every 20 ms, up to 100 times (about 2 s), until the list has three items, then returns
   * it whatever the count; the caller's assertion checks the count.
   */
  List pluginList() throws Exception {
    List list = (List)find(pe.pluginPanel, List.class, null);
    for (int i = 0; i < 100 && list.getItemCount() < 3; i++) Thread.sleep(20);
    return list;
  }

  /**
   * Thread of the latest user() call; done() joins it.
   */
  Thread user;

  /** Does a step on the event thread, as a click does, and waits for it on another thread. */
  void user(final Runnable step) {
    // invokeAndWait keeps this thread alive until the step, including any modal dialog it shows,
    // has finished on the event thread, which is how done() notices a dialog left open. A failure
    // is rethrown as a RuntimeException on this thread, not on the test thread.
    user = new Thread() { public void run() {
      try { EventQueue.invokeAndWait(step); } catch (Exception e) { throw new RuntimeException(e); }
    } };
    user.start();
  }

  void user(final String menuLabel) {
    user(new Runnable() { public void run() { menu(menuLabel); } });
  }

  /**
   * Polls Window.getWindows every 20 ms, up to 250 times (about 5 s), for a visible window of the
   * type. The match is cast to Dialog, so type must be a Dialog class; on timeout it fails with an
   * AssertionError.
   */
  static Dialog dialog(Class type) throws Exception {
    for (int n = 0; n < 250; n++) {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++)
        if (type.isInstance(windows[i]) && windows[i].isVisible()) return (Dialog)windows[i];
      Thread.sleep(20);
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown");
  }

  /** Clicks a button of the shown dialog, typing an answer first unless it is null. */
  static void answer(final String text, final String button) throws Exception {
    final SimpleDialog sd = (SimpleDialog)dialog(SimpleDialog.class);
    // The answer is posted with invokeLater, so it runs in the event loop that the modal dialog
    // keeps going while the user thread waits.
    EventQueue.invokeLater(new Runnable() { public void run() {
      if (text != null) sd.setText(text);
      sd.actionPerformed(new ActionEvent(find(sd, Button.class, button), ActionEvent.ACTION_PERFORMED, button));
    } });
  }

  /** Picks a file in the shown file dialog; a null name cancels it. */
  static void choose(final File dir, final String name) throws Exception {
    final FileDialog fd = (FileDialog)dialog(FileDialog.class);
    EventQueue.invokeLater(new Runnable() { public void run() {
      // Setting the file and then hiding the dialog lets the blocked show return with that choice;
      // with a null name, getFile gives null, which is how FileDialog reports a cancel.
      fd.setDirectory(dir.getPath() + File.separator);
      fd.setFile(name);
      fd.setVisible(false);
    } });
  }

  /** Waits for the user's command to end and for the events it queued. */
  void done() throws Exception {
    // Waits up to 5 s; a thread that is still alive means a dialog is still waiting, so the test
    // fails instead of hanging.
    user.join(5000);
    assertFalse("still waiting on a dialog", user.isAlive());
    // The Thread is used only as an empty Runnable. invokeAndWait returns after every event queued
    // before it has run, so effects that the command posted are visible afterwards.
    EventQueue.invokeAndWait(new Thread());
  }

  /**
   * Reads the whole file into a String using the platform default charset.
   */
  static String read(File dir, String name) throws Exception {
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }

  /**
   * Relies on New switching to the new card; filesHash maps card names to editor areas.
   */
  EditorArea newFile(String text) {
    menu("New");
    EditorArea area = (EditorArea)pe.filesHash.get(pe.currentCard);
    area.setText(text);
    return area;
  }

  /**
   * Polls every 20 ms for up to about 2 s, then asserts, so a state that is never reached fails
   * showing the last state seen.
   */
  void waitState(int state) throws Exception {
    for (int i = 0; i < 100 && pe.processor.getState() != state; i++) Thread.sleep(20);
    assertEquals(state, pe.processor.getState());
  }

  @Test
  public void startShowsBannerPluginsAndAbout() throws Exception {
    assertTrue(pe.logArea.getText().startsWith("Zenith Pic Emulator v1.5.1\n"));
    List list = pluginList();
    assertEquals(3, list.getItemCount());
    assertEquals("LED", list.getItem(0));
    for (int i = 0; i < 100 && !pe.about.isVisible(); i++) Thread.sleep(20);
    assertTrue(pe.about.isVisible());
    // actionPerformed(null) hides the about window, so it must not read its event.
    pe.about.actionPerformed(null);
    assertFalse(pe.about.isVisible());
    // an applet host may hand over a logo that is already loaded
    About about = new About(new BufferedImage(194, 121, BufferedImage.TYPE_INT_RGB));
    // An About built from an already loaded image is visible as soon as it is constructed.
    assertTrue(about.isVisible());
    about.dispose();
  }

  @Test
  public void newSaveAndCloseFiles() throws Exception {
    // New numbers its cards File 1, File 2 in order and turns to the newest.
    EditorArea area = newFile("  nop\n");
    assertEquals("File 1", pe.currentCard);
    newFile("");
    assertEquals("File 2", pe.currentCard);

    File dir = Files.createTempDirectory("pic").toFile();
    pe.turnToCard("File 1");
    // The directory is passed with a trailing separator; giving File 1 a path lets Save write
    // without a dialog.
    area.setFile("t.asm", dir.getPath() + File.separator);
    menu("Save");
    assertEquals("  nop\n", read(dir, "t.asm"));
    assertEquals("Saved file OK.", pe.messageLab.getText());
    assertFalse(area.hasChanged());

    // Closing a saved file drops its editor and tab button and turns back to the Log card.
    menu("Close");
    assertFalse(pe.filesHash.containsKey("File 1"));
    assertEquals("Log", pe.currentCard);
    assertEquals(null, find(pe.tabPanel, Button.class, "File 1"));

    EditorArea two = (EditorArea)pe.filesHash.get("File 2");
    pe.turnToCard("File 2");
    // Save As shows a file dialog, so it runs as a user step; choosing x.asm gives File 2 a path
    // and enables Save.
    user("Save As..");
    choose(dir, "x.asm");
    done();
    assertTrue(pe.mnuSave.isEnabled());
    two.setText("  clrw\n");
    menu("Save");
    assertEquals("  clrw\n", read(dir, "x.asm"));

    // The changed file asks about saving on Close. After Yes a file dialog appears, and cancelling
    // it stops the close: the editor keeps its text and x.asm keeps the last saved text.
    two.setText("  sleep\n");
    user("Close");
    answer(null, "Yes");
    choose(dir, null);
    done();
    assertTrue(pe.filesHash.containsKey("File 2"));
    assertEquals("  sleep\n", two.getText());
    assertEquals("  clrw\n", read(dir, "x.asm"));
  }

  @Test
  public void openedFilesCloseUnaskedUnderDistinctTabs() throws Exception {
    File dir = Files.createTempDirectory("pic").toFile();
    Files.write(new File(dir, "a.asm").toPath(), "  nop\n".getBytes());
    for (int i = 0; i < 2; i++) {
      user("Open..");
      choose(dir, "a.asm");
      done();
    }
    // The second opening of the same name gets the tab a.asm (2).
    assertEquals("a.asm (2)", pe.currentCard);
    ((EditorArea)pe.filesHash.get("a.asm (2)")).setText("  clrw\n");
    pe.turnToCard("a.asm");
    // a.asm is unchanged, so it closes without any dialog even though a.asm (2) was edited.
    user("Close");
    done();
    assertFalse(pe.filesHash.containsKey("a.asm"));

    user("Open..");
    choose(dir, "a.asm");
    done();
    // The freed name is not reused; the next opening becomes a.asm (3), and each tab keeps its own
    // text.
    assertEquals("a.asm (3)", pe.currentCard);
    assertEquals("  clrw\n", ((EditorArea)pe.filesHash.get("a.asm (2)")).getText());
    assertEquals("  nop\n", ((EditorArea)pe.filesHash.get("a.asm (3)")).getText());
  }

  @Test
  public void editorSearchAndGotoLine() throws Exception {
    final EditorArea area = newFile("abc\nxyz\nABC");
    area.searchText = "abc";
    area.setCaretPosition(0);
    // The search starts at the caret. The first hit selects 0 to 3, and the next selects 8 to 11,
    // which is "ABC" in "abc\nxyz\nABC", so the match ignores case. A third search finds nothing
    // after that and does not wrap.
    area.doSearch(true);
    assertEquals(0, area.getSelectionStart());
    assertEquals(3, area.getSelectionEnd());
    area.doSearch(true);
    assertEquals(8, area.getSelectionStart());
    assertEquals(11, area.getSelectionEnd());
    area.doSearch(true);
    assertEquals("String 'abc' not found", pe.messageLab.getText());
    area.gotoLine(2);
    assertEquals(4, area.getCaretPosition());
    // Releasing Ctrl+L asks for a line number in a SimpleDialog; 99 is beyond the 3 lines, so the
    // message reports the file's end.
    user(new Runnable() { public void run() {
      area.keyReleased(new KeyEvent(area, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_L, 'l'));
    } });
    answer("99", "OK");
    done();
    assertEquals("Line number is beyond end of file (3)", pe.messageLab.getText());
  }

  @Test
  public void assembleStepRunAndRegisters() throws Exception {
    EditorArea area = newFile("  nop\n  goto nowhere");
    menu("Assemble");
    assertTrue(pe.messageLab.getText(), pe.messageLab.getText().startsWith("At:2 >"));
    assertEquals(6, area.getCaretPosition());

    area.setText("start movlw 5\n  movwf 0x0C\nhere goto here");
    menu("Assemble");
    assertEquals("Assembled OK", pe.messageLab.getText());
    // Assembling without errors turns to the View card with one disassembled row per instruction,
    // the first selected.
    assertEquals("View", pe.currentCard);
    assertEquals(3, pe.dissList.getItemCount());
    assertEquals(0, pe.dissList.getSelectedIndex());

    // One step runs movlw 5: one cycle, PC 1, W 5, and the selection follows the PC to row 1.
    button(pe.stepBtn);
    assertEquals("Step: 1 cycle.", pe.messageLab.getText());
    assertEquals("PC=0001", pe.addrLab.getText());
    assertEquals("W=05", pe.wLab.getText());
    assertEquals(1, pe.dissList.getSelectedIndex());

    // Run uses a separate thread; waitState waits until it reports running before Stop is sent.
    button(pe.runBtn);
    waitState(Processor.STATE_RUNNING);
    Thread.sleep(100);
    button(pe.stopBtn);
    // the run reports and shows the registers from its own thread, so wait for it to end
    java.lang.reflect.Field run = Processor.class.getDeclaredField("goThread");
    run.setAccessible(true);
    ((Thread)run.get(pe.processor)).join(5000);
    assertTrue(pe.logArea.getText(), pe.logArea.getText().contains("Achieved "));
    // The program ends spinning on "here goto here" at address 2, so PC stays 2.
    assertEquals("PC=0002", pe.addrLab.getText());

    // Register numbers and values are typed in hex: 0C reads back the 05 stored by movwf, and 3F
    // is written as 0x3F.
    pe.flagTF.setText("0C");
    click(pe.btnGet, "=");
    assertEquals("05", pe.flagValueTF.getText());
    pe.flagValueTF.setText("3F");
    pe.setFlag();
    assertEquals(0x3F, pe.processor.getFlag(0x0C));
    // Text that is not hex leaves a message and writes nothing.
    pe.flagTF.setText("zz");
    pe.setFlag();
    assertEquals("Can't read Flag Number!", pe.messageLab.getText());
    pe.flagTF.setText("0C");
    pe.flagValueTF.setText("q");
    pe.setFlag();
    assertEquals("Can't read Flag Value!", pe.messageLab.getText());

    // Reset puts the PC back to 0.
    button(pe.resetBtn);
    assertEquals("PC=0000", pe.addrLab.getText());
  }

  @Test
  public void pluginsHelpConfigAndSwitch() throws Exception {
    List list = pluginList();
    TextArea help = (TextArea)find(pe.pluginPanel, TextArea.class, null);
    TextField config = (TextField)find(pe.pluginPanel, TextField.class, null);
    // select does not fire item events, so itemStateChanged is called by hand. Item 1 shows the
    // switch plugin's help and its default config A1.
    list.select(1);
    pe.pil.itemStateChanged(null);
    assertEquals("This is a basic Plugin, it emulates a switch wired to a port line", help.getText());
    assertEquals("A1", config.getText());

    // B9 is refused because port B has bits 0 to 7; B3 is accepted.
    config.setText("B9");
    pluginButton("Config");
    assertEquals("Port B can only have bit values from 0 to 7", help.getText());
    config.setText("B3");
    pluginButton("Config");
    assertEquals("Config is updated to B3", help.getText());

    pluginButton("Show");
    // The switch is fetched through loadPlugin with false and is expected to be the window that
    // Show made visible.
    SwitchPlugin sw = (SwitchPlugin)pe.pil.loadPlugin("Switch", pe.pluginPanel, false);
    assertTrue(sw.isVisible());
    // Two toggles end Off. With config B3 that clears bit 3 of inPortB (0xFF with bit 3 clear is
    // 0xF7), and port A stays at 0xFF.
    sw.actionPerformed(null);
    sw.actionPerformed(null);
    assertEquals("Off", sw.status.getText());
    assertEquals(0xF7, pe.processor.inPortB);
    assertEquals(0xFF, pe.processor.inPortA);
    sw.dispose();
  }

  @Test
  public void ledLightsWithPortBBitZero() throws Exception {
    pluginList();
    LedPlugin led = (LedPlugin)pe.pil.loadPlugin("LED", pe.pluginPanel, true);
    // bsf 3,5 switches to bank one, so clrf 6 clears 0x86 (see registersInBankOneAndReset). bcf
    // returns to bank zero, and only the fourth step, bsf 6,0, lights LED bit 0.
    newFile("  bsf 3,5\n  clrf 6\n  bcf 3,5\n  bsf 6,0\nhere goto here");
    menu("Assemble");
    for (int i = 0; i < 3; i++) button(pe.stepBtn);
    assertEquals(0, led.currentState & 1);
    button(pe.stepBtn);
    assertEquals(1, led.currentState & 1);
    led.dispose();
  }

  @Test
  public void televisionDrawsAndRemapsKeys() throws Exception {
    pluginList();
    TVFrame tv = (TVFrame)pe.pil.loadPlugin("TV", pe.pluginPanel, true);
    // The program toggles bit 0 of registers 5 and 6 with runs of nop between them and loops
    // forever; after running for 300 ms the canvas must hold more than 100 white pixels.
    StringBuffer src = new StringBuffer("  bsf 3,5\n  clrf 5\n  clrf 6\n  bcf 3,5\n"
        + "  bcf 5,0\n");
    for (int i = 0; i < 20; i++) src.append("  nop\n");
    src.append("line bsf 5,0\n");
    for (int i = 0; i < 20; i++) src.append("  nop\n");
    src.append("  bsf 6,0\n  nop\n  nop\n  nop\n  nop\n  bcf 6,0\n  bcf 5,0\n  goto line\n");
    newFile(src.toString());
    menu("Assemble");
    button(pe.runBtn);
    Thread.sleep(300);
    button(pe.stopBtn);
    waitState(Processor.STATE_STOPPED);

    java.lang.reflect.Field f = TVCanvas.class.getDeclaredField("theImage");
    f.setAccessible(true);
    java.awt.Image image = (java.awt.Image)f.get(tv.canv);
    // The canvas image is drawn into a BufferedImage of iWidth by twice iHeight so that its pixels
    // can be read.
    BufferedImage copy = new BufferedImage(TVCanvas.iWidth, TVCanvas.iHeight * 2, BufferedImage.TYPE_INT_RGB);
    copy.getGraphics().drawImage(image, 0, 0, null);
    int lit = 0;
    for (int y = 0; y < copy.getHeight(); y++)
      for (int x = 0; x < copy.getWidth(); x++)
        if (copy.getRGB(x, y) == 0xFFFFFFFF) lit++;
    assertTrue("lit pixels " + lit, lit > 100);

    // An event from a button labelled BTN_PL1_KEYS starts remapping, and the five typed keys
    // become player one's keys.
    tv.actionPerformed(new ActionEvent(new Button(TVFrame.BTN_PL1_KEYS), ActionEvent.ACTION_PERFORMED, ""));
    String keys = "wsdfg";
    for (int i = 0; i < keys.length(); i++)
      tv.keyPressed(new KeyEvent(tv, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, keys.charAt(i)));
    pe.processor.inPortB = 0xFF;
    // q is not mapped and leaves port B alone; w clears bit 3 while pressed (0xF7) and sets it
    // again on release.
    tv.canv.keyPressed(new KeyEvent(tv.canv, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, 'q'));
    assertEquals(0xFF, pe.processor.inPortB);
    tv.canv.keyPressed(new KeyEvent(tv.canv, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, 'w'));
    assertEquals(0xF7, pe.processor.inPortB);
    tv.canv.keyReleased(new KeyEvent(tv.canv, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'w'));
    assertEquals(0xFF, pe.processor.inPortB);
    assertNotNull(tv.statusLabel.getText());
    tv.dispose();
  }
}
