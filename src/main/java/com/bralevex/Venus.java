/*
 * Binds a native vision and audio library to Java through static native methods, which the static
 * initializer links to venusjni the first time the class is used. Each feature follows one
 * pattern: a create or init call returns an int handle, apply calls take that handle, an input
 * buffer and a caller-supplied holder object, and a destroy call takes the handle back. The nested
 * classes are plain public-field holders and int constant sets that serve as the data passed
 * across the native boundary. Logging is set up through a listener and a bitmask level.
 */
package com.bralevex;

import android.content.res.AssetManager;

public class Venus {
    /**
     * Status codes for the int-valued native calls: 0 is success, and the non-zero values separate
     * a general failure, a call before initialisation and bad input.
     */
    public static final int VN_Result_Success = 0;
    public static final int VN_Result_Failed = 1;
    public static final int VN_Result_NotInit = 2;
    public static final int VN_Result_InvalidInput = 3;
    /**
     * Handle value reserved as invalid, so handles from createFaceCpu or the init calls can be
     * compared against it before use.
     */
    public static final int VN_INVALID_HANDLE = 0;

    /**
     * Receiver for log text; logCallbackFunc passes each message to the instance held in
     * mLogListener.
     */
    public interface VN_LogListener {
        void logCallBackFunc(String fmtMsg);
    }

    public static native String getVersion();

    /**
     * Returns the int handle that applyFaceCpu, applyFaceCpu2 and destroyFaceCpu take as hHandle,
     * so it must come first and destroyFaceCpu last for that handle.
     */
    public static native int createFaceCpu(String[] model_array, int max_num_threads);

    /**
     * Describes the frame by row stride (widthStep) and timestamp, where applyFaceCpu2 describes
     * it by width and height; both take the same caller-owned outArr holder.
     */
    public static native int applyFaceCpu(int hHandle, int detect_mode, long timestamp, int widthStep, int format,
                                          byte[] image, VN_FaceFrameDataArr outArr);

    public static native int applyFaceCpu2(int hHandle, int detect_mode, int width, int height, int format,
                                           byte[] image, VN_FaceFrameDataArr outArr);

    public static native void processFaceResult(VN_FaceFrameDataArr data, boolean flipX, int handsType);

    public static native int destroyFaceCpu(int hHandle);

    public static native long getAddrOfApplyVenusFace();

    public static native void saveFacePoint(String savePath, int width, int height, float[] facePoints);

    public static native void readFacePoint(String readPath, VN_FaceFrameDataArr faceDataBuff);


    /**
     * First gesture group: ids 0 to 5, with Gesture_TYPE_MAX equal to their count, so it can bound
     * arrays or loops over this group.
     */
    public static final int Gesture_Unknow = 0;
    public static final int Gesture_V = 1;
    public static final int Gesture_ThumbUp = 2;
    public static final int Gesture_OneHandHeart = 3;
    public static final int Gesture_Lift = 4;
    public static final int Gesture_TwoHandHeart = 5;
    public static final int Gesture_TYPE_MAX = 6;

    /**
     * Second group uses 21, 22 and 31 to 33, so none of its values overlaps the 0 to 6 group or
     * the 36 to 51 group below.
     */
    public static final int Gesture_Palm = 21;
    public static final int Gesture_ZuoYi = 22;
    public static final int Gesture_PalmClose = 31;
    public static final int Gesture_PalmOpen = 32;
    public static final int Gesture_PalmTogether = 33;

    /**
     * VN_GestureType ids run contiguously from 36 to 51, sixteen values, so subtracting 36 gives a
     * zero-based index from 0 to 15.
     */
    public static final int VN_GestureType_Unknow = 36;
    public static final int VN_GestureType_V = 37;
    public static final int VN_GestureType_ThumbUp = 38;
    public static final int VN_GestureType_OneHandHeart = 39;
    public static final int VN_GestureType_Spiderman = 40;
    public static final int VN_GestureType_Lift = 41;
    public static final int VN_GestureType_666 = 42;
    public static final int VN_GestureType_TwoHandHeart = 43;
    public static final int VN_GestureType_ZuoYi = 44;
    public static final int VN_GestureType_PalmOpen = 45;
    public static final int VN_GestureType_PalmTogether = 46;
    public static final int VN_GestureType_OK = 47;
    public static final int VN_GestureType_Pistol = 48;
    public static final int VN_GestureType_FingerIndex = 49;
    public static final int VN_GestureType_Fist = 50;
    public static final int VN_GestureType_ILoveYou = 51;

