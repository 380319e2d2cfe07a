package calbezo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import calbezo.asm.Assembler;
import calbezo.asm.AssemblerException;
import calbezo.asm.Listing;

public class PicEmulator extends Applet 
    implements ActionListener, TextListener, ProcessorListener 
{
    private static final String BTN_FILE = "File";
    private static final String BTN_ABOUT ="About";
    
    private static final String MNU_OPEN ="Open..";
    private static final String MNU_NEW ="New";
    private static final String MNU_SAVE ="Save";
    private static final String MNU_SAVEAS ="Save As..";
    private static final String MNU_SAVEBIN ="Save Binary..";
    private static final String MNU_CLOSE ="Close";
    private static final String MNU_LOADBIN ="Load Binary...";
    private static final String MNU_ASSEMBLE ="Assemble";
    private static final String MNU_QUIT ="Quit";
    
    static final String BTN_QUIT ="Quit";
    static final String BTN_RESET ="Reset";
    static final String BTN_STEP ="Step";
    static final String BTN_OVER ="Over";
    static final String BTN_RUN ="Run";
    static final String BTN_STOP ="Stop";
    static final String BTN_GET ="=";
    static final String BTN_SET ="Set";
    static final String BTN_CURRENT ="Current";
    
    private static final String CMD_TAB ="===Tab";
    private static final String CMD_MACHINE ="===Mac";
        
    private static final String CARD_PLUGIN ="Plugins";
    private static final String CARD_LOG ="Log";
    private static final String CARD_VIEW ="View";
    
    /**The buttons that control the machine.
    */
    Button 
        resetBtn,currentBtn,stepBtn,overBtn,runBtn,stopBtn;
    /**Holds a reference to the value of the current flag.
    */
    TextField flagTF, flagValueTF;
    /**Show the current PC, W and status register values.
    */
    Label addrLab, wLab, statusLab;
    /**Shows the last message.*/
    Label messageLab;
    
    /**Holds the card that controls which pane from the set of three
    *tabbed panes is currently visible to the user.
    */
    CardLayout textCard;
    TextArea logArea;
    
    PopupMenu filePopup;
    
    MenuItem mnuAssemble, mnuSave, mnuSaveAs, mnuSaveBin, mnuClose;
    /**Holds a reference to the container frame, used for showing dialogs.
    */
    Frame owner;
    
    List dissList;
    
    /**Hashtable of disassembled address, searchable with integer addresses*/
    Hashtable addressHash;
    
    Button btnSet, btnGet;
    Panel 
        pluginPanel, textPanel, tabPanel;
        
    About about;
    
    /**True if this instance is running as an applet.*/
    boolean isApplet = true;
    
    /**Holds a reference to the main PIC processor object,
    */
    Processor processor;
    
    /**Holds a reference to the <code>PluginLoader</code> that 
    *manages plugins
    */
    PluginLoader pil;
            
    /**Holds a link between the title of the tab shown to the user 
    *and the actual text file being used in memory.
    */    
    Hashtable filesHash; 
        
    /**Holds a link between the title of the tab shown to the user 
    *and the number of cards displaying source files of that title.
    */
    Hashtable filenamesHash;
    
    /**Holds the title of the current enabled "card".
    */
    String currentCard;
    
    /**Displays the given message to the message label and adds it to the
    *log.
    */    
    private void announce(String mesg) {
        // announce() shows the message and also logs it. report() only sets the message label.
        report(mesg);
        logArea.append(mesg);
        logArea.append("\n");
    }
    
    private void report(String mesg) {
        // Shorten the message string to strip off trailing new lines automatically
        // added by Streams handling.
        
        int len = mesg.length();
        while (mesg.charAt(len-1) == '\n') len--;        
        messageLab.setText(mesg.substring(0,len));
    }
    
    /**This method should be called to inform the emulator that
    *it needs to refresh the display on the screen.
    */
    public void display() {
        // update registers
        addrLab.setText("PC=" + Util.wordString(processor.getPC()));
        wLab.setText("W=" + Util.byteString(processor.getW()));
        statusLab.setText("Status=" + Util.binaryString(processor.getFlag(Flags.Status)));
        
        // update disassembly
        Integer line_no = (Integer)addressHash.get(new Integer(processor.getPC()));
        // addressHash maps a code address to a row of dissList. An address with no row, such as
        // one outside the assembled listing, leaves the selection unchanged.
        if (line_no != null) {
            dissList.select(line_no.intValue());
            // scroll so that the select line is in view
            int rows = dissList.getBounds().height/dissList.getFontMetrics(dissList.getFont()).getHeight();
            // Worked example: a list 160 pixels high with a 16-pixel font gives rows = 10 and
            // scroll_pos = 8. With the top visible index at 20, line 30 is past 20 + 8, so the
            // list scrolls; line 25 stays put. The list only scrolls when the selected line would
            // fall off the top or into the last two rows.
            int scroll_pos = rows-2; // the number of line from the top that lineSelect can be
            if (dissList.getVisibleIndex() > line_no.intValue()) {
                dissList.makeVisible(line_no); // if folded off top
            } else if (dissList.getVisibleIndex()+scroll_pos<line_no.intValue()) {
                dissList.makeVisible(line_no);                
            } 
        }
                                                                         
        // update flag value
        if (!flagTF.getText().equals("") && !flagTF.getText().equals("???")) {
            try {
                int flag = Integer.parseInt(flagTF.getText().trim(),16);
                flagValueTF.setText(Util.byteString(processor.getFlag(flag)));
            } catch (NumberFormatException e) {
                flagTF.setText("???");
            }
        }
    }
            
    
    /**An event from the processor indicating it has changed state.
    */
    public void processorStateChange(int event, String mesg) {
        announce(mesg);
        
        updateButtons();
        display();     
    }
                
    
    /**Processes button pushes on the emulator
    *(all the buttons flagged <code>CMD_MACHINE</code>
    *get passed to the processMachineCommand method
    */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Button) {
            String cmd = ((Button)e.getSource()).getLabel();
            
            // Buttons are dispatched by their label, with the action command telling machine and
            // tab buttons apart. Labels of the fixed buttons must stay distinct.
            if (e.getActionCommand().equals(CMD_MACHINE)) 
                processMachineCommand(cmd);
            else if (e.getActionCommand().equals(CMD_TAB))
                turnToCard(cmd);
            
            if (cmd.equals(BTN_FILE))
                filePopup.show(this,15,15);
            
            if (cmd.equals(BTN_SET))
                setFlag();
            
            if (cmd.equals(BTN_GET))
                display();
            
            if (cmd.equals(BTN_ABOUT))
                about.setVisible(true);
        }
        else if (e.getSource() == flagTF) {
            display();     
        }
        
 
        if (e.getSource() instanceof MenuItem) {
            String cmd = ((MenuItem)e.getSource()).getLabel();
            if (cmd.equals(MNU_NEW))
                newFile();
            if (cmd.equals(MNU_OPEN))
                openFile();
            if (cmd.equals(MNU_LOADBIN))
                loadBinary();
            if (cmd.equals(MNU_ASSEMBLE))
                assemble();
            if (cmd.equals(MNU_SAVE))
                saveFile(false);
            if (cmd.equals(MNU_SAVEAS))
                saveFile(true);
            if (cmd.equals(MNU_SAVEBIN))
                saveBinary();
            if (cmd.equals(MNU_CLOSE))
                closeFile();
            if (cmd.equals(MNU_QUIT))
                doQuit();
        }
    } 
    
    /**Processes button pushes on the machine control
    *panel. These include Reset, Run, Stop etc.
    */
    private void processMachineCommand(String cmd) {
        if (cmd.equals(BTN_RESET)) {
            processor.reset();
        }
        if (cmd.equals(BTN_STOP)) {
            processor.stopThread();
        }
        // Run and Over return before the closing display() call. Registers and buttons are
        // refreshed when the processor reports a change through processorStateChange.
        if (cmd.equals(BTN_RUN)) {
            announce("Running...");
            processor.runPic();
            updateButtons();
            return ;
        }
        if (cmd.equals(BTN_OVER)) {
            processor.overPic();
            updateButtons();
            return ;
        }
        if (cmd.equals(BTN_STEP)) {
            processor.stepPic();
            // Uses "cycle" only when the step took exactly one clock.
            if (processor.getClocks()==1)
                report("Step: "+processor.getClocks()+" cycle.");
            else
                report("Step: "+processor.getClocks()+" cycles.");
        }
      
        display(); // the display is generally outdated so this will
        // pull in the latest values
    }
    
    /**Creates a new file panel and opens it.
    */
    public void newFile() { 
        // The name is based on the count of open files, and the counter goes up until the name is
        // free. Example: with "File 1" and "File 3" open, "File 3" is taken, so the new file
        // becomes "File 4".
        String fn = "File "+(filesHash.size()+1);
        int i = 2;
        while (filesHash.containsKey(fn)) {
           fn = "File "+(filesHash.size()+i);
           i++;
        }
     
        createFilePanel(fn,null);
    }
     
    /**Opens an existing source file.
    */     
    public void openFile() {
        try {
            FileDetails fd = getFileInput(".asm","Load Source File");
            if (fd == null || fd.input == null) return; // no file selected
                
            // transfer the contents of the file to a buffer
            final int buffsize = 2048;
            char[] fileBuff = new char[buffsize];
            StringBuffer fileBuffer = new StringBuffer();
            int read;
            // Each read fills at most buffsize - 1 characters, and the loop stops at end of stream
            // (-1).
            while ( (read = fd.input.read(fileBuff,0,buffsize-1)) != -1)
                fileBuffer.append(fileBuff,0,read);
            fd.input.close();
            // open the file and pop the buffer into the text area
            final EditorArea area = createFilePanel(fd.filename,fd.directory);
            area.setText(fileBuffer.toString());
            // setText queues a text event; the file counts as changed only after it is handled
            EventQueue.invokeLater(new Runnable() {
                public void run() { area.resetChanged(); }
            });
    
        } catch (FileNotFoundException e) {
            announce("File not found. Could not open the file.");
        } catch (IOException e) {
            announce("IO Exception. Could not open the file.");
        }           
    }
        
    /**Creates a file panel and selects it as the visible panel. 
    *Also adds it to the <code>filesHash</code> hashtable.
    */        
    private EditorArea createFilePanel(String title, String directory) {
        Container p = new Panel();
        p.setLayout(new BorderLayout());
        EditorArea area = new EditorArea(messageLab, title, directory);
        area.setFont(new Font("Courier", Font.PLAIN,12));
        p.add("Center",area);
        
        // loads up the hashtable that links names of files and the number 
        // of current open cards for the file to permit unique card names
        int cnum = 1;
        // filenamesHash counts the cards open per title, so one file can be opened more than once
        // under different card names. Example: opening "a.asm" a second time gives card "a.asm
        // (2)". The card name is also the tab button's label and the filesHash key, so all three
        // must stay equal.
        if (filenamesHash.containsKey(title))
            cnum = ((Integer)filenamesHash.get(title)).intValue() + 1;
        filenamesHash.put(title,new Integer(cnum));
        String cardname = title;
        if (cnum > 1) 
            cardname = cardname + " (" + cnum +")";
        // closing a copy lowers the count, so the number may already be in use
        while (filesHash.containsKey(cardname))
            cardname = title + " (" + (++cnum) +")";
        textPanel.add(p,cardname);
        
        // create a button to click to show this card on the tab panel
        addButtonToPanel(tabPanel,cardname,CMD_TAB);
        tabPanel.validate();
        
        filesHash.put(cardname,area);
        turnToCard(cardname);
        
        return area;
     }
        
    /**Closes the current file panel. If the current fiel has changed
    *it will ask the user if they want to save it before closing.
    *Also removes it from the <code>filesHash</code> table
    */
    private boolean closeFile() {
        if (!filesHash.containsKey(currentCard)) {
           announce("Cannot close this window");
           return true;
        }
        
        EditorArea area = (EditorArea)filesHash.get(currentCard);
        // check if the file has changed.
        // if it has changed then ask if the user wants to save it
        if (area.hasChanged()) {
            SimpleDialog sd = new SimpleDialog(new Frame(),"File has Changed. Click Yes to Save it, No to loose changes.",SimpleDialog.USER_THREE);
            Point p = this.getLocationOnScreen();
            p.translate(200,100);
            sd.setLocation(p);
            // A false result from showDialog cancels the close. True with a "No" answer drops the
            // unsaved changes.
            if (sd.showDialog()) {
               if (!sd.wasNo()) {
                   saveFile(true);
                   if (area.hasChanged()) return false; // not saved, so it stays open
               }
            } 
            else return false;
        }
        
        String areaFilename = area.getFilename();
        // Decrements the per-title card count. When it reaches zero the title is removed, so the
        // next open of that file gets the plain name again.
        // A file saved under another name since it was opened has no count of its own.
        Integer count = (Integer)filenamesHash.get(areaFilename);
        int cnum = (count == null) ? 0 : count.intValue() - 1;
        if (cnum>=1)
            filenamesHash.put(areaFilename,new Integer(cnum));
        else 
            filenamesHash.remove(areaFilename);
        
        textPanel.remove(area.getParent());
        // find the button on the tab panel and remove it
        Component[] comps = tabPanel.getComponents();
        for (int i = 0; i< comps.length; i++) {
           if (!(comps[i] instanceof Button)) continue;
           if (((Button)comps[i]).getLabel().equals(currentCard)) {
                tabPanel.remove(comps[i]);
                break;
            }    
        }
        tabPanel.validate();
        
        filesHash.remove(currentCard);
        turnToCard(CARD_LOG);
        return true;
    }
    
    /**Called by the quit button to close all open files
    *and to exit the program.
    */
    public void doQuit() {
        Enumeration keys = filesHash.keys();
        while (keys.hasMoreElements()) {
            // closeFile acts on currentCard, so each file card must be made current before it is
            // closed.
            turnToCard((String)keys.nextElement());
            if (!closeFile()) return;
        }
        // Exit happens only after every file card has been closed without a cancel.
        System.exit(0);
    }
    
    /**Starts assembling the source file in the editor area
    */
    public void assemble() {
        // if the current card is not the ASM editor then return
        if (currentCard == null || !filesHash.containsKey(currentCard)) {
            announce("You must create and select a file to assemble");
            return;   
        }
        
        announce("Assembling..");
        EditorArea area = (EditorArea)filesHash.get(currentCard);
        String source = area.getText();
        Assembler assembler = new Assembler(processor);
        try {
            Listing listing = assembler.assemble(source);
            // A fresh table is handed to listingToVector, which fills in the address-to-row links
            // that display() uses to select the current line.
            addressHash = new Hashtable();
            Vector dissVec = assembler.listingToVector(listing,addressHash);
            dissList.removeAll();
            for (int i=0;i<dissVec.size();i++)
                dissList.add(Util.expandTabs((String)dissVec.elementAt(i)));     
            processor.loadListing(listing,true);
            turnToCard(CARD_VIEW);
            display();
            
            announce("Assembled OK");
        } catch (AssemblerException ae) {
            announce(ae.toString());
            area.gotoLine(ae.getLineNumber());
        }
        catch (PicException pe) {
            announce(pe.toString());
        }
        
        // need to update as assemble process can directly impact
        // the machine
        updateButtons();            
    }
    
    /**Load a raw HEX file into the emulator
    */
    public void loadBinary() {
        // Switches to the log first so the loading messages can be seen while the dialog is up.
        turnToCard(CARD_LOG);
        try {
            FileDetails fd = getFileInput(".hex","Load Binary File");
            if (fd == null) return;
            int n;
            try {
                n = processor.loadBinary(fd.input,true);
            } finally {
                fd.input.close();
            }
            disassemble(); // show the user the disassembly
            turnToCard(CARD_VIEW);
            display();
            announce("Loaded "+n+" lines OK.");
        } catch (FileNotFoundException fe) {
            announce("File not found.");
        } catch (IOException ie) {
            announce("IO Exception.");
        } catch (PicException pe) {
            announce(pe.toString());
        }
        updateButtons();
    }
    
    /**Saves the current source file
    */    
    public void saveFile(boolean saveAs) {
        if (currentCard.equals(CARD_VIEW)) {
            // write out a disassembly of the current bytecode
            // to the file.
            try {
                // get a filehandle from the user
                FileDetails fd = getFileOutput(null,".asm","Save Disassembly");
                if (fd == null) return;
                processor.saveDisassembly(fd.output);
                announce("Saved file OK.");
            } catch (PicException e) {
                announce(e.toString());
            } catch (IOException e) {
                announce("Error saving file: "+e.toString());
            }
        }
        else if (filesHash.containsKey(currentCard)){
            try {
                EditorArea area = (EditorArea)filesHash.get(currentCard);
                String source = area.getText();
                // if the file was loaded from the local directory and save as is off
                // then copy the file directly. Otherwise need to
                // ask the user where to save the file.                
                FileDetails fd;
                // Direct save writes to directory + filename with no separator added. This relies
                // on the stored directory already ending in one, as FileDialog.getDirectory
                // returns it.
                if (!saveAs && area.getDirectory() != null) {
                    fd = new FileDetails();
                    fd.filename = area.getFilename();
                    fd.directory = area.getDirectory();
                    FileOutputStream fout = 
                            new FileOutputStream( area.getDirectory() + area.getFilename());
                    fd.output = new OutputStreamWriter(fout);
                }
                else {
                    fd = getFileOutput(area.getFilename(),null,"Save File");
                }
                // get a filehandle from the user
                if (fd == null) return;
                area.setFile(fd.filename,fd.directory);
                updateButtons(); // Save is enabled once the file has a directory
                fd.output.write(source,0,source.length());
                fd.output.close();
                area.resetChanged(); // reset the changed flag as the file has been saved
                announce("Saved file OK.");
            } catch (IOException e) {
                announce("Error saving file: "+e.toString());
            }
        }
    }
    
    /**Saves the current program as a binary HEX file
    */    
    public void saveBinary() {
        try {
            // get a filehandle from the user
            FileDetails fd = getFileOutput(null,".hex","Save Binary");
            if (fd == null) return;
            processor.saveBinary(fd.output);
            announce("Saved file OK.");
        } catch (PicException e) {
            announce(e.toString());
        } catch (IOException e) {
            announce("Error saving file: "+e.toString());
        }
    }

    /**Gets an file input stream from the user, either by requesting 
    *input from a load file dialog or through a URL input box.
    *In the file dialog only files with the given extension are shown.
    */     
    private FileDetails getFileInput(String extension, String title) throws FileNotFoundException, IOException {
        FileDetails fa = new FileDetails();
        // Returns null when the user cancels. Otherwise input is open and must be closed by the
        // caller.
        if (isApplet) {
            SimpleDialog sd = new SimpleDialog(new Frame(),title,SimpleDialog.USER_INPUT);
            Point p = this.getLocationOnScreen();
            p.translate(200,100);
            sd.setLocation(p);
            if (sd.showDialog()) {
                fa.filename = sd.getResult();
                // A null directory marks a file that did not come from the local disk. saveFile
                // and updateButtons test for this.
                fa.directory=null;
            }
            else return null;
            URL fb = new URL(this.getCodeBase(),fa.filename);
            URLConnection c = fb.openConnection();
            fa.input = new InputStreamReader(c.getInputStream());
        } 
        else { // Non Applet (Standalone Application)
            FileDialog fd = new FileDialog(owner,title, FileDialog.LOAD);
            final String filePostfix = extension;
            fd.setFilenameFilter(new FilenameFilter() {
                // only allow files of the given postfix to be viewed
                public boolean accept(File dir, String name) {
                    System.out.println("Asked to accept :"+name);
                    return name.endsWith(filePostfix);
                }
            });
            fd.show(); // wait for the user to respond
            fa.filename = fd.getFile();
            fa.directory = fd.getDirectory();
            // FileDialog returns a null file name when the user cancels, and the method then
            // returns null.
            if (fa.filename == null) return null;
            FileInputStream fin = new FileInputStream(fa.directory +fa.filename);
            fa.input = new InputStreamReader(fin);
        }
        announce("Loading :"+fa.filename);

        return fa;
    }
    
    /**Gets an file output stream from the user, either by requesting 
    *input from a save file dialog or through a URL input box.
    */     
    private FileDetails getFileOutput(String defaultString, String extension, String title) throws IOException {
        FileDetails fa = new FileDetails();
        if (isApplet) {
            SimpleDialog sd = new SimpleDialog(new Frame(),title,SimpleDialog.USER_INPUT);
            if (defaultString != null)
                sd.setText(defaultString);
            Point p = this.getLocationOnScreen();
            p.translate(200,100);
            sd.setLocation(p);
            if (sd.showDialog()) {
                fa.filename = sd.getResult();
                // The extension is appended only when the name does not already end with it,
                // ignoring case. Example: "prog" becomes "prog.hex", while "PROG.HEX" stays as it
                // is.
                if (extension != null && !fa.filename.toLowerCase().endsWith(extension))
                   fa.filename= fa.filename +extension;
            }
            else return null;
            // In the applet, names are resolved against the applet's code base rather than the
            // local disk.
            URL fb = new URL(this.getCodeBase(),fa.filename);
            URLConnection c = fb.openConnection();
            fa.output = new OutputStreamWriter(c.getOutputStream());
        }
        else { // Non Applet 
            FileDialog fd = new FileDialog(owner,title, FileDialog.SAVE);
            if (defaultString != null)
                fd.setFile(defaultString);
            if (extension != null) {
                // Add a filter to only allow files of the given postfix to be viewed
                final String filePostfix = extension;
                fd.setFilenameFilter(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        System.out.println("Asked to accept :"+name);
                        return name.endsWith(filePostfix);
                    }
                });
                
            }
            fd.show(); // wait for the user to respond  
            fa.filename = fd.getFile();
            fa.directory = fd.getDirectory();
            if (fa.filename ==null) 
                return null;
            if (extension != null && !fa.filename.toLowerCase().endsWith(extension))
                fa.filename = fa.filename+extension;
            // open the file for writing
            FileOutputStream fout = new FileOutputStream(fa.directory +fa.filename);
            fa.output = new OutputStreamWriter(fout);
        }
        announce("Saving :"+fa.filename);
        return fa;                
    }
    
    /**Populates the Listview disassemble list view with the disassembly
    *of the current machine code.
    *
    */                  
    public void disassemble() {
        dissList.removeAll();
        // addressHash is used to link between the disassembly line numbers 
        // and a real address
        addressHash = new Hashtable();
        // The bound is inclusive, so addresses 0 to getMemSize() give getMemSize() + 1 rows. Each
        // address gets its own row, so the address-to-row map is the identity.
        for (int i =0;i<=processor.getMemSize();i++) {
            dissList.add(processor.disassemble(i));
            Integer ii = new Integer(i);
            addressHash.put(ii,ii);
        }
    }
    
    /**Sets the given flag to the new value.
    */              
    public void setFlag() {
        int flag, value;
        
        try {
            flag = Integer.parseInt(flagTF.getText(),16);
        } catch (NumberFormatException e) {
            announce("Can't read Flag Number!");
            return;
        }
        
        try {
            value = Integer.parseInt(flagValueTF.getText(),16);
        } catch (NumberFormatException e) {
            announce("Can't read Flag Value!");
            return;
        }
        processor.setFlag(flag,value);
        // After writing, the field matches the processor value, so Set is disabled until the value
        // is edited again.
        btnSet.setEnabled(false);
    }
    
    /**Updates (disbles/enables) the activity of the machine buttons
    *and menu items
    */    
    private void updateButtons() {
        // check if something is running.
        boolean editable = (processor.getState() == Processor.STATE_LOADED
                            || processor.getState() == Processor.STATE_STOPPED
                            || processor.getState() == Processor.STATE_HALTED);
        resetBtn.setEnabled(editable);
        currentBtn.setEnabled(editable);
        stepBtn.setEnabled(editable);
        overBtn.setEnabled(editable);
        runBtn.setEnabled(editable);
        stopBtn.setEnabled(processor.getState() == Processor.STATE_RUNNING);

        // menus entrys
        mnuClose.setEnabled(currentCard != null && filesHash.containsKey(currentCard));
        mnuAssemble.setEnabled(currentCard != null && filesHash.containsKey(currentCard));
        // mnuSave, mnuSaveAs and mnuSaveBin are created only in the standalone build (see initUI).
        // Touching them when isApplet is true would throw a NullPointerException.
        if (!isApplet) { // standalone application
            // Save needs a directory. Files opened through the applet URL dialog, and new files,
            // have none, so they can only use Save As.
            mnuSave.setEnabled((currentCard != null && filesHash.containsKey(currentCard))
                && ((EditorArea)filesHash.get(currentCard)).getDirectory() != null);
            mnuSaveAs.setEnabled(currentCard != null 
            	&& (currentCard.equals(CARD_VIEW)
                || filesHash.containsKey(currentCard)));
            mnuSaveBin.setEnabled(editable);       
        }     
    }    

    /**Shows the mainPanels card with the given name.
    */
    public void turnToCard(String name) {
        // Every card switch goes through here so that currentCard, tab colours and menu enabling
        // stay in step.
        textCard.show(textPanel,name);
        currentCard = name;
        // now give focus to card if currentCard is an edit area card
        if (filesHash.containsKey(currentCard)) 
            ((EditorArea)filesHash.get(currentCard)).requestFocus(); 

        // set the button colours on the tapPanel
        Component[] comps = tabPanel.getComponents();
        for (int i = 0; i< comps.length; i++) {
           if (!(comps[i] instanceof Button)) continue;
           Button b = (Button)comps[i];
           // The selected tab is drawn darker and the others use the normal control colour.
           if (b.getLabel().equals(name)) 
                b.setBackground(SystemColor.control.darker());
           else 
                b.setBackground(SystemColor.control);
        }
        updateButtons();
    }
    
    public void textValueChanged(TextEvent e) {
        if (e.getSource() == flagValueTF) {
            try {
                // Unlike display(), the flag number is not trimmed here. Surrounding spaces make
                // it fail to parse, which disables Set.
                int flag = Integer.parseInt(flagTF.getText(),16);
                // The comparison is between strings, so Set stays disabled only when the typed
                // text matches the byteString form of the current value exactly. An equal value
                // written another way still enables Set.
                if (flagValueTF.getText().length() == 0 
                    || Util.byteString(processor.getFlag(flag)).equals(flagValueTF.getText()))
                    btnSet.setEnabled(false);
                else btnSet.setEnabled(true);
            } catch (NumberFormatException n) {
                btnSet.setEnabled(false);            
            }
        }
    }
    
    private Button addButtonToPanel(Panel p, String label, String cmd) {
        Button b = addButtonToPanel(p,label);
        b.setActionCommand(cmd);
        return b;
    }
        
    private Button addButtonToPanel(Panel p, String label) {
        Button b = new Button(label);
        p.add(b);
        b.addActionListener(this);
        return b;
    }
    
    private TextField addTextToPanel(Panel p, int size) {
        TextField tf = new TextField(size);
        p.add(tf);
        tf.setEditable(false);
        tf.setBackground(SystemColor.control);
        return tf;
    }
    
    /**Initialise the user interface. This can be done by the
    *applet or the application version.    
    */
    public void initUI() {
        Panel northPanel = new Panel();
        Panel machPanel = new Panel();

        // create the main panels
        Panel southPanel = new Panel();
        Panel centerPanel= new Panel();
        tabPanel = new Panel(); // holds the three card tabs ([Log] [View] [Plugin])
        Panel statPanel = new Panel();
        textPanel = new Panel();
        
        setBackground(SystemColor.control);
        setLayout(new BorderLayout());

        // the north panle holds the machine options
        add("North",northPanel);
        // the central panel holds the source text
        add("Center",centerPanel);
        // the south panel holds the status information
        add("South",southPanel);
        
        // add the three main panels from top to bottom
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add("North",tabPanel);
        centerPanel.add("Center",textPanel);
        centerPanel.add("South",statPanel);
                       
        // -- Add buttons to the North panel --
        northPanel.setLayout(new BorderLayout());
        // add the file button to the West (left side in LR languages) of
        // the north panel
        Panel filePanel = new Panel();
        addButtonToPanel(filePanel,BTN_FILE);
        northPanel.add("West",filePanel);
        
        Panel aboutPanel = new Panel();
        addButtonToPanel(aboutPanel,BTN_ABOUT);
        northPanel.add("East",aboutPanel);
        
        // the machine buttons panel themselves
        northPanel.add("Center",machPanel);
        resetBtn = addButtonToPanel(machPanel,BTN_RESET,CMD_MACHINE);
        currentBtn = addButtonToPanel(machPanel,BTN_CURRENT,CMD_MACHINE);
        stepBtn = addButtonToPanel(machPanel,BTN_STEP,CMD_MACHINE);
        overBtn = addButtonToPanel(machPanel,BTN_OVER,CMD_MACHINE);
        runBtn = addButtonToPanel(machPanel,BTN_RUN,CMD_MACHINE);
        stopBtn = addButtonToPanel(machPanel,BTN_STOP,CMD_MACHINE);        
        
        // -- Add the main centre panel -- 
        
        // add the logPanel for textArea holding the log information
        // log, view and plugin tabs
        textPanel.setLayout(textCard = new CardLayout());
        logArea = new TextArea();
        logArea.setFont(new Font("Courier",Font.PLAIN,12));
        logArea.setEditable(false);
        logArea.append("Zenith Pic Emulator v1.5.1\n");
        logArea.append("---\n");
        logArea.append("Homepage: http://www.emulator-site.example/calbezo/\n\n");
        textPanel.add(logArea,CARD_LOG);
        
        
        // and the disassembly list panel
        dissList = new List(8,false);
        dissList.setFont(new Font("Courier",Font.PLAIN,12));
        textPanel.add(dissList,CARD_VIEW);
        
        // next card is the plugin panel
        pluginPanel = new Panel(); // used to show plugins
        textPanel.add(pluginPanel,CARD_PLUGIN);
        
        // Now need to add the tab panel (holding the log, view and plugin tabs)
        
        tabPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1)); 
        Button t = addButtonToPanel(tabPanel,CARD_LOG,CMD_TAB);
        // CardLayout shows the first card added, the log, so its tab starts out darkened.
        t.setBackground(SystemColor.control.darker());
        addButtonToPanel(tabPanel,CARD_VIEW,CMD_TAB); 
        addButtonToPanel(tabPanel,CARD_PLUGIN,CMD_TAB);
        
        // -- Add status panel and controls on the south panel
        statPanel.add(addrLab = new Label("PC=0000"));
        statPanel.add(wLab      = new Label("W=00"));
        statPanel.add(statusLab = new Label("Status=00000000"));
        statPanel.add(new Label("Flag"));
        statPanel.add(flagTF = new TextField(3));
        btnGet = addButtonToPanel(statPanel,BTN_GET);
        statPanel.add(flagValueTF = new TextField(3));
        flagValueTF.addTextListener(this);        
        btnSet = addButtonToPanel(statPanel,BTN_SET);
        btnSet.setEnabled(false);
        
        // --Add Message Panel to the south of the main panel
        southPanel.setLayout(new GridLayout(1,1));
        southPanel.getInsets().left = 5;
        southPanel.add(messageLab = new Label());
            
        // --Create the File popup menu        
        MenuItem mnuNew, mnuOpen, mnuLoadBin, mnuQuit;
        filePopup = new PopupMenu("File");
        filePopup.add(mnuNew = new MenuItem(MNU_NEW));
        mnuNew.addActionListener(this);
        filePopup.add(mnuOpen = new MenuItem(MNU_OPEN));
        mnuOpen.addActionListener(this);
        // Save and Save As are built only for the standalone application. isApplet must be set by
        // the constructor before initUI runs.
        if (!isApplet) {
            filePopup.add(mnuSave = new MenuItem(MNU_SAVE));
            mnuSave.addActionListener(this);
            filePopup.add(mnuSaveAs = new MenuItem(MNU_SAVEAS));
            mnuSaveAs.addActionListener(this);
        }
        filePopup.add(mnuClose = new MenuItem(MNU_CLOSE));
        mnuClose.addActionListener(this);
        filePopup.add(new MenuItem("-"));
        filePopup.add(mnuAssemble = new MenuItem(MNU_ASSEMBLE));
        mnuAssemble.addActionListener(this);
        filePopup.add(mnuLoadBin = new MenuItem(MNU_LOADBIN));
        mnuLoadBin.addActionListener(this);
        // Save Binary and Quit exist only in the standalone application.
        if (!isApplet) {
            filePopup.add(mnuSaveBin = new MenuItem(MNU_SAVEBIN));
            mnuSaveBin.addActionListener(this);
            filePopup.add(new MenuItem("-"));        
            filePopup.add(mnuQuit = new MenuItem(MNU_QUIT));
            mnuQuit.addActionListener(this);
        }
        add(filePopup);
    
    }
    
    /**Initialise the applet. At this point the user interface is created,
    *the machine is created and the plugins listed in plugins.txt are loaded.
    */    
    public void init() {
        // The UI is built before the processor and tables exist, so nothing during initUI may call
        // updateButtons or turnToCard. updateButtons runs only once processor and filesHash are
        // set.
        initUI();
        processor = new Processor();
        processor.addProcessorListener(this);
            
        filesHash = new Hashtable(); // holds a list of the text areas and
                                                        // their associated file names
        filenamesHash = new Hashtable(); 
        addressHash = new Hashtable();
        updateButtons();
            
        // create the plugin loading thingamajig    
        try {
            InputStreamReader fin;
            if (isApplet) {
                URL fb = new URL(this.getCodeBase(),"plugins.txt");
                URLConnection c = fb.openConnection();
                fin = new InputStreamReader(c.getInputStream());
            }
            else {
                fin = new InputStreamReader(new FileInputStream("plugins.txt"));    
            
            }
            pil = new PluginLoader(new BufferedReader(fin),pluginPanel,processor);
        } catch (FileNotFoundException e) {
            pluginPanel.add(new Label("No Plugin File Found"));
        } catch (IOException e) {
            System.err.println("IO Error reading plugin file");
        }
        Image i;
        if (isApplet)
            i = getImage(this.getDocumentBase(),"picemlogo.gif");
        else {
            // The standalone build has no document base, so the image is loaded through the owner
            // frame's toolkit.
            i = (new ImageLoader()).getImage("picemlogo.gif");
        }
        about = new About(i);
    }
    
    /** Stops the PIC processor if it is running.
    */
    public void stop() {
        if (processor.getState() == Processor.STATE_RUNNING)
            processor.stopThread();    
    }

    /**Runs the emulator as an application rather than an applet
    *called from the command line. 
    */ 
    public static void main(String args[]) {
         Frame fr = new Frame("Zenith Pic Emulator 1.5.1");
         
         // Constructed with isApplet false, so init builds the standalone menus and uses local
         // files.
         PicEmulator pe = new PicEmulator(false,fr);
         fr.pack();
         fr.add(pe,"Center");
         fr.setLocation(40,40);
         // Closing the window goes through doQuit, so unsaved files are offered for saving before
         // exit.
         fr.addWindowListener(new AppQuitter(pe));
         pe.init();
         fr.pack();
         fr.show();
         pe.start();
         pe.stop();
         pe.destroy();
    }

    static class AppQuitter extends WindowAdapter {
        PicEmulator calbezo;
        public void windowClosing(WindowEvent e) {
            calbezo.doQuit();
        }
        public AppQuitter(PicEmulator p) {
            calbezo = p;
        }
    }
    
    /**
     * input is filled by getFileInput and output by getFileOutput. A null directory means no local
     * file location.
     */
    class FileDetails {
        public InputStreamReader input;
        public OutputStreamWriter output;
        public String filename;
        public String directory;
    }
    
    /** No-arguments constructor for applet use
    */
    public PicEmulator() {
        // Applet use: owner stays null, and files and plugins are fetched relative to the code
        // base.
        isApplet = true;
    }
    
    /**
    *Constructor for application use. Tell the program if 
    *it is running as an applet. If not then a reference is needed
    *to the initial window frame.
    *
    */
    public PicEmulator(boolean isApp, Frame owner) {
        isApplet = isApp;
        this.owner = owner;
    }
    
    /**
     * Depends on owner, which is set only by the application constructor.
     */
    class ImageLoader { // Use this class to find an image in the application environment
    	public Image getImage(String s) {
    		return owner.getToolkit().createImage(s);
    	}
    }
}
