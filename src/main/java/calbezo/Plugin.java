package calbezo;

import java.awt.Component;

// A plugin is created by PluginLoader from a class name and initialised
// with the machine state and its configuration string. configType()
// returns one of the PLUGIN_ constants.

interface Plugin
{
    /**
     * PLUGIN_GUI lets PluginLoader edit the config text, PLUGIN_SELF only enables Config,
     * PLUGIN_NONE disables it.
     */
    final static int PLUGIN_NONE= 0x00;
    final static int PLUGIN_GUI= 0x01;
    final static int PLUGIN_SELF= 0x02;

    abstract public void init(Component sup, MachineState machine, String config);
    abstract public void showYourself();
    abstract public int configType();
    abstract public String editConfig(String current);
    abstract public String checkConfig(String config);
    abstract public void updateConfig(String config);
    abstract public String getHelpText();
};