    /**
     * Nothing here keeps count equal to arr.length or arr non-null, so loops over arr should check
     * both.
     */
    public static class VN_GestureFrameDataArr {
        public int count;
        public VN_GestureFrameData[] arr;

        public VN_GestureFrameDataArr() {

        }
    }

    public static class VN_GestureFrameData {
        public int type;
        public float x;
        public float y;
        public float width;
        public float height;

        public VN_GestureFrameData() {

        }
    }

    /**
     * As with the gesture holder, bodyCount and bodyArr are separate fields that no code here
     * keeps in step.
     */
    public static class VN_BodyFrameDataArr {
        public int bodyCount;
        public VN_BodyFrameData [] bodyArr;
    };

    public static class VN_BodyFrameData {
        public int type;
        public int bodyPointsCount;
        public float [] bodyPointsScore;
        public float [] bodyPoints;
    };

    /**
     * Declared as an inner, non-static class, but it holds only compile-time constants, so its
     * values are read as Venus.VN_PixelFormat.X without any instance.
     */
    public class VN_PixelFormat {
        public static final int VN_PIX_FMT_UNKNOW   = 0;
        /**< planar YUV 4:2:0, 12bpp */
        public static final int VN_PIX_FMT_YUV420F  = 1;
        /**< packed YUV 4:2:0, 12bpp */
        public static final int VN_PIX_FMT_YUV420V  = 2;
        /**< Native format for IMGPROC */
        public static final int VN_PIX_FMT_BGRA8888 = 3;
        public static final int VN_PIX_FMT_RGBA8888 = 4;
        public static final int VN_PIX_FMT_GRAY8    = 5;
        public static final int VN_PIX_FMT_NV12     = 6;
        public static final int VN_PIX_FMT_NV21     = 7;
        public static final int VN_PIX_FMT_BGR888   = 8;
        public static final int VN_PIX_FMT_RGB888   = 9;
        public static final int VN_PIX_FMT_GRAY32   = 10;
        public static final int VN_PIX_FMT_CHW_U8   = 11;
        public static final int VN_PIX_FMT_CHW_F32  = 12;
        public static final int VN_PIX_FMT_ERROR    = 13;
    }

    // Preview Result Orientation
    public class VN_OrientationFormat {
        /**
         * The named orientations are single bits from 0x0001 to 0x0040, so they can be ORed
         * together; DEFAULT has no bit set, while ERROR is -1 with every bit set, so test for
         * ERROR by equality before testing bits.
         */
        public static final int VN_ORIENT_FMT_DEFAULT       = 0x0000;
        public static final int VN_ORIENT_FMT_ROTATE_90L    = 0x0001;
        public static final int VN_ORIENT_FMT_ROTATE_90R    = 0x0002;
        public static final int VN_ORIENT_FMT_ROTATE_180    = 0x0004;       // 180 degree
        public static final int VN_ORIENT_FMT_FLIP_V        = 0x0008;       // upside down
        public static final int VN_ORIENT_FMT_FLIP_H        = 0x0010;       // flip left to right
        public static final int VN_ORIENT_FMT_ROTATE_360    = 0x0020;       // 360 degree == VN_ORIENT_FMT_ROTATE_90L + VN_ORIENT_FMT_ROTATE_90R + VN_ORIENT_FMT_ROTATE_180
        public static final int VN_ORIENT_FMT_ROTATE_180L   = 0x0040;       // 180 degree == VN_ORIENT_FMT_FLIP_V + VN_ORIENT_FMT_FLIP_H
        public static final int VN_ORIENT_FMT_ERROR         = -1;
    }

    /**
     * Two-value selector for the detect_mode parameters, kept as plain ints like the other
     * constant sets.
     */
    public class VN_Detect_Mode {
        public static final int VN_Detect_Video = 0;
        public static final int VN_Detect_Picture = 1;
    }

