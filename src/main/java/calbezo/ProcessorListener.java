package calbezo;

/**
 * newState is one of the Processor STATE_ constants. Run results arrive on the emulation thread.
 */
interface ProcessorListener
{
  // Current state, plus any extra information (possibly speed for example)
  public void processorStateChange(int newState, String extra);
};
