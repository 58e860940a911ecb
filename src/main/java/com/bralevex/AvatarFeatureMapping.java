/*
 * Converts one avatar data object into a nested map of string keys that pairs numeric face-shape
 * slider values with categorical face attributes. The public convertToHagoAvatar calls two private
 * converters and stores their results under "faceShape" and "faceAttribute". The shape converter
 * reads fixed indexes of the faceShapes float array, clamps most of them to a range around a
 * per-feature mean, and maps them linearly onto slider values. The attribute converter branches on
 * integer codes for gender, glasses, beard, head accessory and hair. The nested constant classes
 * supply every key and value string. All members are static and keep no state, so every call
 * builds fresh maps from its argument alone.
 */
package com.bralevex;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static members live here, so the class is never instantiated and nothing is cached between
 * conversions.
 */
public class AvatarFeatureMapping {
    // 捏脸参数
    public static class HagoFaceShapeBS {
        // 眼睛相关属性
        public static final String EyesCorInner_Up  = "EyesCorInner_Up";
        /**
         * Every constant's string equals its field name, and that string is what ends up as a key
         * in the face-shape map. Paired directions such as Up/Down or Wide/Narrow matter for
         * reading the output: for most features the converter puts only one side of a pair, so a
         * missing key means the other direction was chosen rather than zero.
         */
        public static final String EyesMove_In  = "EyesMove_In";
        public static final String EyesMove_Out  = "EyesMove_Out";
        public static final String EyesMove_Up  = "EyesMove_Up";
        public static final String EyesMove_Down  = "EyesMove_Down";
        public static final String EyesSize_Max  = "EyesSize_Max";
        public static final String EyesSize_Mini  = "EyesSize_Mini";
        public static final String EyesWhirl_InnerUP  = "EyesWhirl_InnerUP";
        public static final String EyesWhirl_InnerDown  = "EyesWhirl_InnerDown";
        public static final String EyesCorInner_Down  = "EyesCorInner_Down";
        public static final String EyesCorInner_Out  = "EyesCorInner_Out";
        public static final String EyesCorInner_In  = "EyesCorInner_In";
        public static final String EyesCorOutter_Up  = "EyesCorOutter_Up";
        public static final String EyesCorOutter_Down  = "EyesCorOutter_Down";
        public static final String EyesCorOutter_In  = "EyesCorOutter_In";
        public static final String EyesCorOutter_Out  = "EyesCorOutter_Out";
        public static final String EyesLipUpper_Down  = "EyesLipUpper_Down";
        public static final String EyesLipUpper_Up  = "EyesLipUpper_Up";
        public static final String EyesLipUpper_OpenIn  = "EyesLipUpper_OpenIn";
        public static final String EyesLipUpper_OpenOut  = "EyesLipUpper_OpenOut";
        public static final String EyesLipLower_Down  = "EyesLipLower_Down";
        public static final String EyesLipLower_Up  = "EyesLipLower_Up";
        public static final String EyesLipLower_OpenIn  = "EyesLipLower_OpenIn";
        public static final String EyesLipLower_OpenOut  = "EyesLipLower_OpenOut";

        // 眉毛相关属性
        public static final String BrowMove_Up  = "BrowMove_Up";
        public static final String BrowMove_Down  = "BrowMove_Down";
        public static final String BrowMove_Narrow  = "BrowMove_Narrow";
        public static final String BrowMove_Wide  = "BrowMove_Wide";
        public static final String BrowInner_Down  = "BrowInner_Down";
        public static final String BrowInner_Up  = "BrowInner_Up";
        public static final String BrowMid_Up  = "BrowMid_Up";
        public static final String BrowMid_Down  = "BrowMid_Down";
        public static final String BrowOutter_Down  = "BrowOutter_Down";
        public static final String BrowOutter_Up  = "BrowOutter_Up";

        // 鼻子相关属性
        public static final String NoseMove_Down  = "NoseMove_Down";
        public static final String NoseMove_Up  = "NoseMove_Up";
        public static final String NoseMove_Wide  = "NoseMove_Wide";
        public static final String NoseMove_Narrow  = "NoseMove_Narrow";

