package calbezo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* -----------------
 * This Frame holds the TV screen canvas and subscribes it to the Port A and Port B listeners
 *
 */
class TVFrame extends Frame implements ActionListener,KeyListener,Plugin
{
    final static String BTN_PL1_KEYS = "Player1 Keys";
    final static String BTN_PL2_KEYS = "Player2 Keys";
    MachineState machineState;
    Label statusLabel;
    TVCanvas canv;
    /**
     * Steps 1..5 read player 1's keys into canvas slots 0..4, and steps 6..10 read player 2's into
     * slots 5..9.
     */
    private int getKeys;     // When this is zero, the key press events go to the PIC, if
                             // it is non zero decode the key press as a user configuration pass.
    final static int GET_NONE = 0;
    final static int GET_PL1  = 1;
    final static int GET_PL2  = 6;
    final static int GET_ALL  = 11;
    final static int KEY_U = 1;
    final static int KEY_D = 2;
    final static int KEY_L = 3;
    final static int KEY_R = 4;
    final static int KEY_F = 5;
    /**
     * Indexed by getKeys. Entry 0 is blank for GET_NONE.
     */
    final static String messages[] = {
            "",
            "Player 1, Press key for UP    ",
            "Player 1, Press key for DOWN   ",
            "Player 1, Press key for LEFT   ",
            "Player 1, Press key for RIGHT   ",
            "Player 1, Press key for FIRE   ",
            "Player 2, Press key for UP   ",
            "Player 2, Press key for DOWN   ",
            "Player 2, Press key for LEFT   ",
            "Player 2, Press key for RIGHT   ",
            "Player 2, Press key for FIRE   "};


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


    // Input variables and bits, these are Pic type variables
    char keys[];

    /* -------------------------
     * Button Listener for 'Buttons + configs'
     */
    public void actionPerformed(ActionEvent e) {
        String messageString;

        if (e.getSource() instanceof Button) {
            messageString = ((Button) e.getSource()).getLabel();
            if (messageString.equals(BTN_PL1_KEYS)) {
                getKeys = GET_PL1;
                statusLabel.setText(messages[getKeys]);
                // Key presses now go to this frame's keyPressed through the label's key listener,
                // not to the canvas.
                statusLabel.requestFocus();
                validate();
            }
            if (messageString.equals(BTN_PL2_KEYS)) {
                getKeys = GET_PL2;
                statusLabel.setText(messages[getKeys]);
                statusLabel.requestFocus();
                validate();
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        if (getKeys != GET_NONE) {
            // getKeys-1 maps step 1..10 onto canvas slot 0..9.
            canv.setKey(getKeys-1,e.getKeyChar());
            getKeys++;
            // Each button captures one player only. After player 1's fifth key, getKeys reaches 6
            // and capture stops. Player 2's run stops at 11.
            if ((getKeys==GET_PL2) || (getKeys==GET_ALL)) {
                getKeys = GET_NONE;
                // Hand the keyboard back to the canvas so keys drive the PIC again.
                canv.requestFocus();
            }
            statusLabel.setText(messages[getKeys]);
            doLayout();
        }
    }
    public void keyReleased(KeyEvent e) {
    }
    public void keyTyped(KeyEvent e) {
    }

    private void addButtonToPanel(Container panel,String label) {
        Button button = new Button(label);
        panel.add(button);
        button.addActionListener(this);
        // Buttons also forward keys, so a capture still works if a button keeps focus.
        button.addKeyListener(this);
    }


    /* -------------------------
     * Initialisation
     * ---------------------
     */
    public void init(Component parent,MachineState machine,String config) {
        int i;
        Container panel;

            machineState = machine;
            setTitle("Pic Television");
            setResizable(false);
            setBackground(SystemColor.control);

            // Set-up the keys array from the default keys array
            keys = new char[11];
            for (i=0;i<defaultKeys.length;i++) {
                keys[i] = defaultKeys[i];
            }

            // Add the title to the top of the Frame
            panel = new Panel();
            panel.add(new Label("TV Screen"));
            add("North",panel);

            // Add the TV screen canvas.
            panel = new Panel();
            // The parent is passed on for creating the canvas's off-screen image.
            canv = new TVCanvas(parent,machine);
            // The canvas gets the fixed image size before pack() lays out the frame.
            canv.setSize(canv.getWidth(),canv.getHeight());
            panel.add(canv);
            add("Center",panel);

            // Park the two buttons below the TV screen
            Container southPanel = new Panel();
            southPanel.setLayout(new GridLayout(2,1));
                panel = new Panel();
                addButtonToPanel(panel,BTN_PL1_KEYS);
                addButtonToPanel(panel,BTN_PL2_KEYS);
                southPanel.add(panel);              // line one
                statusLabel = new Label("---- Pic Television Emulator ---- ");
                statusLabel.addKeyListener(this);
                panel = new Panel();
                panel.add(statusLabel);
                southPanel.add(panel);              // line two,
            addWindowListener(new TVFrameHider(this));
            add("South",southPanel);

            pack();
    }


    /* ----------------
     * Here is where we appear on screen and connect the canvas
     * to the port events.
     */
    public void showYourself() {
        // The guard stops the canvas being added as a port listener twice on repeated calls.
        // Closing the window removes it again, keeping the pair balanced.
        if (!isShowing()) {
            setVisible(true);
            machineState.addPortListener(canv);
        }
    }

    /* --------------------
     * Return which type of config we use, none
     */
    public int configType() {
        // No config. checkConfig accepts anything by returning null.
        return PLUGIN_NONE;
    }

    public String editConfig(String config) {
        return config;
    }

    public String checkConfig(String config) {
        return null;
    }

    public void updateConfig(String config) {
    }

    public String getHelpText() {
        return "This Plugin emulates a television, wired to Port A0 (Sync) and B0 (Brightness)";
    }

    static class TVFrameHider extends WindowAdapter {
        private final TVFrame tvFrame;

        public void windowClosing(WindowEvent e) {
            tvFrame.setVisible(false);
            // Stop drawing while hidden; showYourself() reconnects.
            tvFrame.machineState.removePortListener(tvFrame.canv);
        }
        TVFrameHider(TVFrame tvFrame) {
            this.tvFrame = tvFrame;
        }
    }
}
