/*
 * Builds an AWT panel that lists plugins and lets the user show, configure or read help for the
 * selected one. The constructor lays out the list and controls, then starts a thread running run,
 * which reads definition lines into the list and pluginData. Selection changes and buttons go
 * through loadPlugin, which creates each plugin once by reflection, initialises it with the parent
 * component, machine state and configuration, and caches it in pluginHash. Accepted configuration
 * text is applied to the plugin and written back into pluginData.
 */
package calbezo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

// Reads plugin definitions, one per line, in the form
// "name:classname[:configuration]"; lines starting with '#' are ignored.

class PluginLoader implements Runnable, ActionListener, ItemListener
{
    private BufferedReader input;

    private Panel panel;
    /**
     * Once a name is here, loadPlugin never creates or initialises that plugin again.
     */
    private Hashtable pluginHash;
    /**
     * List name to the rest of its line: "classname" or "classname:config".
     */
    private Hashtable pluginData;
    private List pluginList;
    private Button showBtn;
    private Button configBtn;
    private Button helpBtn;
    private TextField configTF;
    private TextArea helpTA;
    private MachineState machineState;


    /**
     * Each line is split at its first colon, so "p1:SomeClass:cfg" lists "p1" and stores
     * "SomeClass:cfg"; lines without a colon are reported and skipped, and a repeated name is
     * listed twice with its data overwritten.
     */
    public void run()
    {
	String inLine;
	int i;

	try
	{
	    while((inLine=input.readLine())!=null)
		if(!inLine.startsWith("#")&&(inLine.trim().length()!=0))
		{
		    i= inLine.indexOf(":");
		    if(i<0)
			System.err.println("Cannot decode '"+inLine+"'");
		    else
		    {
			pluginList.add(inLine.substring(0, i));
			pluginData.put(inLine.substring(0, i), inLine.substring(i+1, inLine.length()));
		    }
		}
	    input.close();
	}
	catch(IOException e)
	{
	    System.err.println("An IOException was thrown whilst reading plugin file\n"+e.toString());
	}
	// Runs even when reading failed part-way, so the items already added get laid out.
	panel.validate();
    }


    /**
     * Each button acts on the list selection and does nothing when none is selected; load failures
     * show the exception text in the help area.
     */
    public void actionPerformed(ActionEvent ae)
    {
	String curPlugin= pluginList.getSelectedItem();

	if(ae.getSource()==showBtn)
	{
	    if(curPlugin!=null)
	    {
		try
		{
		    loadPlugin(curPlugin, panel, true);
		}
		catch(PicException pe)
		{
		    helpTA.setText(pe.toString());
		}
	    }
	}
	else if(ae.getSource()==helpBtn)
	{
	    if(curPlugin!=null)
	    {
		try
		{
		    Plugin tmp= loadPlugin(curPlugin, panel, false);
		    helpTA.setText(tmp.getHelpText());
		}
		catch(PicException pe)
		{
		    helpTA.setText(pe.toString());
		}

	    }
	}
	else if(ae.getSource()==configBtn)
	{
	    if(curPlugin!=null)
	    {
		try
		{
		    Plugin tmp= loadPlugin(curPlugin, panel, false);
		    // null means the text is accepted; any other value is a message shown instead of
		    // applying it.
		    String msg= tmp.checkConfig(configTF.getText());
		    if(msg!=null)
			helpTA.setText(msg);
		    else
		    {
			String data= (String)pluginData.get(curPlugin);
			int i= data.indexOf(":");
			if(i<0)
			    helpTA.setText("Config data error");
			else
			{
			    // Keeps the class name and its colon and replaces the rest, so "SomeClass:old"
			    // becomes "SomeClass:" plus the new text; a definition without a colon cannot hold
			    // a config.
			    String tmpS= data.substring(0, i+1)+configTF.getText();
			    helpTA.setText("Config is updated to "+configTF.getText());
			    tmp.updateConfig(configTF.getText());
			    pluginData.put(curPlugin, tmpS);
			}
		    }
		}
		catch(PicException pe)
		{
		    helpTA.setText(pe.toString());
		}


	    }
	}
    }


    /**
     * Selecting an entry loads, and so creates and initialises, the plugin to show its help; the
     * config field is editable only for PLUGIN_GUI plugins whose data has a configuration.
     */
    public void itemStateChanged(ItemEvent ie)
    {
	String curPlugin= pluginList.getSelectedItem();

        if(curPlugin==null)
	{
	    helpTA.setText("");
	    configTF.setText("");
	    configBtn.setEnabled(false);
	}
	else
	{
	    try
	    {
		Plugin tmp= loadPlugin(curPlugin, panel, false);
		helpTA.setText(tmp.getHelpText());
		if(tmp.configType()==Plugin.PLUGIN_GUI)
		{
		    String data= (String)pluginData.get(curPlugin);
		    int i;

		    if((i=data.indexOf(":"))>=0)
		    {
			configTF.setText(data.substring(i+1, data.length()));
			configTF.setEditable(true);
		    }
		    else
		    {
			configTF.setEditable(false);
			configTF.setText("");
		    }
		    configBtn.setEnabled(true);
		}
		else if(tmp.configType()==Plugin.PLUGIN_SELF)
		{
		    configBtn.setEnabled(true);
		    configTF.setEditable(false);
		    configTF.setText("");
		}
		else
		{
		    configBtn.setEnabled(false);
		    configTF.setEditable(false);
		    configTF.setText("");
		}
	    }
	    catch(PicException pe)
	    {
		helpTA.setText(pe.toString());
		// Clearing the name makes the lines below disable Show and Help for a plugin that failed
		// to load.
		curPlugin= null;
	    }
	}
	helpBtn.setEnabled(curPlugin!=null);
	showBtn.setEnabled(curPlugin!=null);
    }


