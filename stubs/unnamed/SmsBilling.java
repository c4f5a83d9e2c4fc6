package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service, which is not rebuilt here. No message is sent and every
 * purchase answers unpaid; only test code sets paid.
 */
public class SmsBilling {
    static boolean paid;
    static String lastCode;
    static int lastStatus;

    public static boolean send(MIDlet midlet, Display display, String text, String game, String channel, String item, String kind, int amount) {
        return paid;
    }

    public static void record(String code, int status) {
        lastCode = code;
        lastStatus = status;
    }
}
