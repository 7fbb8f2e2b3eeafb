package androidx.activity;

/**
 * Stand-in for androidx OnBackPressedDispatcher: a back press runs the activity's default back
 * action given at construction.
 */
public final class OnBackPressedDispatcher {
    private final Runnable fallbackOnBackPressed;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    /**
     * Always runs the fallback; androidx first tries its enabled registered callbacks, which this
     * stub lacks.
     */
    public void onBackPressed() {
        fallbackOnBackPressed.run();
    }
}