    public static class VN_BodyContourFrameDataArr {
        public int bodyCount;
        public VN_BodyContourFrameData [] bodyContourArr;
    };

    public static class VN_BodyContourFrameData {
        /**
         * Per the field comments, landmarkPoints holds two floats per landmark, e.g. 17 landmarks
         * give 17 scores and 34 point values, and bodyRect holds four.
         */
        public int numLandmarks;
        public float [] landmarkScores;      // [numLandmarks]
        public float [] landmarkPoints;      // [numLandmarks*2]
        public float [] bodyRect;            // [x, y, w, h]
        public float bodyScores;
    };

    public static class VN_KCFData {
        public float [] kcfBoxPoints;
    }


    public static class VN_PointF{
        public float x;
        public float y;
    }

    public static class VN_PointI {
        public int x;
        public int y;
    }

    public static class VN_RectHars {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * Passed as outArr to applyFaceCpu and applyFaceCpu2 and as data to processFaceResult;
     * faceCount sits beside faceItemArr with no check that they agree.
     */
    public static class VN_FaceFrameDataArr {
        public int faceCount;
        public VN_FaceFrameData[] faceItemArr;
    }

    public static class VN_FaceFrameData {
        /**
         * faceLandmarksNum is an int beside three flat float arrays whose lengths nothing here
         * checks against it.
         */
        public int faceLandmarksNum;
        public float scores;
        public float[] facePoints;
        public float[] faceScores;
        public float[] faceRect;
    }


    /* Mobilenet result data*/

    public class VN_MobilenetData {
        /**
         * Being a non-static inner class, this type can only be built through a Venus instance,
         * e.g. venus.new VN_MobilenetData(name); neither constructor sets costTime, so it stays 0
         * until assigned.
         */
        public  long costTime;
        public String name;
        public int probability;

        public VN_MobilenetData(String name, int probability) {
            this.name = name;
            this.probability = probability;
        }

        /**
         * Leaves probability at its default 0 until updateData sets it.
         */
        public VN_MobilenetData(String name){
            this.name = name;
        }

        /**
         * Overwrites name and probability together so one object can be reused across results;
         * costTime keeps whatever value it had.
         */
        public void updateData(String name, int probability) {
            this.name = name;
            this.probability = probability;
        }
    }

    /**
     * segment
     */

    public static class VN_ImageData {
        public int width;
        public int height;
        public int channel;
        public byte[] data; // format bgra
    }

    public static class VN_SegmentCacheData {
        /**
         * bytes is stored separately from data, and nothing here keeps it equal to data.length.
         */
        public int bytes;
        public byte[] data;
        public long timestamp;
    }


    public static class VNTransform {
        /**
         * The defaults form an identity transform, with zero translation, zero rotation and scale
         * 1.
         */
        public float translateX = 0.0f;
        public float translateY = 0.0f;
        public float rotation = 0.0f;   // degree
        public float scale = 1.0f;
    }

    public static  class VN_Rect {
        /**
         * A new rect starts at the origin with a 128 by 128 size rather than an empty one.
         */
        public float left = 0.0f;
        public float top = 0.0f;
        public float width = 128.0f;
        public float height = 128.0f;
    }

    /**
     * 口型同步
     */

