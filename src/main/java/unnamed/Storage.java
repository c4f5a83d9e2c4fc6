package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's record store. A first run creates records 1 and 2 holding "0": record 2 is the save,
 * and "0" there means there is none.
 */
public class Storage {
    private RecordStore store;

    public Storage() throws RecordStoreException {
        store = RecordStore.openRecordStore("tamquoc", true);
        while (store.getNumRecords() < 2) {
            store.addRecord("0".getBytes(), 0, 1);
        }
    }

    public byte[] read(int id) throws RecordStoreException {
        return store.getRecord(id);
    }

    public void write(int id, byte[] data, int off, int len) throws RecordStoreException {
        store.setRecord(id, data, off, len);
    }
}
