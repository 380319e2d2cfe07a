package calbezo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A Simple Plugin that shows an LED and toggles with pin PortB0
 */
class LedPlugin extends Frame implements Plugin, PortListener {

	/** Current state of Port B */
	int currentState;

	/** DrawArea */
	LedCanvas led;

	/** Reference to machine state */
	MachineState machineState;

	/**
	 * Initialize the plugin
	 *
	 * @param window Main dialog, can be used as a parent component
	 * @param state Reference to the machine state
	 * @param config Plugin configuration (context-sensitive)
	 */
	public void init(Component window, MachineState state, String config) {

		// Remember the machine state

		machineState = state;

		// Set-up GUI

		setTitle("Pic Led");
		// The window stays at the packed size of the 26x26 canvas.
		setResizable(false);
		setBackground(SystemColor.control);

		led = new LedCanvas(this);
		led.setSize(26, 26);
		add(led);

		// Reset internal parameters

		currentState = 0;

		// Hide the window and unsubscribe when the user closes it

		addWindowListener(new LedHider(this));

		// Let auto layout manager place the canvas

		pack();
	}

	/**
	 * Display the GUI, called from the menu
	 */
	public void showYourself() {

		// The plugin subscribes each time it is shown. LedHider removes it again when the window
		// is closed.
		machineState.addPortListener(this);
		setVisible(true);
	}

	/**
	 * @return Type of configuration system needed
	 */
	public int configType() {

		return PLUGIN_NONE;
	}

	/**
	 * @param current Current configuration
	 * @return Proposed configuration after editing
	 */
	public String editConfig(String current) {

		return current;
	}

	/**
	 * Check if a proposed configuration string is valid
	 *
	 * @param proposed The modified configuration string
	 * @return Null if OK, otherwise error message to display to the user
	 */
	public String checkConfig(String proposed) {

		return null;
	}

	/**
	 * Update the machine state whenever the user changes the configuration
	 *
	 * @param newConfig The new configuration string
	 */
	public void updateConfig(String newConfig) {

		// We don't have configuration, so we don't need to do anything here
	}

	/**
	 * @return Helptext to display whenever the user clicks on the Plugin's menu
	 */
	public String getHelpText() {

		return "This is the most basic Plugin, "
			+ "it emulates an LED plugged into Port B0";
	}

	/**
	 * Handle Port A, which is not wired into the inner workings of this Plugin.
	 */
	public void portAEvent(int data, long clocks) {

		// As this plug-in doesn't use port A, we don't do anything here
	}

	/**
	 * Handle Port B, it's Bit 0 is routed to Pin B0 of the board
	 */
	public void portBEvent(int data, long clocks) {

		// The whole port byte is stored. Only bit 0 is drawn.
		currentState = data;

		// Repaint the canvas

		Graphics g = led.getGraphics();
		led.paint(g);
		g.dispose();
	}

	/**
	 * @return Bit pattern indicating which ports this Plugin is interested in
	 */
	public int getPortNumber() {

		// This is a bit pattern of ports; PORT_B alone selects port B only.
		return PORT_B;
	}

	/**
	 * @return Bitmask of the port bits this Plugin uses
	 */
	public int getBitmask(int port) {

		// Mask 1 means only bit 0 of the port is used.
		return 1;
	}

	/**
	 * Multi-purpose LED canvas
	 */
	static class LedCanvas extends Canvas {

		/** Reference to owner object */
		private final LedPlugin owner;

		// Paint this sucker
		public void paint(Graphics g) {

			super.paint(g);

			// Bit 0 clear draws a dim LED. Bit 0 set draws a bright one.
			if ((owner.currentState & 0x1) == 0) {
				g.setColor(Color.red.darker().darker());
			}
			else {
				g.setColor(Color.red.brighter().brighter());
			}

			// A 16-pixel circle at offset 5 leaves an equal 5-pixel margin in the 26-pixel canvas.
			g.fillOval(5, 5, 16, 16);
		}

		/** Default constructor, save reference to owner */
		LedCanvas(LedPlugin owner) {

			this.owner = owner;
		}
	}

	// Hides the window when the user closes it and unsubscribes as a port listener.

	static class LedHider extends WindowAdapter {

		/** Referrence to parent instance */
		private final LedPlugin owner;

		/** Event Handler */
		public void windowClosing(WindowEvent e) {

			owner.setVisible(false);

			// The event source is the frame, which is this LedPlugin and therefore also its
			// PortListener.
			owner.machineState.removePortListener((PortListener)e.getSource());
		}

		/**
		 * Default constructor
		 *
		 * @param owner Referrence to containing class
		 */
		LedHider(LedPlugin owner) {

			this.owner = owner;
		}
	}
}
