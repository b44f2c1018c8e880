package zqc.zju.zuiyoung;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
