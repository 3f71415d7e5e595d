package app.update;

/** Told when a new set of dynamic layout files is in place (true) or failed to come (false). */
public interface PatchListener {
    void onFileUpdated(boolean result);
}