        // 嘴部相关属性
        public static final String MouthMove_Up  = "MouthMove_Up";
        public static final String MouthMove_Down  = "MouthMove_Down";
        public static final String MouthMove_Wide  = "MouthMove_Wide";
        public static final String MouthMove_Narrow  = "MouthMove_Narrow";

        // 其他常量
        public static final String Chin_Down  = "Chin_Down";
        public static final String Chin_Up  = "Chin_Up";
        public static final String CheekSize_Thin  = "CheekSize_Thin";
        public static final String CheekSize_Fat  = "CheekSize_Fat";
        public static final String Pupil_Mini  = "Pupil_Mini";
        public static final String Pupil_Max  = "Pupil_Max";
        public static final String Chin_Sharp  = "Chin_Sharp";
        public static final String Chin_Flat  = "Chin_Flat";
        public static final String ChinSide_Up  = "ChinSide_Up";
        public static final String ChinSide_Down  = "ChinSide_Down";
        public static final String ChinSide_Wide  = "ChinSide_Wide";
        public static final String ChinSide_Narrow  = "ChinSide_Narrow";
        public static final String Jaw_Up  = "Jaw_Up";
        public static final String Jaw_Down  = "Jaw_Down";
        public static final String Jaw_Wide  = "Jaw_Wide";
        public static final String Jaw_Narrow  = "Jaw_Narrow";
        public static final String CheekMuscle_Narrow  = "CheekMuscle_Narrow";
        public static final String CheekMuscle_Wide  = "CheekMuscle_Wide";
        public static final String CheekSize_Wide  = "CheekSize_Wide";
        public static final String CheekSize_Narrow  = "CheekSize_Narrow";
        public static final String MouthCor_Down  = "MouthCor_Down";
        public static final String MouthCor_Up  = "MouthCor_Up";
        public static final String NoseMove_Forward  = "NoseMove_Forward";
        public static final String NoseMove_Back  = "NoseMove_Back";
        public static final String NoseTip_Down  = "NoseTip_Down";
        public static final String NoseTip_Up  = "NoseTip_Up";
        public static final String NoseTip_Mini  = "NoseTip_Mini";
        public static final String NoseTip_Max  = "NoseTip_Max";
        public static final String NoseTip_Back  = "NoseTip_Back";
        public static final String NoseTip_Forward  = "NoseTip_Forward";
        public static final String NoseSide_Down  = "NoseSide_Down";
        public static final String NoseSide_Up  = "NoseSide_Up";
        public static final String NoseSide_Wide  = "NoseSide_Wide";
        public static final String NoseSide_Narrow  = "NoseSide_Narrow";
        public static final String Chin_Back  = "Chin_Back";
        public static final String Chin_Forward  = "Chin_Forward";
        public static final String EyesMove_Forward  = "EyesMove_Forward";
        public static final String EyesMove_Back  = "EyesMove_Back";
        public static final String EyesSize_Wide  = "EyesSize_Wide";
        public static final String EyesSize_Squint  = "EyesSize_Squint";
        public static final String MouthMove_Forward  = "MouthMove_Forward";
        public static final String MouthMove_Back  = "MouthMove_Back";
        public static final String LipUpper_Wide  = "LipUpper_Wide";
        public static final String LipUpper_Narrow  = "LipUpper_Narrow";
        public static final String LipUpper_Thick  = "LipUpper_Thick";
        public static final String LipUpper_Thin  = "LipUpper_Thin";
        public static final String LipLower_Narrow  = "LipLower_Narrow";
        public static final String LipLower_Wide  = "LipLower_Wide";
        public static final String LipLower_Thick  = "LipLower_Thick";
        public static final String LipLower_Thin  = "LipLower_Thin";
        public static final String MouthTip_Down  = "MouthTip_Down";
        public static final String MouthTip_Up  = "MouthTip_Up";
        public static final String MouthTip_Wide  = "MouthTip_Wide";
        public static final String MouthTip_Narrow  = "MouthTip_Narrow";
        public static final String EyeslipUpperIn_Up  = "EyeslipUpperIn_Up";
        public static final String EyeslipUpperIn_Down  = "EyeslipUpperIn_Down";
        public static final String EyeslipUpperOut_Up  = "EyeslipUpperOut_Up";
        public static final String EyeslipUpperOut_Down  = "EyeslipUpperOut_Down";
    }
    // 特征属性
    public static class HagoFaceAttribute {
        /**
         * These are the keys of the top-level attribute map. gender and glass are always present,
         * beard is present only for males, and each result holds exactly one of headcraft or hair.
         */
        public static final String gender  = "gender";
        public static final String glass  = "glass";
        public static final String headcraft  = "headcraft";
        public static final String beard  = "beard";
        public static final String hair  = "hair";
        // 发型的子属性
        public static final String hair_length  = "hair_length";
        public static final String hair_bang  = "hair_bang";
        public static final String hair_ponytail  = "hair_ponytail";

