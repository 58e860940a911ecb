/*
 * Runs under Robolectric so that the Android AssetManager is available. Before each test, a zip
 * holding assets/model.bin is written to a temporary folder and added as an asset path of the
 * application's AssetManager, so the asset-based init calls can open model.bin by name. A present
 * name gives a valid handle. An absent name, any absent name in a list, or a null manager gives
 * VN_INVALID_HANDLE.
 */
package com.bralevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.AssetManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Models from the app's assets, opened by the native stand-in through the AssetManager. */
@RunWith(RobolectricTestRunner.class)
public class VenusAssetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AssetManager assets;

    @Before
    public void addModelAsset() throws Exception {
        File zip = folder.newFile("models.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under assets/ so that, once the zip is added as an asset path, it is
            // listed as the asset model.bin.
            out.putNextEntry(new ZipEntry("assets/model.bin"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        assets = RuntimeEnvironment.getApplication().getAssets();
        assets.addAssetPath(zip.getPath());
    }

    @Test
    public void modelsFromAssets() {
        assertNotEquals(Venus.VN_INVALID_HANDLE, Venus.initAudioDenoiseAsset(assets, "model.bin"));
        assertNotEquals(Venus.VN_INVALID_HANDLE, Venus.initLipSyncAsset(assets, new String[]{"model.bin"}));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.initAudioDenoiseAsset(assets, "missing.bin"));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.initLipSyncAsset(assets, new String[]{"model.bin", "missing.bin"}));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.initLipSyncAsset(null, new String[]{"model.bin"}));
    }
}
