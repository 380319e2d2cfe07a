/*
 * Receives masked port bit changes with the clock count; getPortNumber returns a PORT_A/PORT_B
 * bitmask.
 */
package calbezo;

public interface PortListener
{
    static final int PORT_A= 0x01;
    static final int PORT_B= 0x02;

    abstract public void portAEvent(int portAData, long clocks);
    abstract public void portBEvent(int portBData, long clocks);
    abstract public int getPortNumber();
    abstract public int getBitmask(int portNumber);
};
