package calbezo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* -------------------------
 * This plugin derives from a java.awt.Frame and can therefore set its own size and
 * layout etc. Both Canvas and Frame are subclasses of Component
 *
 * It also implements the Plugin interface...
 */
class SwitchPlugin extends Frame implements Plugin,ActionListener
{
    Label status;
    MachineState machineState;
    String port;
    int currentState;

    // --- Initialisation -----
    // Takes the MachineState and the port line config ("A0".."B7")
    // The Plugin stays HIDDEN until showYourself() is called
    //
    public void init(Component parent,MachineState machinState,String config) {
        Button b1,b2;

        machineState = machinState;
        setTitle("Pic Switch");
        setResizable(false);
        setBackground(SystemColor.control);
        setLayout(new GridLayout(1,3));
        add(b1 = new Button("Toggle"));
        b1.addActionListener(this);
        add(b2 = new Button("Momentary"));
        b2.addMouseListener(new SwitchListener(this));
        add(status = new Label("Off"));
        // Starts off to match the "Off" label. The port bit is not written until the first
        // updatePic().
        currentState =0 ;
        addWindowListener(new SwitchHider(this));
        port = config;
        pack();
    }

    // This brings up the listening Frame for the Plugin on the
    // screen...
    //
    public void showYourself() {
        setVisible(true);
    }

    public int configType() {
        return PLUGIN_GUI;               // the config is a text string
    }

        // We have been asked to edit our currently loaded config.
        // Nothing to edit, just return what was passed to us...
        //
    public String editConfig(String config) {
        return config;
    }

        // Is the config text that we have been passed valid ? Should decide this, and if it is not,
        // then return a text string explaining why not. Otherwise return null
        //
    public String checkConfig(String config) {
        // The length test must come first so that charAt(1) below cannot go out of range. Upper
        // and lower case port letters are both accepted.
        if ((config.length() != 2) ||
           (!config.toLowerCase().startsWith("a") && !config.toLowerCase().startsWith("b")) ||
           !Character.isDigit(config.charAt(1)))
          return "Switch config parameter must be of the form 'A0'..'A4' or 'B0'..'B7'";

        // Only reached with a single digit, so bit is 0..9. The range for each port is checked
        // next.
        int bit = Character.getNumericValue(config.charAt(1));

        if (config.toLowerCase().startsWith("a") && (bit > 4))
            return "Port A can only have bit values from 0 to 4";
        else if (config.toLowerCase().startsWith("b") && (bit > 7))
            return "Port B can only have bit values from 0 to 7";
        else return null;
    }

        // We have successfully updated our config (if required) - pass in the
        // new one.
        //
    public void updateConfig(String config) {
        port = config;
    }

    public String getHelpText() {
        return "This is a basic Plugin, it emulates a switch wired to a port line";
    }

    public void actionPerformed(ActionEvent e) {
        // Toggle button: each click flips 0 and 1 and pushes the new level to the port.
        if (currentState == 0) this.currentState = 1;
                          else this.currentState = 0;
        this.updatePic();
    }

    public void updatePic() {
        int bit;

        if (currentState == 0) status.setText("Off");
                         else  status.setText("On");
        // Needs a port string at least two characters long, as checkConfig enforces. A shorter one
        // throws here.
        bit = Character.getNumericValue(port.charAt(1));
        if (port.toLowerCase().startsWith("a"))
          machineState.inPortA = (machineState.inPortA & (0xff - (1<<bit))) | (currentState<<bit);
        else
          machineState.inPortB = (machineState.inPortB & (0xff - (1<<bit))) | (currentState<<bit);
    }

    /**
     * Momentary button: the line is 1 only while the mouse is held down over it.
     */
    static class SwitchListener extends MouseAdapter {
        private final SwitchPlugin switchPlugin;

        public void mousePressed(MouseEvent e) {
            switchPlugin.currentState = 1;
            switchPlugin.updatePic();
        }
        public void mouseReleased(MouseEvent e) {
            switchPlugin.currentState = 0;
            switchPlugin.updatePic();
        }
        SwitchListener(SwitchPlugin switchPlugin) {
            this.switchPlugin = switchPlugin;
        }
    }

    /**
     * Closing only hides the frame. It is not disposed, so showYourself() can bring it back with
     * its state intact.
     */
    static class SwitchHider extends WindowAdapter {
        private final SwitchPlugin switchPlugin;

        public void windowClosing(WindowEvent e) {
            switchPlugin.setVisible(false);
        }
        SwitchHider(SwitchPlugin switchPlugin) {
            this.switchPlugin = switchPlugin;
        }
    }
}