        // 性别
        public static class Gender {
            /**
             * convertToHagoFaceAttribute picks male only when avatarData.gender is 0. Every other
             * code, including unexpected ones, yields female.
             */
            public static final String female  = "female";
            public static final String male  = "male";
        }
        // 眼镜
        public static class Glass {
            /**
             * exist is written only when avatarData.glass equals 1. Any other code yields none.
             */
            public static final String exist  = "exist";
            public static final String none  = "none";
        }
        // 头饰
        public static class Headcraft {
            /**
             * When headCraft is 1 this key is set to exist. Otherwise the headcraft key is left
             * out entirely and a hair entry is written in its place.
             */
            public static final String exist  = "exist";
            public static final String none  = "none";
        }
        // 胡子
        public static class Beard {
            /**
             * These values are used only in the male branch, where leftAndRight wins over top and
             * bottom.
             */
            public static final String all  = "all";
            public static final String up_down  = "up_down";
            public static final String none  = "none";
        }
        // 女人发型
        public static class FemaleHair {
            /**
             * The femalehair_ prefix lets a consumer tell these values apart from male values
             * stored under the same hair_length and hair_bang keys.
             */
            public static final String length_long    = "femalehair_length_long";
            public static final String length_middle_long = "femalehair_length_middle_long";
            public static final String length_with_shoulder = "femalehair_length_with_shoulder";
            public static final String length_short  = "femalehair_length_short";
            public static final String bang_none = "femalehair_bang_none";
            public static final String bang_neat = "femalehair_bang_neat";
            public static final String ponytail_none    = "femalehair_ponytail_none";
            public static final String ponytail_exist = "femalehair_ponytail_exist";
        }
        // 男人发型
        public static class MaleHair {
            /**
             * The male hair map gets only length and bang, never a ponytail entry.
             */
            public static final String length_long = "malehair_length_long";
            public static final String length_middle_long = "malehair_length_middle_long";
            public static final String length_short = "malehair_length_short";
            public static final String length_buzzcut = "malehair_length_buzzcut";
            public static final String bang_none = "malehair_bang_none";
            public static final String bang_neat = "malehair_bang_neat";
            public static final String bang_side = "malehair_bang_side";
            public static final String bang_back = "malehair_bang_back";
        }
    }

    /**
     * Returns a raw map with exactly the two entries faceShape and faceAttribute; the two
     * converters are independent, so their call order does not matter. avatarData must be
     * non-null. faceShapes must hold at least 21 entries, because index 20 is read. beardInfo is
     * dereferenced only for gender 0, and hairInfo only when headCraft is not 1; a null in a field
     * that is reached throws NullPointerException.
     */
    public static Map convertToHagoAvatar(Venus.VN_AvatarData avatarData) {
        Map faceFeatureMap = new HashMap<>();
        faceFeatureMap.put("faceShape", convertToHagoFaceShape(avatarData));
        faceFeatureMap.put("faceAttribute", convertToHagoFaceAttribute(avatarData));
        return faceFeatureMap;
    }

