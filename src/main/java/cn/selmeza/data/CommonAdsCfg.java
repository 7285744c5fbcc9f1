/*
 * Plain data holder with public fields. The Boolean flags start false and the ids start null.
 * toString shows only the interstitial, reward and banner ids plus two flags, and leaves out the
 * native ids.
 */
package cn.selmeza.data;

/** The ads' configuration that the game's scripts hand to initAds, as JSON. */
public class CommonAdsCfg {
    public Boolean isFirstLaunch = false;
    public Boolean useInsertIfNoSelfDrawBottom = false;
    public Boolean isChecking = false;
    public Boolean nativeBannerBlink = false;
    public String interstitialId;
    public String rewardId;
    public String bannerId;
    public String iconId;
    public String imageId;
    public String nativeExpressIdBanner;
    public String nativeExpressIdBottom;
    public String nativeExpressIdPop;
    public String nativeSelfDrawIdBanner;
    public String nativeSelfDrawIdBottom;
    public String nativeSelfDrawIdPop;
    public Boolean isAdsRemoved = false;

    @Override
    public String toString() {
        return "CommonAdsCfg{interstitialId=" + interstitialId + ", rewardId=" + rewardId + ", bannerId=" + bannerId
                + ", isChecking=" + isChecking + ", isAdsRemoved=" + isAdsRemoved + "}";
    }
}
