/*
 * Tests the Java-side parts of the Venus data classes, which need no native call. These are the
 * blendshapes53 remapping of 46 lip-sync values into 53 slots, the name lookups for face shapes
 * and blend shapes, and updating a VN_MobilenetData.
 */
package com.bralevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VenusDataTest {

    @Test
    public void blendshapes53MapsTheLipSyncOrder() {
        Venus.VN_LipSyncData data = new Venus.VN_LipSyncData();
        data.blendshapes = new byte[46];
        // Filling each input with its own index makes every output byte show which input position,
        // or which truncated mean of positions, fed that slot.
        for (int i = 0; i < 46; i++) {
            data.blendshapes[i] = (byte) i;
        }
        byte[] expected = {1, 0, 5, 4, 2, 8, 8, 9, 9, 7, 6, 6, 7, 10, 11, 14, 15, 12, 13,
                18, 17, 16, 20, 21, 22, 24, 25, 26,
                44, 43, 27, 28, 45, 45, 0, 41, 4, 31, 32, 33, 34, 29, 30, 37, 38, 39, 40, 0, 0, 35, 36, 0, 23};
        assertArrayEquals(expected, data.blendshapes53());
    }

    @Test
    public void blendshapes53AveragesTruncateAndNullStaysNull() {
        Venus.VN_LipSyncData data = new Venus.VN_LipSyncData();
        // A new VN_LipSyncData yields null from blendshapes53, not an empty array.
        assertNull(data.blendshapes53());
        data.blendshapes = new byte[46];
        data.blendshapes[2] = -3;
        data.blendshapes[18] = 100;
        data.blendshapes[19] = 101;
        data.blendshapes[42] = -15;
        byte[] result = data.blendshapes53();
        assertEquals(-1, result[4]);
        // The 100 and 101 at positions 18 and 19 are expected to give 100 in slot 19, their mean
        // of 100.5 cut down. The negative inputs give -1, so truncation goes toward zero, as Java
        // integer division does.
        assertEquals(100, result[19]);
        assertEquals(-1, result[36]);
    }

    @Test
    public void namesOfFaceShapesAndBlendShapes() {
        assertEquals("EyebrowThickness", Venus.VN_Avatar_FaceShapeType.getName(Venus.VN_Avatar_FaceShapeType.EyebrowThickness));
        assertEquals("CheeksWidth", Venus.VN_Avatar_FaceShapeType.getName(Venus.VN_Avatar_FaceShapeType.CheeksWidth));
        // Lookups outside 0 to Num - 1 return null rather than throwing, and Num itself is one
        // past the last name.
        assertNull(Venus.VN_Avatar_FaceShapeType.getName(-1));
        assertNull(Venus.VN_Avatar_FaceShapeType.getName(Venus.VN_Avatar_FaceShapeType.Num));
        assertEquals("BrownDown_R", Venus.VN_Avatar_BlendShapeType.getName(Venus.VN_Avatar_BlendShapeType.BrownDown_R));
        assertEquals("MouthLipForward", Venus.VN_Avatar_BlendShapeType.getName(Venus.VN_Avatar_BlendShapeType.MouthLipForward));
        assertNull(Venus.VN_Avatar_BlendShapeType.getName(-1));
        assertNull(Venus.VN_Avatar_BlendShapeType.getName(Venus.VN_Avatar_BlendShapeType.Num));
    }

    @Test
    public void mobilenetResultIsUpdated() {
        Venus venus = new Venus();
        // VN_MobilenetData is an inner class, so it needs an enclosing Venus instance. Its
        // constructor sets only the name and leaves probability at 0.
        Venus.VN_MobilenetData data = venus.new VN_MobilenetData("cat");
        assertEquals(0, data.probability);
        data.updateData("dog", 87);
        assertEquals("dog", data.name);
        assertEquals(87, data.probability);
    }
}
