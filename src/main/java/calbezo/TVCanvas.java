package calbezo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/* ---------------------------------------------------
 * TV Canvas class, this class is 'subscribed' to the port listener,
 * and updates the display accordingly, displays it etc...
 *
 * The off-screen image is twice the screen height, one half for each
 * frame. The brightness line on Port B is drawn into the current half,
 * and on each frame sync on Port A the finished half is shown and the
 * drawing swaps to the other one.
 */
class TVCanvas extends Canvas implements PortListener,KeyListener,MouseListener
{
    private Image  theImage;
    private Graphics imgG;
    MachineState machineState;
    boolean  evenFrame;       // Which half of the image is being shown
    int     lineNum;          // The line currently being drawn

    long    syncStart;
    int     syncState;
    long    bitStart;
    int     bitState;

    int          colour;
        // Key assigned to each input
    char[]  keys;
    static final int  iWidth=340;
    static final int  iHeight=256;

    static final char defaultKeys[] = { 'q','a','e','r','x',  // Port B
                                 'u','j','o','p','m'};// Port B

        // Bit patterns for each port that we match to
        // get from defaultKeys to the actual port bit position
    static final int  bitMasks[] = {8,4,32,16,2,  // On Port B, inPortB
                                 8,4,32,16,2};    // On Port B, inPortB

        // This positional table in parallel with defaultKeys,
        // shows which port each keypress affects...
    static final int  ports[] = {'b','b','b','b','b',
                                 'b','b','b','b','b'};

    // Connect to or disconnect from the port events
    //
    public void setConnected(boolean yesNo) {
        if (yesNo) machineState.addPortListener (this);
          else machineState.removePortListener (this);
    }

    // --- Port A sync listener
    // Here is where to do the work to decide what odd/
    // what even screen we should be presenting.
    //
    public void portAEvent(int state, long clocks) {
        // Measured on a rising edge only, from the length of the low pulse just ended. A low
        // longer than 17 time units is a frame sync; a shorter one is a line sync.
        if (syncState == 0) {             // Only when the sync line was low
          if ((clocks - syncStart) > 17) {
              evenFrame = !evenFrame;
              // Show the half just finished and start drawing into the other one. evenFrame true
              // shows the bottom half and draws the top one (lines 0..255). Otherwise it shows the
              // top half and draws from line 256.
              Graphics g = getGraphics();
              if (evenFrame) {
                  g.drawImage(theImage,0,0,iWidth,iHeight,0,iHeight,
                                                      iWidth,iHeight*2,null);
                  lineNum =0;
              } else {
                  g.drawImage(theImage,0,0,iWidth,iHeight,0,0,
                                                      iWidth,iHeight,null);
                  lineNum =getHeight();
              }
              g.dispose();
              // Blank the half about to be drawn so the previous frame does not show through.
              imgG.setColor(Color.black);
              imgG.fillRect(0,lineNum,iWidth,iHeight);
              imgG.setColor(Color.white);
          } else lineNum++;
        }
        syncStart = clocks;
        syncState= state;
    }

    // --- Port B bit listener
    //
    public void portBEvent(int state, long clocks) {
        // Draw when the brightness line leaves high, spanning from when it went high to now. X is
        // time since the last sync times 2, minus 32. So high from sync+20 to sync+30 draws x
        // 8..28. Y is also shifted up 32 lines.
        if (bitState==1) {
            imgG.drawLine((int)(bitStart-syncStart)*2-32,lineNum-32,(int)(clocks-syncStart)*2-32,lineNum-32);
        }
        bitStart = clocks;
        bitState = state;
    }

        // For the brightness line on Port B
    public int getPortNumber() {
        // Together with getBitmask, selects the brightness line this canvas listens to.
        return 3;
    }
        // For the brightness line on Port B
    public int getBitmask(int portNumber) {
        // Always mask 1, whatever portNumber is passed.
        return 1;
    }


    // --- Key Listener ---

    public void keyPressed(KeyEvent e) {
        int i=0;
        while (i<keys.length) {
            if (e.getKeyChar() == keys[i])  {
                // A held key clears its bit and releasing sets it, so an input reads 0 while
                // pressed. Only the first matching entry in keys is used.
                if (ports[i] == 'b') machineState.inPortB &= ~bitMasks[i];
                else machineState.inPortA &= ~bitMasks[i];
                break;
            }
            i++;
        }
    }
    public void keyReleased(KeyEvent e) {
        int i=0;
        while (i<keys.length) {
            if (e.getKeyChar() == keys[i])  {
                if (ports[i] == 'b') machineState.inPortB |= bitMasks[i];
                else machineState.inPortA |= bitMasks[i];
                break;
            }
            i++;
        }
    }
    public void keyTyped(KeyEvent e) {
    }

    /**
     * index must be 0..keys.length-1 (0..9). Anything else throws.
     */
    public void setKey(int index,char keyChar) {
        keys[index] = keyChar;
    }
    // --- Mouse Listener ---

    public void mouseClicked(MouseEvent e) {
        // Clicking gives the canvas keyboard focus so key presses drive the port inputs.
        requestFocus();
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


    public void paint( Graphics g ) {
        if (evenFrame)
          g.drawImage(theImage,0,0,iWidth,iHeight,0,iHeight,iWidth,iHeight*2,null);
        else
          g.drawImage(theImage,0,0,iWidth,iHeight,0,0,iWidth,iHeight,null);
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Return the fixed image size rather than the component's laid-out size. portAEvent and
     * TVFrame both rely on this.
     */
    public int getWidth() {
        return iWidth;
    }

    public int getHeight() {
        return iHeight;
    }

    // --------------------------------------
    // Constructor
    // ---------------------
    public TVCanvas(Component parent,MachineState machine) { // parent component used for graphics
        machineState = machine;
        // parent must already be displayable. Otherwise createImage returns null and getGraphics
        // below fails.
        theImage = parent.createImage(iWidth,iHeight*2);
        imgG = theImage.getGraphics();
        evenFrame=true;
        lineNum=0;
        // Copied so that setKey never alters the shared static defaults.
        keys = new char[defaultKeys.length];
        for (int i=0;i<defaultKeys.length;i++) {
            keys[i] = defaultKeys[i];
        }
        addKeyListener(this);
        addMouseListener(this);
    }
}