    public static class VN_LipSyncData {
        /**
         * Raw coefficients as signed bytes in the source order that blendshapes53 rearranges;
         * head_pose is a separate float array.
         */
        public byte[] blendshapes;
        public float[] head_pose;
        public  int flag; // 是否有人脸检测到,0:没人脸
        /**
         * Builds a new 53-slot array in the VN_Avatar_BlendShapeType order on each call, or
         * returns null when blendshapes is null. It reads source indices 0 to 45, so a source
         * shorter than 46 throws ArrayIndexOutOfBoundsException. Some sources fill two slots, e.g.
         * 8 goes to both 5 and 6 and 45 to both 32 and 33, and slots 34, 47, 48 and 51 are set to
         * 0.
         */
        public byte[] blendshapes53(){
            if (blendshapes == null)
                return null;
            byte[] bs_53 = new byte[VN_Avatar_BlendShapeType.Num];
            /* 眉毛 : 0~4 (BrowDown_R, BrowDown_L, BrowOuterUp_R, BrowOuterUp_L, BrowInnerUp)**/
            bs_53[0] = blendshapes[1];
            bs_53[1] = blendshapes[0];
            bs_53[2] = blendshapes[5];
            bs_53[3] = blendshapes[4];
            // The two signed bytes widen to int, their sum is multiplied by 0.5 as a double and
            // the cast truncates toward zero, e.g. 100 and 51 give 151*0.5 = 75.5, stored as 75.
            bs_53[4] = (byte) ((blendshapes[2] + blendshapes[3])*0.5);

            /* 眼睛 : 5~18 (EyeLookUp_L,EyeLookUp_R,EyeLookDown_L, EyeLookDown_R, EyeLookIn_L,EyeLookIn_R,
             * EyeLookOut_L, EyeLookOut_R,EyeBlink_L,EyeBlink_R,EyeSquint_L, EyeSquint_R, EyeWide_L, EyeWide_R**/
            bs_53[5] = blendshapes[8];
            bs_53[6] = blendshapes[8];
            bs_53[7] = blendshapes[9];
            bs_53[8] = blendshapes[9];
            bs_53[9] = blendshapes[7];
            bs_53[10] = blendshapes[6];
            bs_53[11] = blendshapes[6];
            bs_53[12] = blendshapes[7];
            bs_53[13] = blendshapes[10];
            bs_53[14] = blendshapes[11];
            bs_53[15] = blendshapes[14];
            bs_53[16] = blendshapes[15];
            bs_53[17] = blendshapes[12];
            bs_53[18] = blendshapes[13];


            /* 脸颊 : 19~21 (CheekPuff, CheekSquint_R, CheekSquint_L)**/
            bs_53[19] = (byte)((blendshapes[18] + blendshapes[19]) * 0.5);
            bs_53[20] = blendshapes[17];
            bs_53[21] = blendshapes[16];

            /* 鼻子 : 22~23 (NoseSneer_L, NoseSneer_R)*/
            bs_53[22] = blendshapes[20];
            bs_53[23] = blendshapes[21];

            /* 下颚 : 24~27 (JawOpen,JawForward,JawLeft, JawRight)*/
            bs_53[24] = blendshapes[22];
            bs_53[25] = blendshapes[24];
            bs_53[26] = blendshapes[25];
            bs_53[27] = blendshapes[26];

            /* 嘴唇 : 28~52
               (MouthFunnel, MouthPucker, MouthLeft, MouthRight, MouthRollUpper, MouthRollLower,
               MouthShrugUpper, MouthShrugLower, MouthClose, MouthSmile_L, MouthSmile_R,
               MouthFrown_L, MouthFrown_R, MouthDimple_L, MouthDimple_R, MouthUpperUp_L,
               MouthUpperUp_R, MouthLowerDown_L, MouthLowerDown_R, MouthPress_L, MouthPress_R,
               MouthStretch_L, MouthStretch_R, TongueOut, MouthLipForward)*/
            bs_53[28] = blendshapes[44];
            bs_53[29] = blendshapes[43];
            bs_53[30] = blendshapes[27];
            bs_53[31] = blendshapes[28];
            bs_53[32] = blendshapes[45];
            bs_53[33] = blendshapes[45];
            bs_53[34] = 0; // 没有找到对应的数据
            bs_53[35] = blendshapes[41];
            // Integer division truncates toward zero before the cast, e.g. 95 becomes 9 and -25
            // becomes -2, so this slot is scaled down by ten, unlike the plain copies around it.
            bs_53[36] = (byte) (blendshapes[42] / 10);
            bs_53[37] = blendshapes[31];
            bs_53[38] = blendshapes[32];
            bs_53[39] = blendshapes[33];
            bs_53[40] = blendshapes[34];
            bs_53[41] = blendshapes[29];
            bs_53[42] = blendshapes[30];
            bs_53[43] = blendshapes[37];
            bs_53[44] = blendshapes[38];
            bs_53[45] = blendshapes[39];
            bs_53[46] = blendshapes[40];
            bs_53[47] = 0; // 没有找到对应的数据
            bs_53[48] = 0; // 没有找到对应的数据
            bs_53[49] = blendshapes[35];
            bs_53[50] = blendshapes[36];
            bs_53[51] = 0; // 没有找到对应的数据
            bs_53[52] = blendshapes[23];
            return bs_53;
        }

    }

