package calbezo;

/**
 * This class holds some of the static functions for converting from
 * int to protocol format, such as hex etc.
 *
 */
public class Util {
    //
    // Take an 8 bit int to 2 element hex string
    //
    public static String byteString(int byteValue) {
        // Only the low 8 bits are used, so -1 gives "FF" and 10 gives "0A".
        int val = byteValue & 0x00ff;
        if (val < 16) return "0"+Integer.toHexString(val).toUpperCase();
        else          return Integer.toHexString(val).toUpperCase();
    }
    //
    // Take a 16 bit value, to take to a 4 element hex string
    //
    public static String wordString(int byteValue) {
        // Low 16 bits, zero padded to four digits: 300 gives "012C".
        int val = byteValue & 0x0000ffff;
        if (val < 16) return "000"+Integer.toHexString(val).toUpperCase();
      else if (val < 256) return "00"+Integer.toHexString(val).toUpperCase();
      else if (val < 4096) return "0"+Integer.toHexString(val).toUpperCase();
        else               return Integer.toHexString(val).toUpperCase();
    }


    //
    // Take an 8 bit value and turn it into an 8 character
    // binary string, most significant bit first
    //
    public static String binaryString(int byteValue) {
        String ret;
        int val,mask;

        // Start at bit 7 (128) and halve down to 1. 5 gives "00000101".
        mask = 1<<( 8 -1);
        ret = "";
        val = byteValue & 0x000000ff;
        while (mask>0) {
          if(val >= mask) {
             ret = ret+"1";
             val -=mask;
          } else ret = ret+"0";
        mask/=2;
        }
     return ret;
    }

    //
    // This routine expands tabs in a string
    //
    public static String expandTabs(String inString) {
    StringBuffer outString;
    int tab,tabStart;
    int tabSize = 8;
    int numSpaces;
    outString = new StringBuffer();
    tabStart=0;

    while ((tab = inString.indexOf("\t",tabStart)) >= 0) {
      outString.append(inString.substring(tabStart,tab));
      // Measured on the output built so far, so tabs stop at output columns that are multiples of
      // 8. "ab\tc" becomes "ab" plus six spaces plus "c".
      numSpaces = tabSize - (outString.length()%tabSize);
      if (numSpaces ==0) numSpaces = tabSize;
      outString.append("         ".substring(0,numSpaces));
      tabStart = tab + 1;
      // A tab as the last character ends the loop with nothing left to copy.
      if (tabStart == inString.length())
        break;
    }

    if (tabStart < inString.length())
        outString.append(inString.substring(tabStart,inString.length()));
    return(outString.toString());
    }
}
