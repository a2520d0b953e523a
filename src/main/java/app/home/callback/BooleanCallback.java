package app.home.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