    /**
     *  Avatar
     */
    public static class VN_Avatar_Type {
        /**
         * The two values are distinct bits, so they can be combined with OR, e.g. 0x03 for both.
         */
        public static final int FaceAttribute = 0x01;
        public static final int FaceExpression = 0x02;
    }

    public static class VN_Avatar_FaceShapeType {
        /**
         * Each value doubles as an index into mFaceShapeName, so the constants and the names must
         * stay in the same order and Num must equal the array length, 21.
         */
        public static final int EyebrowThickness = 0;
        public static final int EyebrowLength = 1;
        public static final int EyebrowHeight = 2;
        public static final int EyebrowRotation = 3;
        public static final int EyeSize = 4;
        public static final int EyeHeight = 5;
        public static final int EyeRotation = 6;
        public static final int EyeDistance = 7;
        public static final int NoseWidth = 8;
        public static final int NoseHeight = 9;
        public static final int NoseRotationX = 10;
        public static final int NoseRotationY = 11;
        public static final int MouthPosition = 12;
        public static final int MouthThicknessUpper = 13;
        public static final int MouthThicknessLower = 14;
        public static final int MouthRotation = 15;
        public static final int UpperLipWidth = 16;
        public static final int LowerLipWidth = 17;
        public static final int JawWidth = 18;
        public static final int JawHeight = 19;
        public static final int CheeksWidth = 20;
        public static final int Num = 21;

        /**
         * Returns null for any id outside 0 to Num-1 instead of throwing, e.g. getName(21) gives
         * null and getName(20) gives CheeksWidth.
         */
        public static String getName(int type) {
            if (type >= Num || type < 0)
                return null;
            return mFaceShapeName[type];
        }

        private static final String[] mFaceShapeName = {
                "EyebrowThickness",
                "EyebrowLength",
                "EyebrowHeight",
                "EyebrowRotation",
                "EyeSize",
                "EyeHeight",
                "EyeRotation",
                "EyeDistance",
                "NoseWidth",
                "NoseHeight",
                "NoseRotationX",
                "NoseRotationY",
                "MouthPosition",
                "MouthThicknessUpper",
                "MouthThicknessLower",
                "MouthRotation",
                "UpperLipWidth",
                "LowerLipWidth",
                "JawWidth",
                "JawHeight",
                "CheeksWidth",
        };
    }

    public static class VN_Avatar_BlendShapeType {
        /**
         * Values 0 to 52 index mFaceBlendShapeName and set the size and slot layout of the array
         * built by blendshapes53, so adding a slot means changing Num, the names and that mapping
         * together.
         */
        public static final int BrownDown_R = 0;
        public static final int BrownDown_L = 1;
        public static final int BrownOuterUp_R = 2;
        public static final int BrownOuterUp_L = 3;
        public static final int BrownInnerUp = 4;

        public static final int EyeLookUp_L = 5;
        public static final int EyeLookUp_R = 6;
        public static final int EyeLookDown_L = 7;
        public static final int EyeLookDown_R = 8;
        public static final int EyeLookIn_L = 9;
        public static final int EyeLookIn_R = 10;
        public static final int EyeLookOut_L = 11;
        public static final int EyeLookOut_R = 12;
        public static final int EyeBlink_L = 13;
        public static final int EyeBlink_R = 14;
        public static final int EyeSquint_L = 15;
        public static final int EyeSquint_R = 16;
        public static final int EyeWide_L = 17;
        public static final int EyeWide_R = 18;

        public static final int CheekPuff = 19;
        public static final int CheekSquint_R = 20;
        public static final int CheekSquint_L = 21;

        public static final int NoseSneer_L = 22;
        public static final int NoseSneer_R = 23;

