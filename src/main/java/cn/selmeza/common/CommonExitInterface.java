package cn.selmeza.common;

/** Asked when the player presses back: confirm before leaving the game. */
public interface CommonExitInterface {
    void onExitConfirm();
}
