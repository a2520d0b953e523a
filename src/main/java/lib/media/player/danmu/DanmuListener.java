package lib.media.player.danmu;

/**
 * Told when the viewer opens or closes the danmu, or asks to write one.
 */
public interface DanmuListener {
    void onDanmuToggled(boolean open);

    void onWriteDanmu();
}
