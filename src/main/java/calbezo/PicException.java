/*
 * Exception carrying a negative error code with either a number or a text, which toString merges
 * into the matching message.
 */
package calbezo;

public class PicException extends Exception
{
    final static int IO_ERROR= -1;
    final static int DATA_ERROR= -2;
    final static int FORMAT_ERROR= -3;
    final static int NUMBER_ERROR= -4;
    final static int CHECKSUM_ERROR= -5;
    final static int NOT_ENOUGH_MEM= -6;
    final static int DECODE_ERROR= -7;
    final static int DECODE_EXCEPTION= -8;
    final static int NO_SUCH_PLUGIN= -9;
    final static int NOT_A_PLUGIN= -10;
    final static int CANNOT_INSTANTIATE= -11;
    final static int ILLEGAL_ACCESS= -12;
    final static int CLASS_NOT_FOUND= -13;
    /**
     * Most negative code that has a message; toString treats -1 down to this value as known.
     */
    final static int LOWEST_EXCEPTION= CLASS_NOT_FOUND;

    /**
     * Indexed by -1-code; "##" marks where errorValue goes and "$$" where errorText goes.
     */
    final static String[] errorMessages= {
	"IO Error reading file.",
	"Non-data line in file at ##",
	"Incorrect file format at line ##",
	"Cannot read number from file at line ##",
	"File checksum error at line ##",
	"Not enough space to store instructions.",
	"Cannot decode intruction, opcode ##",
	"Exception occured during decode.",
	"Plugin '$$' does not exist",
	"'$$' is not a Plugin",
	"Cannot Instantiate Plugin '$$'",
	"Exception accessing Plugin '$$'",
	"Plugin class '$$' not found"
    };


    int errorType, errorValue;
    String errorText;


    public String toString()
    {
        int i;
        String tmp;
        String out;

	if((errorType<0)&&(errorType>=LOWEST_EXCEPTION))
	{
	    // Error codes start at -1, which maps to the first message
	    tmp= errorMessages[-1-errorType];
            if((i=tmp.indexOf("##"))>=0)
            {
                if(i>0)
		    out= tmp.substring(0, i)+""+errorValue;
                else
		    out= ""+errorValue;
                if((i+2)<tmp.length())
		    out+= tmp.substring(i+2, tmp.length());
                tmp= out;
            }
            else if((i=tmp.indexOf("$$"))>=0)
            {
                if(i>0)
		    out= tmp.substring(0, i)+errorText;
		else
		    out= errorText;
                if((i+2)<tmp.length())
		    out+= tmp.substring(i+2, tmp.length());
                tmp= out;
            }
    	    return tmp;
	}
	else
	    return "Unknown exception, "+errorType;
    }


    public PicException(int tp, int val)
    {
	errorType= tp;
	errorValue= val;
	errorText= "";
    }


    /**
     * For messages with a "$$" marker; errorValue is fixed at -1.
     */
    public PicException(int tp, String txt)
    {
	errorType= tp;
	errorValue= -1;
	errorText= txt;
    }


    public PicException(int tp)
    {
	errorType= tp;
	errorValue= -1;
	errorText= "";
    }
};