        public static final int JawOpen = 24;
        public static final int JawForward = 25;
        public static final int JawLeft = 26;
        public static final int JawRight = 27;

        public static final int MouthFunnel = 28;
        public static final int MouthPucker = 29;
        public static final int MouthLeft = 30;
        public static final int MouthRight = 31;
        public static final int MouthRollUpper = 32;
        public static final int MouthRollLower = 33;
        public static final int MouthShrugUpper = 34;
        public static final int MouthShrugLower = 35;
        public static final int MouthClose = 36;
        public static final int MouthSmile_L = 37;
        public static final int MouthSmile_R = 38;
        public static final int MouthFrown_L = 39;
        public static final int MouthFrown_R = 40;
        public static final int MouthDimple_L = 41;
        public static final int MouthDimple_R = 42;
        public static final int MouthUpperUp_L = 43;
        public static final int MouthUpperUp_R = 44;
        public static final int MouthLowerDown_L = 45;
        public static final int MouthLowerDown_R = 46;
        public static final int MouthPress_L = 47;
        public static final int MouthPress_R = 48;
        public static final int MouthStretch_L = 49;
        public static final int MouthStretch_R = 50;
        public static final int TongueOut = 51;
        public static final int MouthLipForward = 52;
        public static final int Num = 53;

        /**
         * getName(52) gives MouthLipForward, while getName(53) or any negative id gives null.
         */
        public static String getName(int type) {
            if (type >= Num || type < 0)
                return null;
            return mFaceBlendShapeName[type];
        }

        private static final String[] mFaceBlendShapeName = {
                "BrownDown_R",
                "BrownDown_L",
                "BrownOuterUp_R",
                "BrownOuterUp_L",
                "BrownInnerUp",

                "EyeLookUp_L",
                "EyeLookUp_R",
                "EyeLookDown_L",
                "EyeLookDown_R",
                "EyeLookIn_L",
                "EyeLookIn_R",
                "EyeLookOut_L",
                "EyeLookOut_R",
                "EyeBlink_L",
                "EyeBlink_R",
                "EyeSquint_L",
                "EyeSquint_R",
                "EyeWide_L",
                "EyeWide_R",

                "CheekPuff",
                "CheekSquint_R",
                "CheekSquint_L",

                "NoseSneer_L",
                "NoseSneer_R",

                "JawOpen",
                "JawForward",
                "JawLeft",
                "JawRight",

                "MouthFunnel",
                "MouthPucker",
                "MouthLeft",
                "MouthRight",
                "MouthRollUpper",
                "MouthRollLower",
                "MouthShrugUpper",
                "MouthShrugLower",
                "MouthClose",
                "MouthSmile_L",
                "MouthSmile_R",
                "MouthFrown_L",
                "MouthFrown_R",
                "MouthDimple_L",
                "MouthDimple_R",
                "MouthUpperUp_L",
                "MouthUpperUp_R",
                "MouthLowerDown_L",
                "MouthLowerDown_R",
                "MouthPress_L",
                "MouthPress_R",
                "MouthStretch_L",
                "MouthStretch_R",
                "TongueOut",
                "MouthLipForward",
        };
    }

    public static class VN_AvatarBeardInfo {
        public int top; // 上面胡子
        public int bottom; // 下面胡子
        public int leftAndRight; // 左右胡子
    }

    public static class VN_AvatarHairInfo {
        public int length; // 头发长短
        public int bang;  // 刘海
        public int hairLine; // 发际线
        public int ponyTail; // 马尾辫
        public int shortStraightHair; // 短直发
    }

    public static class VN_AvatarData {
        public boolean has;
        public int headCraft; // 头型
        public int gender; // 性别
        public int glass; // 眼镜
        public float [] faceRect; // 人脸矩形框
        public float [] faceShapes; // 脸型系数
        public byte [] blendShapes; // 表情系数
        public float [] headPose; //  Row-major 4x4 head transformation matrix.
        public VN_AvatarBeardInfo beardInfo;
        public VN_AvatarHairInfo hairInfo;
    }

    /**
     * Audio Denoise
     */

