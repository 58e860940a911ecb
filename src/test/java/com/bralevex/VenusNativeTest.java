/*
 * Calls the native Venus functions end to end on synthetic pictures and an empty model file.
 * Before each test, setUp points the log callback at the log list and sets the level to Error, so
 * log.size() counts the messages each call emits. A test creates a handle, applies it, compares
 * the outputs with values worked out from the picture geometry, and destroys the handle. The
 * picture helper draws one grey square on black, which gives the face, lip-sync and avatar calls a
 * known position and brightness to report.
 */
package com.bralevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs Venus on the native stand-in built from stubs/venusjni.c. */
public class VenusNativeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> log = new ArrayList<>();
    private String model;

    @Before
    public void setUp() throws Exception {
        // newFile creates an empty file, and the init calls are expected to accept it, while a
        // path that was never created gives VN_INVALID_HANDLE.
        model = folder.newFile("model.bin").getPath();
        assertEquals(Venus.VN_Result_Success, Venus.setLogCallback(log::add));
        Venus.setLogLevel(Venus.VN_LogLevel_Error);
    }

    /** A width x height picture with bytesPerPixel, black but for a square of the given grey. */
    private static byte[] picture(int width, int height, int bytesPerPixel, int x0, int y0, int size, int grey) {
        byte[] image = new byte[width * height * bytesPerPixel];
        // The square is not bounds-checked: a column past the width wraps into the next row and a
        // row past the height throws. picture(40, 20, 1, 10, 5, 10, 255) sets x 10 to 19 on rows 5
        // to 14.
        for (int y = y0; y < y0 + size; y++) {
            for (int x = x0; x < x0 + size; x++) {
                for (int c = 0; c < bytesPerPixel; c++) {
                    image[(y * width + x) * bytesPerPixel + c] = (byte) grey;
                }
            }
        }
        return image;
    }

    @Test
    public void versionAndLogChannel() {
        assertNotNull(Venus.getVersion());
        // Raising the level to Info logs exactly one message, while lowering it back to Error adds
        // none.
        Venus.setLogLevel(Venus.VN_LogLevel_Info);
        assertEquals(1, log.size());
        assertEquals(Venus.VN_LogLevel_Info, Venus.getLogLevel());
        Venus.setLogLevel(Venus.VN_LogLevel_Error);
        assertEquals(1, log.size());
        assertEquals(Venus.VN_LogLevel_Error, Venus.getLogLevel());
    }

    @Test
    public void faceDetection() {
        int handle = Venus.createFaceCpu(new String[]{model}, 1);
        assertNotEquals(Venus.VN_INVALID_HANDLE, handle);
        Venus.VN_FaceFrameDataArr faces = new Venus.VN_FaceFrameDataArr();
        assertEquals(Venus.VN_Result_Success, Venus.applyFaceCpu2(handle, Venus.VN_Detect_Mode.VN_Detect_Picture,
                40, 20, Venus.VN_PixelFormat.VN_PIX_FMT_GRAY8, picture(40, 20, 1, 10, 5, 10, 255), faces));
        assertEquals(1, faces.faceCount);
        Venus.VN_FaceFrameData face = faces.faceItemArr[0];
        // The expected rect is the square's edges over the picture size: left 10/40, top 5/20,
        // right 20/40, bottom 15/20. The single point is its centre, 15/40 and 10/20.
        assertArrayEquals(new float[]{0.25F, 0.25F, 0.5F, 0.75F}, face.faceRect, 1e-6F);
        assertArrayEquals(new float[]{0.375F, 0.5F}, face.facePoints, 1e-6F);
        assertEquals(1, face.faceLandmarksNum);
        assertEquals(1.0F, face.scores, 1e-6F);

        Venus.VN_FaceFrameDataArr rgba = new Venus.VN_FaceFrameDataArr();
        // The same square drawn in RGBA must give the same rect and point through applyFaceCpu as
        // the gray picture gave through applyFaceCpu2.
        assertEquals(Venus.VN_Result_Success, Venus.applyFaceCpu(handle, Venus.VN_Detect_Mode.VN_Detect_Video, 0L,
                40 * 4, Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, picture(40, 20, 4, 10, 5, 10, 255), rgba));
        assertArrayEquals(face.faceRect, rgba.faceItemArr[0].faceRect, 1e-6F);
        assertArrayEquals(face.facePoints, rgba.faceItemArr[0].facePoints, 1e-6F);

        Venus.processFaceResult(rgba, false, 0);
        assertArrayEquals(face.faceRect, rgba.faceItemArr[0].faceRect, 1e-6F);
        // With true, the rect and point are mirrored across x: each x becomes 1 minus itself and
        // left and right swap, so 0.25 and 0.5 become 0.5 and 0.75, and the point's 0.375 becomes
        // 0.625.
        Venus.processFaceResult(rgba, true, 0);
        assertArrayEquals(new float[]{0.5F, 0.25F, 0.75F, 0.75F}, rgba.faceItemArr[0].faceRect, 1e-6F);
        assertArrayEquals(new float[]{0.625F, 0.5F}, rgba.faceItemArr[0].facePoints, 1e-6F);

        // The NV21 buffer is 40 * 30 bytes, one and a half times 40 * 20. Being all zero, it
        // yields no face, and the reused array's faceCount drops back to 0.
        assertEquals(Venus.VN_Result_Success, Venus.applyFaceCpu2(handle, 0, 40, 20,
                Venus.VN_PixelFormat.VN_PIX_FMT_NV21, new byte[40 * 30], faces));
        assertEquals(0, faces.faceCount);
        assertNotEquals(0L, Venus.getAddrOfApplyVenusFace());
        assertEquals(Venus.VN_Result_Success, Venus.destroyFaceCpu(handle));
    }

    @Test
    public void facePointsFile() throws Exception {
        String path = new File(folder.getRoot(), "points.txt").getPath();
        float[] points = {0.1F, 0.2F, 0.3F, 0.4F};
        Venus.saveFacePoint(path, 40, 20, points);
        Venus.VN_FaceFrameDataArr read = new Venus.VN_FaceFrameDataArr();
        Venus.readFacePoint(path, read);
        assertEquals(1, read.faceCount);
        // Four floats are two x, y points, hence faceLandmarksNum 2.
        assertArrayEquals(points, read.faceItemArr[0].facePoints, 0F);
        assertEquals(2, read.faceItemArr[0].faceLandmarksNum);

        // Reading a nonexistent path resets faceCount to 0 and writes one error message, the only
        // one in this test.
        Venus.readFacePoint(new File(folder.getRoot(), "missing.txt").getPath(), read);
        assertEquals(0, read.faceCount);
        assertEquals(1, log.size());
    }

    @Test
    public void modelBench() {
        // Setting Info itself logs one message, so the list is cleared afterwards; the bench then
        // writes one line per thread count.
        Venus.setLogLevel(Venus.VN_LogLevel_Info);
        log.clear();
        Venus.benchTest(model, new int[]{1, 2, 4});
        assertEquals(3, log.size());
        assertTrue(log.get(2), log.get(2).matches("4 threads: \\d+ us"));
    }

    @Test
    public void audioDenoise() {
        int handle = Venus.initAudioDenoise(model);
        assertNotEquals(Venus.VN_INVALID_HANDLE, handle);
        // The outputs fit a value that starts at 0 and moves halfway to each input: 0.5, 0.75 and
        // 0.875 for ones, then 0.4375 for a zero. State carries across calls until
        // audioDenoiseResetLSTM returns it to the start.
        assertArrayEquals(new float[]{0.5F, 0.75F, 0.875F}, Venus.applyAudioDenoise(handle, new float[]{1, 1, 1}), 1e-6F);
        assertArrayEquals(new float[]{0.4375F}, Venus.applyAudioDenoise(handle, new float[]{0}), 1e-6F);
        assertEquals(Venus.VN_Result_Success, Venus.audioDenoiseResetLSTM(handle));
        assertArrayEquals(new float[]{0.5F}, Venus.applyAudioDenoise(handle, new float[]{1}), 1e-6F);
        assertNotEquals(0L, Venus.getAddrOfApplyAudioDenoise());
        assertEquals(Venus.VN_Result_Success, Venus.destoryAudioDenoise(handle));
        // Once the handle is destroyed, applyAudioDenoise returns null.
        assertNull(Venus.applyAudioDenoise(handle, new float[]{1}));
    }

    @Test
    public void lipSync() {
        int handle = Venus.initLipSync(new String[]{model});
        assertNotEquals(Venus.VN_INVALID_HANDLE, handle);
        Venus.VN_LipSyncData result = new Venus.VN_LipSyncData();
        assertEquals(Venus.VN_Result_Success, Venus.applyLipSync(handle, picture(40, 20, 1, 10, 5, 10, 255),
                40, 20, Venus.VN_PixelFormat.VN_PIX_FMT_GRAY8, false, result));
        assertEquals(1, result.flag);
        assertEquals(46, result.blendshapes.length);
        assertEquals(100, result.blendshapes[0]);
        assertEquals(100, result.blendshapes53()[0]);
        // head_pose slots 3 and 7 carry the square's centre, 0.375 and 0.5, matching facePoints in
        // faceDetection.
        assertEquals(0.375F, result.head_pose[3], 1e-6F);
        assertEquals(0.5F, result.head_pose[7], 1e-6F);

        assertEquals(Venus.VN_Result_Success, Venus.applyLipSync(handle, picture(40, 20, 1, 10, 5, 10, 128),
                40, 20, Venus.VN_PixelFormat.VN_PIX_FMT_GRAY8, false, result));
        // The 128-grey picture after the 255 one gives 75 in the last slot, but after resetLipSync
        // the same picture gives 50, so each result depends on earlier calls until a reset.
        assertEquals(75, result.blendshapes[45]);
        assertArrayEquals(result.blendshapes, Venus.readOutput());
        assertEquals(Venus.VN_Result_Success, Venus.resetLipSync(handle));
        Venus.applyLipSync(handle, picture(40, 20, 1, 10, 5, 10, 128), 40, 20,
                Venus.VN_PixelFormat.VN_PIX_FMT_GRAY8, false, result);
        assertEquals(50, result.blendshapes[45]);

        assertEquals(Venus.VN_Result_Success, Venus.setLipSyncConfig(handle, "smooth", "0.5"));
        assertEquals("0.5", Venus.getLipSyncConfig(handle, "smooth"));
        assertNull(Venus.getLipSyncConfig(handle, "never"));
        assertEquals(Venus.VN_Result_Success, Venus.destoryLipSync(handle));
    }

    @Test
    public void avatarToHagoMaps() {
        int handle = Venus.initAvatar(new String[]{model},
                Venus.VN_Avatar_Type.FaceAttribute | Venus.VN_Avatar_Type.FaceExpression);
        assertNotEquals(Venus.VN_INVALID_HANDLE, handle);
        Venus.VN_AvatarData result = new Venus.VN_AvatarData();
        byte[] image = picture(40, 40, 4, 8, 8, 22, 200);
        assertEquals(Venus.VN_Result_Success, Venus.applyAvatar(handle, Venus.VN_Detect_Mode.VN_Detect_Picture,
                40, 40, Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, image, result));
        assertTrue(result.has);
        assertEquals(21, result.faceShapes.length);
        // faceShapes[0] follows the square's grey, 200 out of 255, within 0.001.
        assertEquals(200F / 255, result.faceShapes[0], 1e-3F);
        assertEquals(1, result.gender);
        assertEquals(7, result.hairInfo.length);
        assertEquals(53, result.blendShapes.length);
        // Fed straight to convertToHagoAvatar, the native result's gender 1 comes out as female
        // and its shape map is not empty.
        Map hago = AvatarFeatureMapping.convertToHagoAvatar(result);
        assertEquals(AvatarFeatureMapping.HagoFaceAttribute.Gender.female,
                ((Map) hago.get("faceAttribute")).get(AvatarFeatureMapping.HagoFaceAttribute.gender));
        assertFalse(((Map) hago.get("faceShape")).isEmpty());

        // Face detection alone fills the same faceRect as the full apply but leaves faceShapes
        // null.
        Venus.VN_AvatarData detection = new Venus.VN_AvatarData();
        assertEquals(Venus.VN_Result_Success, Venus.applyAvatarFaceDetection(handle, 0, 40, 40,
                Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, image, detection));
        assertTrue(detection.has);
        assertArrayEquals(result.faceRect, detection.faceRect, 0F);
        assertNull(detection.faceShapes);

        // setAvatarConfig takes int, float or String values. A null key gives
        // VN_Result_InvalidInput, and a destroyed handle gives VN_Result_NotInit.
        assertEquals(Venus.VN_Result_Success, Venus.setAvatarConfig(handle, "threads", 2));
        assertEquals(Venus.VN_Result_Success, Venus.setAvatarConfig(handle, "scale", 1.0F));
        assertEquals(Venus.VN_Result_Success, Venus.setAvatarConfig(handle, "mode", "video"));
        assertEquals(Venus.VN_Result_InvalidInput, Venus.setAvatarConfig(handle, null, 1));
        assertEquals(Venus.VN_Result_Success, Venus.destoryAvatar(handle));
        assertEquals(Venus.VN_Result_NotInit, Venus.setAvatarConfig(handle, "threads", 2));
    }

    @Test
    public void missingModelsUnknownHandlesBadPicturesAndNoFace() {
        String missing = new File(folder.getRoot(), "missing.bin").getPath();
        // Each of the five failed inits writes one error message, hence five entries. The failures
        // are an absent model among several, an empty model list, an absent single model, and a
        // null list.
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.createFaceCpu(new String[]{model, missing}, 1));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.createFaceCpu(new String[0], 1));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.initAudioDenoise(missing));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.initLipSync(new String[]{missing}));
        assertEquals(Venus.VN_INVALID_HANDLE, Venus.initAvatar(null, Venus.VN_Avatar_Type.FaceAttribute));
        assertEquals(5, log.size());

        int face = Venus.createFaceCpu(new String[]{model}, 1);
        int lipSync = Venus.initLipSync(new String[]{model});
        Venus.VN_FaceFrameDataArr faces = new Venus.VN_FaceFrameDataArr();
        byte[] image = picture(8, 8, 4, 0, 0, 8, 255);
        // A height of 9 with a buffer sized for 8 by 8 RGBA is rejected, and so is
        // VN_PIX_FMT_GRAY32 for this call.
        assertEquals(Venus.VN_Result_InvalidInput, Venus.applyFaceCpu2(face, 0, 8, 9,
                Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, image, faces));
        assertEquals(Venus.VN_Result_InvalidInput, Venus.applyFaceCpu2(face, 0, 8, 8,
                Venus.VN_PixelFormat.VN_PIX_FMT_GRAY32, image, faces));
        // Handles are checked by kind: a lip-sync handle given to applyFaceCpu2, a face handle
        // given to applyLipSync, or a destroyed handle each give VN_Result_NotInit.
        assertEquals(Venus.VN_Result_NotInit, Venus.applyFaceCpu2(lipSync, 0, 8, 8,
                Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, image, faces));
        assertEquals(Venus.VN_Result_Success, Venus.destroyFaceCpu(face));
        assertEquals(Venus.VN_Result_NotInit, Venus.destroyFaceCpu(face));
        assertEquals(Venus.VN_Result_NotInit, Venus.audioDenoiseResetLSTM(lipSync));
        assertEquals(Venus.VN_Result_NotInit, Venus.applyLipSync(face, image, 8, 8,
                Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, true, new Venus.VN_LipSyncData()));

        Venus.VN_LipSyncData result = new Venus.VN_LipSyncData();
        // An all-black picture still succeeds, with flag 0 and 46 zero blend shapes.
        assertEquals(Venus.VN_Result_Success, Venus.applyLipSync(lipSync, new byte[64], 8, 8,
                Venus.VN_PixelFormat.VN_PIX_FMT_GRAY8, true, result));
        assertEquals(0, result.flag);
        assertArrayEquals(new byte[46], result.blendshapes);
        int avatar = Venus.initAvatar(new String[]{model}, Venus.VN_Avatar_Type.FaceAttribute);
        Venus.VN_AvatarData avatarData = new Venus.VN_AvatarData();
        // has starts true, so the assertion shows that applyAvatar clears it when no face is
        // found, and faceShapes stays null.
        avatarData.has = true;
        assertEquals(Venus.VN_Result_Success, Venus.applyAvatar(avatar, 0, 8, 8,
                Venus.VN_PixelFormat.VN_PIX_FMT_GRAY8, new byte[64], avatarData));
        assertFalse(avatarData.has);
        assertNull(avatarData.faceShapes);
    }
}
