/*
 * Checks AvatarFeatureMapping.convertToHagoAvatar against hand-built VN_AvatarData, with no native
 * call. The avatar helper starts every face shape at 0.5 with empty beard and hair info, so each
 * case sets only the fields it tests. attributes, shapes and hair then run the conversion and
 * return the "faceAttribute" map, the "faceShape" map or the nested hair map. Expected hair maps
 * come from hairMap. Shape maps are compared by assertShapes, which needs the key sets to match
 * exactly but the values only to within 0.01.
 */
package com.bralevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralevex.AvatarFeatureMapping.HagoFaceAttribute;
import com.bralevex.AvatarFeatureMapping.HagoFaceShapeBS;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class AvatarFeatureMappingTest {

    /** Face shapes set to the given values, the rest 0.5. */
    private static Venus.VN_AvatarData avatar(int gender, float... indexAndValue) {
        Venus.VN_AvatarData data = new Venus.VN_AvatarData();
        data.gender = gender;
        data.faceShapes = new float[21];
        java.util.Arrays.fill(data.faceShapes, 0.5F);
        for (int i = 0; i < indexAndValue.length; i += 2) {
            data.faceShapes[(int) indexAndValue[i]] = indexAndValue[i + 1];
        }
        data.beardInfo = new Venus.VN_AvatarBeardInfo();
        data.hairInfo = new Venus.VN_AvatarHairInfo();
        return data;
    }

    private static Map attributes(Venus.VN_AvatarData data) {
        return (Map) AvatarFeatureMapping.convertToHagoAvatar(data).get("faceAttribute");
    }

    private static Map shapes(Venus.VN_AvatarData data) {
        return (Map) AvatarFeatureMapping.convertToHagoAvatar(data).get("faceShape");
    }

    /**
     * Comparing the key sets first makes any extra or absent shape fail. Actual values are cast to
     * Float, so a shape stored as another Number type fails here. Expected values may be any
     * Number, such as the 32.5 given for NoseMove_Wide.
     */
    private static void assertShapes(Map actual, Object... keyAndValue) {
        Map<Object, Object> expected = new HashMap<>();
        for (int i = 0; i < keyAndValue.length; i += 2) {
            expected.put(keyAndValue[i], keyAndValue[i + 1]);
        }
        assertEquals(expected.keySet(), actual.keySet());
        for (Map.Entry<Object, Object> entry : expected.entrySet()) {
            assertEquals(entry.getKey().toString(), ((Number) entry.getValue()).floatValue(),
                    (Float) actual.get(entry.getKey()), 0.01F);
        }
    }

    /**
     * Writes the four hair fields onto an otherwise neutral avatar of the given gender and returns
     * only the nested hair map.
     */
    private static Map hair(int gender, int length, int bang, int ponyTail, int shortStraightHair) {
        Venus.VN_AvatarData data = avatar(gender);
        data.hairInfo.length = length;
        data.hairInfo.bang = bang;
        data.hairInfo.ponyTail = ponyTail;
        data.hairInfo.shortStraightHair = shortStraightHair;
        return (Map) attributes(data).get(HagoFaceAttribute.hair);
    }

    /**
     * Values are length, bang and an optional ponytail. Male maps carry two entries and female
     * maps three, and fewer than two values throws.
     */
    private static Map hairMap(String... values) {
        Map<String, String> map = new HashMap<>();
        map.put(HagoFaceAttribute.hair_length, values[0]);
        map.put(HagoFaceAttribute.hair_bang, values[1]);
        if (values.length > 2) {
            map.put(HagoFaceAttribute.hair_ponytail, values[2]);
        }
        return map;
    }

    @Test
    public void convertsMaleAndFemaleAvatars() {
        Venus.VN_AvatarData male = avatar(0, 18, 0.6F, 19, 0.7F, 20, 1.0F, 17, 0.2F, 12, 0.75F, 15, 0.25F,
                13, 1.0F, 14, 0.4F, 8, 0.2F, 9, 0.717F, 4, 0.9F, 5, 0.2F, 7, 0.8F, 2, 0.2F, 3, 0.55F);
        male.glass = 1;
        male.beardInfo.leftAndRight = 1;
        male.hairInfo.length = 5;
        Map result = AvatarFeatureMapping.convertToHagoAvatar(male);
        assertEquals(2, result.size());
        Map<String, Object> attributes = new HashMap<>();
        attributes.put(HagoFaceAttribute.gender, HagoFaceAttribute.Gender.male);
        attributes.put(HagoFaceAttribute.glass, HagoFaceAttribute.Glass.exist);
        attributes.put(HagoFaceAttribute.beard, HagoFaceAttribute.Beard.all);
        // With hair length 5, a male is expected to get the buzzcut length and no bang.
        attributes.put(HagoFaceAttribute.hair, hairMap(HagoFaceAttribute.MaleHair.length_buzzcut,
                HagoFaceAttribute.MaleHair.bang_none));
        assertEquals(attributes, result.get("faceAttribute"));
        Map maleShapes = (Map) result.get("faceShape");
        // NoseTip_Back is checked on its own because it is expected as the Integer 50, and
        // assertShapes would fail when casting it to Float. It is removed before the shared check.
        assertEquals(50, maleShapes.get(HagoFaceShapeBS.NoseTip_Back));
        maleShapes.remove(HagoFaceShapeBS.NoseTip_Back);
        // Several shapes come as opposite pairs, and only one key of each pair appears, picked by
        // the input. This male gets Chin_Down, CheekSize_Wide and MouthMove_Down, where the female
        // below gets Chin_Up, CheekSize_Narrow and MouthMove_Up.
        assertShapes(maleShapes, HagoFaceShapeBS.Jaw_Wide, 100, HagoFaceShapeBS.Chin_Flat, 100,
                HagoFaceShapeBS.Jaw_Down, 100, HagoFaceShapeBS.ChinSide_Wide, 100, HagoFaceShapeBS.ChinSide_Down, 100,
                HagoFaceShapeBS.Chin_Down, 100, HagoFaceShapeBS.CheekSize_Wide, 100, HagoFaceShapeBS.MouthMove_Narrow, 70,
                HagoFaceShapeBS.MouthMove_Down, 50, HagoFaceShapeBS.MouthCor_Down, 50, HagoFaceShapeBS.LipUpper_Wide, 100,
                HagoFaceShapeBS.LipLower_Narrow, 20, HagoFaceShapeBS.NoseMove_Narrow, 65, HagoFaceShapeBS.NoseMove_Down, 70,
                HagoFaceShapeBS.EyesSize_Mini, 0, HagoFaceShapeBS.EyesSize_Squint, 0, HagoFaceShapeBS.Pupil_Mini, 0,
                HagoFaceShapeBS.EyesMove_Down, 20, HagoFaceShapeBS.EyesMove_In, 0, HagoFaceShapeBS.BrowMove_Wide, 60,
                HagoFaceShapeBS.BrowMove_Down, 100, HagoFaceShapeBS.BrowOutter_Down, 35, HagoFaceShapeBS.BrowInner_Up, 20);

        Venus.VN_AvatarData female = avatar(1, 18, 0.4995F, 19, 0.31F, 20, 0.0F, 17, 0.519F, 12, 0.0F, 15, 0.65F,
                13, 0.4F, 14, 0.75F, 8, 0.65F, 9, 0.484F, 4, 0.2F, 5, 0.478F, 7, 0.2F, 2, 0.615F, 3, 0.3F);
        // With beardInfo null, the expected female attribute map has no beard entry, so the
        // conversion must accept a null beardInfo.
        female.beardInfo = null;
        female.hairInfo.length = 1;
        female.hairInfo.ponyTail = 1;
        result = AvatarFeatureMapping.convertToHagoAvatar(female);
        attributes.clear();
        attributes.put(HagoFaceAttribute.gender, HagoFaceAttribute.Gender.female);
        attributes.put(HagoFaceAttribute.glass, HagoFaceAttribute.Glass.none);
        attributes.put(HagoFaceAttribute.hair, hairMap(HagoFaceAttribute.FemaleHair.length_long,
                HagoFaceAttribute.FemaleHair.bang_neat, HagoFaceAttribute.FemaleHair.ponytail_none));
        assertEquals(attributes, result.get("faceAttribute"));
        Map femaleShapes = (Map) result.get("faceShape");
        // The female NoseTip_Back value is left unchecked; it is dropped only so that the key sets
        // can still match.
        femaleShapes.remove(HagoFaceShapeBS.NoseTip_Back);
        assertShapes(femaleShapes, HagoFaceShapeBS.Jaw_Wide, 25, HagoFaceShapeBS.Chin_Flat, 25,
                HagoFaceShapeBS.Jaw_Down, 25, HagoFaceShapeBS.ChinSide_Wide, 25, HagoFaceShapeBS.ChinSide_Down, 25,
                HagoFaceShapeBS.Chin_Up, 50, HagoFaceShapeBS.CheekSize_Narrow, 20, HagoFaceShapeBS.MouthMove_Wide, 35,
                HagoFaceShapeBS.MouthMove_Up, 100, HagoFaceShapeBS.MouthCor_Up, 30, HagoFaceShapeBS.LipUpper_Narrow, 20,
                HagoFaceShapeBS.LipLower_Wide, 50, HagoFaceShapeBS.NoseMove_Wide, 32.5, HagoFaceShapeBS.NoseMove_Up, 50,
                HagoFaceShapeBS.EyesSize_Mini, 100, HagoFaceShapeBS.EyesSize_Squint, 50, HagoFaceShapeBS.Pupil_Mini, 50,
                HagoFaceShapeBS.EyesMove_Up, 45, HagoFaceShapeBS.EyesMove_In, 100, HagoFaceShapeBS.BrowMove_Wide, 0,
                HagoFaceShapeBS.BrowMove_Up, 50, HagoFaceShapeBS.BrowOutter_Up, 20, HagoFaceShapeBS.BrowInner_Down, 20);
    }

    @Test
    public void beardAndHeadcraft() {
        Venus.VN_AvatarData data = avatar(0);
        // The same data object is reused, so each step clears the flag it set before. Top with
        // leftAndRight gives all, top or bottom alone gives up_down, and no flag gives none.
        data.beardInfo.top = 1;
        data.beardInfo.leftAndRight = 1;
        assertEquals(HagoFaceAttribute.Beard.all, attributes(data).get(HagoFaceAttribute.beard));
        data.beardInfo.leftAndRight = 0;
        assertEquals(HagoFaceAttribute.Beard.up_down, attributes(data).get(HagoFaceAttribute.beard));
        data.beardInfo.top = 0;
        data.beardInfo.bottom = 1;
        assertEquals(HagoFaceAttribute.Beard.up_down, attributes(data).get(HagoFaceAttribute.beard));
        data.beardInfo.bottom = 0;
        assertEquals(HagoFaceAttribute.Beard.none, attributes(data).get(HagoFaceAttribute.beard));

        // For both genders, headcraft 1 with hairInfo null must give headcraft exist and leave out
        // the hair key entirely.
        for (int gender = 0; gender < 2; gender++) {
            data = avatar(gender);
            data.headCraft = 1;
            data.hairInfo = null;
            Map attributes = attributes(data);
            assertEquals(HagoFaceAttribute.Headcraft.exist, attributes.get(HagoFaceAttribute.headcraft));
            assertFalse(attributes.containsKey(HagoFaceAttribute.hair));
        }
    }

    @Test
    public void maleHairByLengthAndBang() {
        String middle = HagoFaceAttribute.MaleHair.length_middle_long;
        String shortHair = HagoFaceAttribute.MaleHair.length_short;
        String none = HagoFaceAttribute.MaleHair.bang_none;
        String side = HagoFaceAttribute.MaleHair.bang_side;
        String back = HagoFaceAttribute.MaleHair.bang_back;
        // Rows read hair(gender, length, bang, ponyTail, shortStraightHair). Length 6 gives
        // buzzcut with no bang, while length 3 gives middle_long with bang 5, 7 or 4 but short
        // with bang 9.
        assertEquals(hairMap(HagoFaceAttribute.MaleHair.length_buzzcut, none), hair(0, 6, 0, 0, 0));
        assertEquals(hairMap(middle, HagoFaceAttribute.MaleHair.bang_neat), hair(0, 3, 5, 0, 0));
        assertEquals(hairMap(middle, side), hair(0, 4, 8, 0, 0));
        assertEquals(hairMap(shortHair, none), hair(0, 3, 9, 0, 0));
        assertEquals(hairMap(middle, back), hair(0, 3, 4, 0, 0));
        assertEquals(hairMap(shortHair, back), hair(0, 4, 4, 0, 0));
        // shortStraightHair 1 turns length 3 with bang 4, which otherwise gives middle_long with a
        // back bang, into short with no bang.
        assertEquals(hairMap(shortHair, none), hair(0, 3, 4, 0, 1));
        assertEquals(hairMap(middle, side), hair(0, 3, 7, 0, 0));
        assertEquals(hairMap(middle, side), hair(0, 0, 0, 0, 0));
    }

    @Test
    public void femaleHairByLengthBangAndPonytail() {
        String longHair = HagoFaceAttribute.FemaleHair.length_long;
        String middle = HagoFaceAttribute.FemaleHair.length_middle_long;
        String shortHair = HagoFaceAttribute.FemaleHair.length_short;
        String neat = HagoFaceAttribute.FemaleHair.bang_neat;
        String none = HagoFaceAttribute.FemaleHair.bang_none;
        String tail = HagoFaceAttribute.FemaleHair.ponytail_exist;
        String noTail = HagoFaceAttribute.FemaleHair.ponytail_none;
        // Length alone does not fix the female category: length 1 gives long with bang 3 and
        // ponytail 1, but middle_long with bang 9 and ponytail 0.
        assertEquals(hairMap(longHair, none, noTail), hair(1, 1, 3, 1, 0));
        assertEquals(hairMap(middle, neat, tail), hair(1, 1, 9, 0, 0));
        assertEquals(hairMap(middle, neat, noTail), hair(1, 0, 0, 1, 0));
        assertEquals(hairMap(longHair, none, noTail), hair(1, 0, 3, 1, 0));
        assertEquals(hairMap(shortHair, neat, noTail), hair(1, 2, 5, 1, 0));
        assertEquals(hairMap(middle, none, tail), hair(1, 2, 3, 0, 0));
        assertEquals(hairMap(middle, none, tail), hair(1, 6, 9, 1, 0));
        assertEquals(hairMap(shortHair, neat, noTail), hair(1, 3, 0, 1, 0));
        // A negative length is accepted and gives short with no bang.
        assertEquals(hairMap(shortHair, none, noTail), hair(1, -1, 2, 1, 0));
        assertEquals(hairMap(middle, neat, tail), hair(1, 4, 9, 0, 0));
    }

    @Test
    public void faceShapesClampAndCap() {
        // Inputs outside 0 to 1, such as -1.0 and 1.5, test the limits. MouthCor_Up stops at 30
        // and LipUpper_Narrow at 20, while CheekSize_Wide reaches 200, so the expected limits
        // differ per shape.
        Map beyond = shapes(avatar(0, 18, 1.0F, 4, 0.0F, 15, 1.0F, 13, 0.0F, 3, -1.0F, 20, 1.5F));
        assertEquals(100, (Float) beyond.get(HagoFaceShapeBS.Jaw_Wide), 0.01F);
        assertEquals(100, (Float) beyond.get(HagoFaceShapeBS.EyesSize_Mini), 0.01F);
        assertEquals(30, (Float) beyond.get(HagoFaceShapeBS.MouthCor_Up), 0.01F);
        assertEquals(20, (Float) beyond.get(HagoFaceShapeBS.LipUpper_Narrow), 0.01F);
        assertEquals(65, (Float) beyond.get(HagoFaceShapeBS.BrowOutter_Up), 0.01F);
        assertEquals(200, (Float) beyond.get(HagoFaceShapeBS.CheekSize_Wide), 0.01F);
        assertEquals(Integer.valueOf(50), beyond.get(HagoFaceShapeBS.NoseTip_Back));

        // With inputs close to 0.5, Jaw_Wide is expected at 50, and the chin appears as Chin_Up
        // with value 0 and no Chin_Down key. A zero value still lands under the Up key.
        Map neutral = shapes(avatar(0, 18, 0.506F, 19, 0.42F));
        assertEquals(50, (Float) neutral.get(HagoFaceShapeBS.Jaw_Wide), 0.01F);
        assertEquals(0, (Float) neutral.get(HagoFaceShapeBS.Chin_Up), 0.01F);
        assertFalse(neutral.containsKey(HagoFaceShapeBS.Chin_Down));
    }
}
