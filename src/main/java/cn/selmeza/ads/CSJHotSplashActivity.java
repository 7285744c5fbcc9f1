package cn.selmeza.ads;

/** The splash ad when the game comes back from the background: the cold start's splash again. */
public class CSJHotSplashActivity extends CSJSplashActivity {
}
