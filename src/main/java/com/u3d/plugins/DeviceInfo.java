package com.u3d.plugins;

import android.os.Environment;
import android.util.Log;

import com.welrenix.hltcs.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Two device ids for Unity: a random one kept on disk, and one derived from device strings.
 */
public class DeviceInfo {
    /**
     * On external storage, so that the id outlives a reinstall of the app.
     */
    private static File uuidFile() {
        return new File(Environment.getExternalStorageDirectory(), ".uuid_" + BuildConfig.APPLICATION_ID);
    }

    /**
     * A random UUID, made once and then read back from its file; without storage access it is not
     * kept, and the next call makes a new one.
     */
    public static String GetUuid() {
        File file = uuidFile();
        // A missing file lands in the catch. A file whose first line is empty also falls through,
        // and a new id is made.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String uuid = reader.readLine();
            if (uuid != null && !uuid.isEmpty()) return uuid;
        } catch (IOException e) {
            Log.w(MyLibraryUtil.TAG, "GetUuid: no stored uuid: " + e.getMessage());
        }
        String uuid = UUID.randomUUID().toString();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(uuid);
        } catch (IOException e) {
            Log.e(MyLibraryUtil.TAG, "GetUuid: uuid not stored: " + e.getMessage());
        }
        return uuid;
    }

    /**
     * A UUID derived from the device's own strings, the same on every call.
     */
    public static String GetUuidByStr() {
        // The result changes whenever either source string changes.
        String seed = MyLibraryUtil.GetAndroidId() + MyLibraryUtil.GetPesudoUniqueID();
        // A name-based (MD5) UUID, so the same seed always gives the same id.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }
}
