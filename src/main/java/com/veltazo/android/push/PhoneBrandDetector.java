/*
 * Guesses the device maker from android.os.Build fields. Each isX predicate first searches one
 * uppercase string joined from brand, manufacturer, model, device and product for known tokens,
 * then falls back to patterns on the model alone. getBrand asks the predicates in a fixed order
 * and returns the first match, so a device matching several gets whichever is checked first.
 */
package com.veltazo.android.push;

import android.os.Build;

import java.util.Locale;

/**
 * 品牌检测
 */
public final class PhoneBrandDetector {

    public static final String BRAND_XIAOMI = "XIAOMI";
    public static final String BRAND_OPPO = "OPPO";
    public static final String BRAND_VIVO = "VIVO";
    public static final String BRAND_MEIZU = "MEIZU";
    public static final String BRAND_HUAWEI = "HUAWEI";
    public static final String BRAND_HONOR = "HONOR";
    public static final String BRAND_SAMSUNG = "SAMSUNG";
    public static final String BRAND_UNKNOWN = "UNKNOWN";

    private PhoneBrandDetector() {}

    private static String getSafe(String str) {
        // Build fields can be null, and concatenating null would insert the text null into the
        // joined string.
        return str == null ? "" : str;
    }

    private static String getFullInfo() {
        return (getSafe(Build.BRAND) + " " +
                getSafe(Build.MANUFACTURER) + " " +
                getSafe(Build.MODEL) + " " +
                getSafe(Build.DEVICE) + " " +
                getSafe(Build.PRODUCT)).toUpperCase(Locale.ENGLISH);
    }

    public static String getBrand(){
        // Order settles ties: a model of M15 with no brand token matches both isXiaomi (^M\d+) and
        // isMeizu (^M[0-9]{2,3}) and returns BRAND_XIAOMI because isXiaomi is asked first.
        if (isXiaomi()) return BRAND_XIAOMI;
        if (isOppo()) return BRAND_OPPO;
        if (isVivo()) return BRAND_VIVO;
        if (isMeizu()) return BRAND_MEIZU;
        if (isHuawei()) return BRAND_HUAWEI;
        if (isHonor()) return BRAND_HONOR;
        if (isSamsung()) return BRAND_SAMSUNG;
        return BRAND_UNKNOWN;
    }

    public static boolean isXiaomi() {
        String info = getFullInfo();
        // 包含 BLACK SHARK (黑鲨) 识别
        if (info.contains("XIAOMI") || info.contains("REDMI") ||
                info.contains("POCO") || info.contains("BLACK SHARK") || info.contains("SHARK")) {
            return true;
        }
        // 只有当上面都没命中时，才检查型号特征
        String model = getSafe(Build.MODEL).toUpperCase(Locale.ENGLISH);
        // matches must cover the whole model, so MI 9 passes but MI 9 SE does not, and M2012
        // passes while M2012K11AC does not.
        return model.matches("^MI\\s+\\w+") || model.matches("^M\\d+");
    }

    public static boolean isOppo() {
        String info = getFullInfo();
        // 包含 ONEPLUS (一加)
        if (info.contains("OPPO") || info.contains("REALME") || info.contains("ONEPLUS")) {
            return true;
        }
        String model = getSafe(Build.MODEL).toUpperCase(Locale.ENGLISH);
        // OPPO 特有的型号代码：CPH, PCH, RMX
        return model.matches("^(CPH|PCH|RMX)\\d+");
    }

    public static boolean isVivo() {
        String info = getFullInfo();
        if (info.contains("VIVO") || info.contains("IQOO")) { // 包含 iQOO 识别
            return true;
        }
        String model = getSafe(Build.MODEL).toUpperCase(Locale.ENGLISH);
        // ^V\d{4}... 严格匹配 Vivo
        // ^PD\d{4}... VivoPad
        // ^I\d{4}... 部分老 iQOO
        return model.matches("^V\\d{4}[A-Z]?") ||
                model.matches("^PD\\d{4}") ||
                model.matches("^I\\d{4}");
    }

    public static boolean isMeizu() {
        String info = getFullInfo();
        if (info.contains("MEIZU")) return true; // 包含 meizu

        String model = getSafe(Build.MODEL).toUpperCase(Locale.ENGLISH);
        // 匹配 M 加两到三位数字的型号 (M[0-9]{2,3})
        // 匹配型号恰为 MX、PRO 或 M?NOTE
        return model.matches("^M[0-9]{2,3}") ||
                model.matches("^(MX|PRO|M[0-9]NOTE)");
    }

    public static boolean isHuawei() {
        // A joined string containing both HUAWEI and HONOR therefore counts only as isHonor.
        if (isHonor()) return false; // 互斥检查：如果是荣耀，就不是华为

        String info = getFullInfo();
        if (info.contains("HUAWEI")) return true;

        return false;
    }

    public static boolean isHonor() {
        // 荣耀的特征通常很明显
        String info = getFullInfo();
        if (info.contains("HONOR")) return true;

        String brand = getSafe(Build.BRAND).toUpperCase(Locale.ENGLISH);
        String manufacturer = getSafe(Build.MANUFACTURER).toUpperCase(Locale.ENGLISH);
        return brand.contains("HONOR") || manufacturer.contains("HONOR");
    }

    public static boolean isSamsung() {
        String info = getFullInfo();
        if (info.contains("SAMSUNG")) return true;

        String manufacturer = getSafe(Build.MANUFACTURER).toUpperCase(Locale.ENGLISH);
        if (manufacturer.contains("SAMSUNG")) return true;

        // 三星型号通常以 SM- 开头 (Model)
        String model = getSafe(Build.MODEL).toUpperCase(Locale.ENGLISH);
        // Only the uppercase prefix is checked, e.g. SM-G991B.
        return model.startsWith("SM-");
    }
}
