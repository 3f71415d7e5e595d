package hotfix;

/** Told when the patch dispatcher receives message -1. */
public interface PatchListener {
    void onMessage();
}
