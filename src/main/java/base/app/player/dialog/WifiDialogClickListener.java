package base.app.player.dialog;

/**
 * The answer to the player's prompt before playing over a mobile network.
 */
public interface WifiDialogClickListener {
    void onContinue();

    void onCancel();
}
