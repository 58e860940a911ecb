/*
 * Reads one picture, repacks its pixels as RGBA bytes, runs the avatar and lip-sync models named
 * on the command line over it, and prints the results. The first argument is the picture path and
 * every later argument is a model path, and the same model list feeds both initAvatar and
 * initLipSync. Logging goes to standard output before any other call, so messages from the later
 * calls are shown. Both handles are released at the end, lip sync first.
 */
import com.bralevex.AvatarFeatureMapping;
import com.bralevex.Venus;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

/** Avatar and lip sync of one picture: java ... VenusExample.java picture.png model [model ...] */
public class VenusExample {
    public static void main(String[] args) throws Exception {
        Venus.setLogCallback(message -> System.out.println("log: " + message));
        Venus.setLogLevel(Venus.VN_LogLevel_Info);
        System.out.println("version: " + Venus.getVersion());

        BufferedImage picture = ImageIO.read(new File(args[0]));
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] rgba = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = picture.getRGB(x, y);
                // getRGB returns packed ARGB, so shifting by 16, 8, 0 and 24 and keeping the low
                // byte reorders it as R, G, B, A. Pixel (x, y) starts at (y * width + x) * 4; for
                // example, x 2 and y 1 in a 3-wide picture start at byte 20.
                int i = (y * width + x) * 4;
                rgba[i] = (byte) (argb >> 16);
                rgba[i + 1] = (byte) (argb >> 8);
                rgba[i + 2] = (byte) argb;
                rgba[i + 3] = (byte) (argb >> 24);
            }
        }
        String[] models = Arrays.copyOfRange(args, 1, args.length);

        int avatar = Venus.initAvatar(models, Venus.VN_Avatar_Type.FaceAttribute | Venus.VN_Avatar_Type.FaceExpression);
        Venus.VN_AvatarData avatarData = new Venus.VN_AvatarData();
        int result = Venus.applyAvatar(avatar, Venus.VN_Detect_Mode.VN_Detect_Picture, width, height,
                Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, rgba, avatarData);
        // The avatar map is only printed when the call succeeds and has is set; otherwise the
        // result code is shown.
        if (result == Venus.VN_Result_Success && avatarData.has) {
            System.out.println("avatar: " + AvatarFeatureMapping.convertToHagoAvatar(avatarData));
        } else {
            System.out.println("avatar: no face (result " + result + ")");
        }

        int lipSync = Venus.initLipSync(models);
        Venus.VN_LipSyncData lipSyncData = new Venus.VN_LipSyncData();
        Venus.applyLipSync(lipSync, rgba, width, height, Venus.VN_PixelFormat.VN_PIX_FMT_RGBA8888, true, lipSyncData);
        byte[] blendShapes = lipSyncData.blendshapes53();
        // blendshapes53 gives null when no blend shapes were filled in, and the null check in the
        // loop condition covers that.
        for (int i = 0; blendShapes != null && i < blendShapes.length; i++) {
            System.out.println(Venus.VN_Avatar_BlendShapeType.getName(i) + ": " + blendShapes[i]);
        }

        Venus.destoryLipSync(lipSync);
        Venus.destoryAvatar(avatar);
    }
}
