package J2ME;

import unnamed.MainMenuScreen;
import unnamed.Storage;

/**
 * Runs on every start of the MIDlet: record 2 holding anything but "0" is a save, which the main
 * menu asks about before a new game.
 */
public class SaveCheck {
    public SaveCheck(MyMIDlet midlet) {
        try {
            byte[] data = new Storage().read(2);
            MainMenuScreen.hasSave = !new String(data, 0, data.length).equals("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
