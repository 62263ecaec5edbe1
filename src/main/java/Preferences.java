import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps RaceProgress in one record of the record store: read at start, before the fonts load the
 * stored language, and written when the program ends while dirty is set.
 */
public final class Preferences {

    private static final String STORE_NAME = "7s_progress";

    // Set when something worth saving has changed
    public boolean dirty = false;

    public final void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                RaceProgress.language = in.readInt();
                RaceProgress.unlockedCars = in.readInt();
                RaceProgress.unlockedTracks = in.readInt();
                for (int i = 0; i < RaceProgress.cups.length; i++) {
                    RaceProgress.cups[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Nothing stored, or unreadable: the game starts from the beginning.
            System.out.println("load progress " + e);
        }
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(RaceProgress.language);
            out.writeInt(RaceProgress.unlockedCars);
            out.writeInt(RaceProgress.unlockedTracks);
            for (int i = 0; i < RaceProgress.cups.length; i++) {
                out.writeInt(RaceProgress.cups[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dirty = false;
        } catch (Exception e) {
            System.out.println("save progress " + e);
        }
    }
}
