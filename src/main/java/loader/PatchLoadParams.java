/*
 * Tells the hotfix runtime which patch to apply: at most one Patch, for the jar named after
 * patchName in patchDir.
 */
package loader;

import android.content.Context;

import com.meituan.robust.Patch;
import com.meituan.robust.PatchManipulate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The patch files the runtime is to apply: patchName.jar in the patch folder, if it is there. */
public class PatchLoadParams extends PatchManipulate {
    private final String patchDir;
    private final String patchName;
    private final String implClassName;

    public PatchLoadParams(String patchDir, String patchName, String implClassName) {
        this.patchDir = patchDir;
        this.patchName = patchName;
        this.implClassName = implClassName;
    }

    @Override
    protected List<Patch> fetchPatchList(Context context) {
        List<Patch> list = new ArrayList<>();
        // For patchDir "/data/patch" and patchName "p1", the file looked for is
        // /data/patch/p1.jar.
        File jar = new File(patchDir, patchName + ".jar");
        // A missing jar, or a directory of that name, gives an empty list, so the runtime has
        // nothing to apply.
        if (jar.isFile()) {
            Patch patch = new Patch();
            patch.setName(implClassName);
            patch.setLocalPath(jar.getPath());
            list.add(patch);
        }
        return list;
    }
}