    /**
     * A cached plugin is returned at once, shown first if wantShow is set. Otherwise the stored
     * data is split at its first colon into class name and configuration, empty if there is none.
     * The class is instantiated through its no-argument constructor and cached only if it
     * implements Plugin; reflection failures become a PicException naming the class.
     */
    public Plugin loadPlugin(String name, Component parent, boolean wantShow)
	throws PicException
    {
        String className= "unknown", data;
        Object obj;

	if(pluginHash.containsKey(name))
        {
	    if(wantShow)
		((Plugin)pluginHash.get(name)).showYourself();
	    return (Plugin)pluginHash.get(name);
        }
        if(!pluginData.containsKey(name))
	    throw new PicException(PicException.NO_SUCH_PLUGIN, name);
	try
	{
	    data= (String)pluginData.get(name);
	    int i= data.indexOf(":");
	    if(i>=0)
	    {
		className= data.substring(0, i);
		data= data.substring(i+1, data.length());
	    }
	    else
	    {
	        className= data;
		data= "";
	    }
	    obj= Class.forName(className).newInstance();
	    if(obj instanceof Plugin)
            {
		((Plugin)obj).init(parent, machineState, data);
		if(wantShow)
		    ((Plugin)obj).showYourself();
		pluginHash.put(name, obj);
                return (Plugin)obj;
            }
	    else
	    	throw new PicException(PicException.NOT_A_PLUGIN, className);

	}
	catch(InstantiationException e)
	{
	    throw new PicException(PicException.CANNOT_INSTANTIATE, className);
	}
	catch(IllegalAccessException e)
	{
	    throw new PicException(PicException.ILLEGAL_ACCESS, className);
	}
	catch(ClassNotFoundException e)
	{
	    throw new PicException(PicException.CLASS_NOT_FOUND, className);
	}
    }


    /**
     * The UI is complete before the reader thread starts, so run finds pluginList and panel in
     * place; Show, Config and Help stay disabled until itemStateChanged enables them.
     */
    public PluginLoader(BufferedReader fileReader, Panel listParent, MachineState machine)
    {
	input= fileReader;
	panel= listParent;
	machineState= machine;
        pluginData= new Hashtable();
	pluginHash= new Hashtable();
	// Left cell holds the titled list, right cell the controls and help text.
	listParent.setLayout(new GridLayout(1, 2));
	pluginList= new List();
	pluginList.addItemListener(this);
	Container listPanel= new Panel();
	listPanel.setLayout(new BorderLayout());
	listPanel.add("North", new Label("Available Plugins", Label.CENTER));
	listPanel.add("Center", pluginList);
	listParent.add(listPanel);
	Container controlPanel= new Panel();
	listParent.add(controlPanel);
	GridBagLayout controlLayout= new GridBagLayout();
	GridBagConstraints controlConst= new GridBagConstraints();
	controlPanel.setLayout(controlLayout);
	controlConst.gridwidth= GridBagConstraints.REMAINDER;
	controlConst.weightx= 1.0;
	controlConst.weighty= 1.0;
	showBtn= new Button("Show");
	showBtn.addActionListener(this);
	showBtn.setEnabled(false);
	configBtn= new Button("Config");
	configBtn.addActionListener(this);
	configBtn.setEnabled(false);
	helpBtn= new Button("Help");
	helpBtn.addActionListener(this);
	helpBtn.setEnabled(false);
	configTF= new TextField(10);
	Container tmp= new Panel();
	controlLayout.setConstraints(tmp, controlConst);
	controlPanel.add(tmp);
	tmp.add(new Label("Selected Plugin"));
	tmp= new Panel();
	controlLayout.setConstraints(tmp, controlConst);
	controlPanel.add(tmp);
 	tmp.add(showBtn);
 	tmp.add(configBtn);
 	tmp.add(helpBtn);
	tmp= new Panel();
	controlLayout.setConstraints(tmp, controlConst);
	controlPanel.add(tmp);
 	tmp.add(new Label("Config:"));
 	tmp.add(configTF);
	controlConst.fill= GridBagConstraints.BOTH;
	controlConst.gridheight= GridBagConstraints.REMAINDER;
	controlConst.insets= new Insets(4, 4, 4, 4);
	helpTA= new TextArea("", 10, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
	helpTA.setEditable(false);
	controlLayout.setConstraints(helpTA, controlConst);
	controlPanel.add(helpTA);
	new Thread(this).start();
    }
}