    /**
     * Builds the categorical attribute map from integer codes. Branch order decides the result:
     * gender first, then glasses, then gender again, which selects the beard and hair rules. For
     * hair, the length code is tested before the bang code. Values are the constant strings from
     * HagoFaceAttribute, and the hair entry is itself a map.
     */
    private static Map convertToHagoFaceAttribute(Venus.VN_AvatarData avatarData) {
        // 初始化头像属性
        Map faceAttributeMap = new HashMap<>();

        // 设置性别
        if (avatarData.gender ==0) {
            // The same gender == 0 test is repeated below to choose the male or female hair rules,
            // so the two checks must stay in step.
            faceAttributeMap.put(HagoFaceAttribute.gender, HagoFaceAttribute.Gender.male);
        } else {
            faceAttributeMap.put(HagoFaceAttribute.gender, HagoFaceAttribute.Gender.female);
        }
        // 设置眼镜
        if (avatarData.glass ==1) {
            // Only the code 1 counts as wearing glasses. Both 0 and any unknown code map to none.
            faceAttributeMap.put(HagoFaceAttribute.glass, HagoFaceAttribute.Glass.exist);
        } else {
            faceAttributeMap.put(HagoFaceAttribute.glass, HagoFaceAttribute.Glass.none);
        }

        // The male branch always sets a beard key. The female branch never sets one, so consumers
        // must allow the key to be absent.
        if (avatarData.gender==0) { // 男
            // 设置胡子
            if (avatarData.beardInfo.leftAndRight == 1) {
                // leftAndRight is checked first, so sides plus top or bottom still report all.
                // up_down needs only one of top or bottom to equal 1. For example, top = 0 and
                // bottom = 1 gives up_down.
                faceAttributeMap.put(HagoFaceAttribute.beard, HagoFaceAttribute.Beard.all);
            } else if (avatarData.beardInfo.top == 1 || avatarData.beardInfo.bottom == 1) {
                faceAttributeMap.put(HagoFaceAttribute.beard, HagoFaceAttribute.Beard.up_down);
            } else {
                faceAttributeMap.put(HagoFaceAttribute.beard, HagoFaceAttribute.Beard.none);
            }
            // 设置头饰
            if (avatarData.headCraft == 1) {
                // A head accessory replaces hair mapping completely: hairInfo is not read at all
                // and no hair key is written.
                faceAttributeMap.put(HagoFaceAttribute.headcraft, HagoFaceAttribute.Headcraft.exist);
            } else {
                // 设置男性头发
                Map hairMap = new HashMap<>();
                // The male length code is checked first. Lengths 5 or 6 give buzzcut with no bang,
                // whatever the bang code. Lengths 3 or 4 are refined by the bang code below. Every
                // other length falls through to middle_long with a side bang.
                if (avatarData.hairInfo.length == 5 || avatarData.hairInfo.length == 6) {
                    hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_buzzcut);
                    hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_none);
                } else if (avatarData.hairInfo.length == 3 || avatarData.hairInfo.length == 4) {
                    // For lengths 3 and 4, bang 0 or 5 gives neat, and bang 1, 2 or 8 gives side.
                    // Bang 9 gives short hair with no bang, and bang 4 goes to the back-combed
                    // rule. Any other bang code gets the same middle_long/side pair as the outer
                    // fallback.
                    if (avatarData.hairInfo.bang == 0 || avatarData.hairInfo.bang == 5) {
                        hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_middle_long);
                        hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_neat);
                    } else if (avatarData.hairInfo.bang == 1 || avatarData.hairInfo.bang == 2 || avatarData.hairInfo.bang == 8) {
                        hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_middle_long);
                        hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_side);
                    } else if (avatarData.hairInfo.bang == 9) {
                        hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_short);
                        hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_none);
                    } else if (avatarData.hairInfo.bang == 4) {
                        // Bang 4 with shortStraightHair 0 keeps the back bang, and the length code
                        // decides its length: 3 gives middle_long and 4 gives short. A nonzero
                        // shortStraightHair instead gives short with no bang. Example: length 4,
                        // bang 4, shortStraightHair 0 gives short and back.
                        if (avatarData.hairInfo.shortStraightHair==0){
                            // Only lengths 3 and 4 reach this point, so the else below always
                            // means length 4.
                            if (avatarData.hairInfo.length==3) {
                                hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_middle_long);
                                hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_back);
                            } else {
                                hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_short);
                                hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_back);
                            }
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_short);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_none);
                        }
                    } else {
                        hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_middle_long);
                        hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_side);
                    }
                } else {
                    // This is the fallback for male length codes outside 3 to 6, such as 0, 1 or
                    // 2.
                    hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.MaleHair.length_middle_long);
                    hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.MaleHair.bang_side);
                }
                faceAttributeMap.put(HagoFaceAttribute.hair, hairMap);
            }
        } else { // 女
            // The female branch follows the same rule: headcraft 1 writes only the headcraft key
            // and skips hair entirely.
            if (avatarData.headCraft == 1) {
                faceAttributeMap.put(HagoFaceAttribute.headcraft, HagoFaceAttribute.Headcraft.exist);
            } else {
                // 女头发
                Map hairMap = new HashMap<>();
                // Every female path puts all three sub-keys, so the nested map always has length,
                // bang and ponytail. Within lengths 0, 1, 2 and the final fallback, bang codes 9,
                // 0 or 5 give neat and every other code gives none. ponyTail then picks the length
                // and ponytail pair together, so the two never vary independently.
                if (avatarData.hairInfo.length == 1) {
                    if (avatarData.hairInfo.bang == 9 || avatarData.hairInfo.bang == 0 || avatarData.hairInfo.bang == 5) {
                        // For length code 1, ponyTail equal to 1 is the only way to get
                        // length_long. Any other ponyTail value gives middle_long.
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    } else {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    }
                } else if (avatarData.hairInfo.length == 0) {
                    // For length code 0, a neat bang gives middle_long whatever the ponyTail. Only
                    // a non-neat bang with ponyTail 1 gives length_long.
                    if (avatarData.hairInfo.bang == 9 || avatarData.hairInfo.bang == 0 || avatarData.hairInfo.bang == 5) {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    } else {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    }
                } else if (avatarData.hairInfo.length == 2) {
                    // For length code 2, ponyTail 1 gives length_short. Otherwise the result is
                    // middle_long, as in the other lengths.
                    if (avatarData.hairInfo.bang == 9 || avatarData.hairInfo.bang == 0 || avatarData.hairInfo.bang == 5) {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_short);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    } else {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_short);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    }

                } else if (avatarData.hairInfo.length == 5 || avatarData.hairInfo.length == 6) {
                    // Lengths 5 and 6 ignore both bang and ponyTail and always produce the same
                    // fixed triple.
                    hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                    hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                    hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                } else {
                    // Codes 3, 4 and any other unlisted length use exactly the same mapping as
                    // length code 2.
                    if (avatarData.hairInfo.bang == 9 || avatarData.hairInfo.bang == 0 || avatarData.hairInfo.bang == 5) {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_short);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else  {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_neat);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    } else {
                        if (avatarData.hairInfo.ponyTail == 1) {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_short);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_none);
                        } else {
                            hairMap.put(HagoFaceAttribute.hair_length, HagoFaceAttribute.FemaleHair.length_middle_long);
                            hairMap.put(HagoFaceAttribute.hair_bang, HagoFaceAttribute.FemaleHair.bang_none);
                            hairMap.put(HagoFaceAttribute.hair_ponytail, HagoFaceAttribute.FemaleHair.ponytail_exist);
                        }
                    }
                }
                // The hair choice is stored as a nested map under the single hair key, not
                // flattened into the top-level map.
                faceAttributeMap.put(HagoFaceAttribute.hair, hairMap);
            }
        }
        return faceAttributeMap;
    }

    /**
     * Maps fixed faceShapes indexes to slider values, usually on a 0 to 100 scale. Most features
     * clamp the input to [min, max] first. They then scale the distance from mean by 1/(max -
     * mean) above it or 1/(mean - min) below it, so each clamped extreme reaches the full output.
     * Indexes 18, 19, 20, 17, 12, 15, 13, 14, 8, 9, 4, 5, 7, 2 and 3 are read. Values are boxed
     * Floats, except the Integer 50 for NoseTip_Back.
     */
    private static Map convertToHagoFaceShape(Venus.VN_AvatarData avatarData) {
        // 初始化头像信息
        Map faceShapeMap = new HashMap<>();
        // default_value: 50
        faceShapeMap.put(HagoFaceShapeBS.NoseTip_Back, 50);

        // 脸型 下颚 & 下颌前凸
        float val = avatarData.faceShapes[18];
        // Index 18 drives five jaw and chin keys with one identical value. The mean 0.506 maps to
        // 50, the clamp bounds 0.6 and 0.493 map to 100 and 0. Example: 0.553 is half of the 0.094
        // span above the mean, giving 75. 0.4995 is half of the 0.013 span below it, giving 25.
        float mean = 0.506F;
        float max = 0.6F;
        float min = 0.493F;
        // Clamping before scaling keeps every result within 0 to 100, even when the input lies
        // outside the expected band.
        val = Math.max(val, min);
        val = Math.min(val, max);
        // A value exactly at mean takes the else branch and also yields 50, so both branches meet
        // at mean without a jump.
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.Jaw_Wide, (val - mean) * scale * 50.0F + 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.Chin_Flat, (val - mean) * scale * 50.0F + 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.Jaw_Down, (val - mean) * scale * 50.0F + 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.ChinSide_Wide, (val - mean) * scale * 50.0F + 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.ChinSide_Down, (val - mean) * scale * 50.0F + 50.0F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.Jaw_Wide, 50.0F - (mean - val) * scale * 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.Chin_Flat, 50.0F - (mean - val) * scale * 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.Jaw_Down, 50.0F - (mean - val) * scale * 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.ChinSide_Wide, 50.0F - (mean - val) * scale * 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.ChinSide_Down, 50.0F - (mean - val) * scale * 50.0F);
        }

        // 脸型 下颌深度
        val = avatarData.faceShapes[19];
        // Index 19 writes only one of Chin_Down or Chin_Up, from 0 at the mean to 100 at a bound.
        // Example: 0.56 is half of the 0.28 span above the mean, giving Chin_Down 50. 0.31 is half
        // of the 0.22 span below it, giving Chin_Up 50.
        mean = 0.42F;
        max = 0.7F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.Chin_Down, (val - mean) * scale * 100.0F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.Chin_Up, (mean - val) * scale * 100.0F);
        }

        // 整体颊面宽度
        val = avatarData.faceShapes[20];
        // Index 20 is not clamped, and its two sides use different multipliers: 200 for wide and
        // 40 for narrow. Example: 0.75 gives CheekSize_Wide 50, while 0.25 gives CheekSize_Narrow
        // 10. Inputs outside 0 to 1 exceed 100 and 20 respectively.
        mean = 0.5F;
        if (val > mean) {
            faceShapeMap.put(HagoFaceShapeBS.CheekSize_Wide, (val - mean) * 2.0F * 100.0F);
        } else {
            faceShapeMap.put(HagoFaceShapeBS.CheekSize_Narrow, (mean - val) * 2.0F * 20.0F);
        }

        // 嘴巴宽度
        val = avatarData.faceShapes[17];
        // Index 17 carries an extra 0.7 factor, so mouth width tops out at 70 either way. Example:
        // 0.519 is half of the 0.198 span above the mean, giving MouthMove_Wide 35.
        mean = 0.42F;
        max = 0.618F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.MouthMove_Wide, (val - mean) * scale * 100.0F * 0.7F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.MouthMove_Narrow, (mean - val) * scale * 100.0F * 0.7F);
        }

        // 嘴巴上下位置
        val = avatarData.faceShapes[12];
        // Index 12 is unclamped, with a factor of 200 around 0.5. Example: 0.6 gives
        // MouthMove_Down 20, and 0.4 gives MouthMove_Up 20.
        mean = 0.5F;
        if (val > mean) {
            faceShapeMap.put(HagoFaceShapeBS.MouthMove_Down, (val - mean) * 2.0F * 100.0F);
        } else {
            faceShapeMap.put(HagoFaceShapeBS.MouthMove_Up, (mean - val) * 2.0F * 100.0F);
        }

        // 嘴角上翘 / 下撇
        val = avatarData.faceShapes[15];
        // The corners are capped unevenly: MouthCor_Up stops at 30 (reached at 0.65) and
        // MouthCor_Down at 50 (reached at 0.25).
        mean = 0.5F;
        if (val > mean) {
            faceShapeMap.put(HagoFaceShapeBS.MouthCor_Up, Math.min((val - mean) * 2.0F * 100.0F, 30.0F));
        } else {
            faceShapeMap.put(HagoFaceShapeBS.MouthCor_Down, Math.min((mean - val) * 2.0F * 100.0F, 50.0F));
        }

        // 上唇宽度
        val = avatarData.faceShapes[13];
        // Upper lip width is capped at 100 for wide, reached at 1.0, and 20 for narrow, reached at
        // 0.4. Example: 0.45 gives LipUpper_Narrow 10.
        mean = 0.5F;
        if (val > mean) {
            faceShapeMap.put(HagoFaceShapeBS.LipUpper_Wide, Math.min((val - mean) * 2.0F * 100.0F, 100.0F));
        } else {
            faceShapeMap.put(HagoFaceShapeBS.LipUpper_Narrow, Math.min((mean - val) * 2.0F * 100.0F, 20.0F));
        }

        // 下唇宽度
        val = avatarData.faceShapes[14];
        // Lower lip width is capped at 50 for wide, reached at 0.75, and 20 for narrow, reached at
        // 0.4. Example: 0.6 gives LipLower_Wide 20.
        mean = 0.5F;
        if (val > mean) {
            faceShapeMap.put(HagoFaceShapeBS.LipLower_Wide, Math.min((val - mean) * 2.0F * 100.0F, 50.0F));
        } else {
            faceShapeMap.put(HagoFaceShapeBS.LipLower_Narrow, Math.min((mean - val) * 2.0F * 100.0F, 20.0F));
        }

        // 鼻孔宽度
        val = avatarData.faceShapes[8];
        // Index 8 is symmetric around 0.5 with bounds 0.2 and 0.8. The 0.65 factor folded into
        // scale limits either side to 65. Example: 0.65 is half the span, giving NoseMove_Wide
        // 32.5.
        mean = 0.5F;
        max = 0.8F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean) * 0.65F;
            faceShapeMap.put(HagoFaceShapeBS.NoseMove_Wide, (val - mean) * scale * 100.0F);
        } else {
            float scale = 1.0F / (mean - min) * 0.65F;
            faceShapeMap.put(HagoFaceShapeBS.NoseMove_Narrow, (mean - val) * scale * 100.0F);
        }

        // 鼻子长度
        val = avatarData.faceShapes[9];
        // Nose length uses uneven factors: 0.7 above the mean, reaching 70 at 0.717, and 0.5 below
        // it, reaching 50 at 0.484. Example: 0.645 gives NoseMove_Down 35.
        mean = 0.573F;
        max = 0.717F;
        min = 0.484F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean) * 0.7F;
            faceShapeMap.put(HagoFaceShapeBS.NoseMove_Down, (val - mean) * scale * 100.0F);
        } else {
            float scale = 1.0F / (mean - min) * 0.5F;
            faceShapeMap.put(HagoFaceShapeBS.NoseMove_Up, (mean - val) * scale * 100.0F);
        }

        // 眼睛大小
        val = avatarData.faceShapes[4];
        // Index 4 always writes all three eye keys, and they fall as the input rises.
        // EyesSize_Mini runs from 100 at 0.2 down to 0 at 0.9. Squint and pupil run from 50 to 0,
        // with 25 at the mean. Example: 0.6195 is half the upper span, giving Mini 25, Squint 12.5
        // and Pupil 12.5.
        mean = 0.339F;
        max = 0.9F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.EyesSize_Mini, 50.0F - (val - mean) * scale * 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.EyesSize_Squint, 25.0F - (val - mean) * scale * 25.0F);
            faceShapeMap.put(HagoFaceShapeBS.Pupil_Mini, 25.0F - (val - mean) * scale * 25.0F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.EyesSize_Mini, (mean - val) * scale * 50.0F + 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.EyesSize_Squint, (mean - val) * scale * 25.0F + 25.0F);
            faceShapeMap.put(HagoFaceShapeBS.Pupil_Mini, (mean - val) * scale * 25.0F + 25.0F);
        }

        // 双眼上下轴距
        val = avatarData.faceShapes[5];
        // Vertical eye position is asymmetric. EyesMove_Up reaches at most 45 at 0.478, and
        // EyesMove_Down reaches at most 20 at 0.2.
        mean = 0.317F;
        max = 0.478F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.EyesMove_Up, (val - mean) * scale * 100.0F * 0.45F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.EyesMove_Down, (mean - val) * scale * 100.0F * 0.2F);
        }

        // 双眼左右轴距
        val = avatarData.faceShapes[7];
        // Index 7 always writes both keys, moving in opposite directions. EyesMove_In runs 100 to
        // 0 and BrowMove_Wide runs 0 to 60, with 50 and 30 at the mean. Example: 0.6345 is half
        // the upper span, giving EyesMove_In 25 and BrowMove_Wide 45.
        mean = 0.469F;
        max = 0.8F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.EyesMove_In, 50.0F - (val - mean) * scale * 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.BrowMove_Wide, (val - mean) * scale * 30.0F + 30.0F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.EyesMove_In, (mean - val) * scale * 50.0F + 50.0F);
            faceShapeMap.put(HagoFaceShapeBS.BrowMove_Wide, 30.0F - (mean - val) * scale * 30.0F);
        }

        // 眉毛上下位置
        val = avatarData.faceShapes[2];
        // Brow height spans 0 to 100 on each side. Example: 0.615 is half of the 0.37 span above
        // the mean, giving BrowMove_Up 50.
        mean = 0.43F;
        max = 0.8F;
        min = 0.2F;
        val = Math.max(val, min);
        val = Math.min(val, max);
        if (val > mean) {
            float scale = 1.0F / (max - mean);
            faceShapeMap.put(HagoFaceShapeBS.BrowMove_Up, (val - mean) * scale * 100.0F);
        } else {
            float scale = 1.0F / (mean - min);
            faceShapeMap.put(HagoFaceShapeBS.BrowMove_Down, (mean - val) * scale * 100.0F);
        }

        // 眉形状
        val = avatarData.faceShapes[3];
        // Index 3 is unclamped. Above 0.5, the outer brow uses a factor of 700 and hits its 65 cap
        // near 0.593, and the inner uses 400 and hits it at 0.6625. Example: 0.55 gives
        // BrowOutter_Down 35 and BrowInner_Up 20.
        mean = 0.5F;
        if (val > mean) {
            faceShapeMap.put(HagoFaceShapeBS.BrowOutter_Down, Math.min((val - mean) * 7.0F * 100.0F, 65.0F));
            faceShapeMap.put(HagoFaceShapeBS.BrowInner_Up, Math.min((val - mean) * 4.0F * 100.0F, 65.0F));
        } else {
            // One value feeds both keys. With a factor of only 100, it is 50 at input 0 and
            // reaches the 65 cap only below -0.15.
            float capped = Math.min((mean - val) * 100.0F, 65.0F);
            faceShapeMap.put(HagoFaceShapeBS.BrowOutter_Up, capped);
            faceShapeMap.put(HagoFaceShapeBS.BrowInner_Down, capped);
        }

        // Keys for the direction not chosen are absent rather than zero. Consumers must therefore
        // treat a missing key as the neutral or opposite side.
        return faceShapeMap;
    }
}