    public static native int initAudioDenoise(String model_path);
    /**
     * One variant takes a plain path and the other an AssetManager with a path; both return an int
     * handle of the kind that applyAudioDenoise, audioDenoiseResetLSTM and destoryAudioDenoise
     * take.
     */
    public static native int initAudioDenoiseAsset(AssetManager mgr, String model_path);
    /**
     * Returns its output as a float array rather than through a parameter, so callers use the
     * return value, not input.
     */
    public static native float[] applyAudioDenoise(int handle, float[] input);
    public static native long getAddrOfApplyAudioDenoise();
    public static native int destoryAudioDenoise(int handle);
    public static native int audioDenoiseResetLSTM(int handle);

    /**
     * Lip Sync
     */

    public static native int initLipSync(String[] model_path);

    public static native int initLipSyncAsset(AssetManager mgr, String[] model_path);

    /**
     * The result holder is a VN_LipSyncData, whose blendshapes53 turns its raw blendshapes field
     * into the 53-slot avatar layout.
     */
    public static native int applyLipSync(int handle, byte[]bytes, int width, int height, int pixel_format, boolean no_filter, VN_LipSyncData result);

    public static native byte[] readOutput();

    public static native int destoryLipSync(int handle);

    public static native int resetLipSync(int handle);

    /**
     * Lip sync settings are String keys with String values, and getLipSyncConfig reads a key back
     * as a String.
     */
    public static native int setLipSyncConfig(int handle, String key, String value);

    public static native String getLipSyncConfig(int handle, String key);

    /**
     * Avatar
     */
    public static native int initAvatar(String [] model_path, int type);
    public static native int destoryAvatar(int handle);
    public static native int applyAvatar(int handle, int detect_mode , int width, int height,
                                         int pixel_format, byte [] image, VN_AvatarData result);
    public static native int applyAvatarFaceDetection(int handle, int detect_mode , int width,
                                                      int height, int pixel_format, byte [] image,
                                                      VN_AvatarData result);
    /**
     * Java picks among these three overloads by the static type of value, so a literal 1 selects
     * the int version, 1f the float one and "1" the String one.
     */
    public static native int setAvatarConfig(int handle, String key, int value);
    public static native int setAvatarConfig(int handle, String key, float value);
    public static native int setAvatarConfig(int handle, String key, String value);


    /**
     * Log
     */

    private static VN_LogListener mLogListener;
    /**
     * Info, Warn, Error and Debug are single bits from 0x01 to 0x08, so they combine with OR, e.g.
     * Warn | Error = 0x06; Verbose, 0xFFFFFFFF, is -1 as an int with every bit set, so it includes
     * all four.
     */
    public final static int VN_LogLevel_Info = 0x01;    // only VN print infomation log, Info + Warn + Error
    public final static int VN_LogLevel_Warn = 0x02;    // only VN and model print wanring log, Warn + Error
    public final static int VN_LogLevel_Error = 0x04;   // only VN and model print error log
    public final static int VN_LogLevel_Debug = 0x08;
    public final static int VN_LogLevel_Verbose = 0xFFFFFFFF;

    /**
     * Keeps the listener in a static field, so one listener serves every caller of this class, a
     * later call replaces the earlier one and null clears it.
     */
    private static void setLogListener(VN_LogListener logListener) {
        mLogListener = logListener;
    }

    /**
     * Drops the message when no listener is stored, which covers calls made before setLogListener
     * or after it was given null.
     */
    private static void logCallbackFunc(String fmtMsg) {
        if (mLogListener != null) {
            mLogListener.logCallBackFunc(fmtMsg);
        }
    }

    public static native void benchTest(String model_path, int[] thread_array);

    public static native int setLogCallback(VN_LogListener logListener);

    public static native int setLogLevel(int nLevel);

    public static native int getLogLevel();


    static {
        try{
            // Runs once during class initialisation; every native method declared above is
            // resolved against this library.
            System.loadLibrary("venusjni");
        } catch (UnsatisfiedLinkError e) {
            // The error is only printed, so the class still initialises, and calling any native
            // method afterwards throws UnsatisfiedLinkError.
            e.printStackTrace();
        }
    }
}
