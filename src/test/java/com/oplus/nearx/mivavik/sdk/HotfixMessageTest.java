/*
 * Checks TaldaLorContent.compareEqual on id, time and null, and that DownloadConfigParams takes
 * the type, id, key and download URLs from a content object. Runs as a plain JUnit test, without
 * Robolectric.
 */
package com.oplus.nearx.mivavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oplus.nearx.mivavik.sdk.task.params.DownloadConfigParams;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.DownloadInfo;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.TaldaLorContent;

import java.util.Collections;

import org.junit.Test;

public class HotfixMessageTest {
    /**
     * Builds a message whose type, key, patch name and single download URL are fixed, so only id
     * and time vary between calls.
     */
    private static TaldaLorContent message(int id, long time) {
        TaldaLorContent content = new TaldaLorContent();
        content.setId(id);
        content.setType(1);
        content.setSdkKey("key");
        content.setPatchName("patch");
        content.setTime(time);
        DownloadInfo info = new DownloadInfo();
        info.setMasterUrl("http://127.0.0.1/patch.jar");
        content.setDownloadUrlList(Collections.singletonList(info));
        return content;
    }

    @Test
    public void aRepeatedMessageIsRecognisedAndCarriedIntoTheDownload() {
        // Two separately built messages with equal id and time count as equal; a different id, a
        // different time or null does not.
        assertTrue(message(7, 60).compareEqual(message(7, 60)));
        assertFalse(message(7, 60).compareEqual(message(8, 60)));
        assertFalse(message(7, 60).compareEqual(message(7, 120)));
        assertFalse(message(7, 60).compareEqual(null));

        DownloadConfigParams params = new DownloadConfigParams(message(7, 60), "/tmp/t", "/tmp/p");
        assertEquals(1, params.getUpdateType());
        assertEquals(7, params.getPatchId());
        // The key is the sdk key followed by the id: key plus 7 gives key7.
        assertEquals("key7", params.getKey());
        assertEquals("http://127.0.0.1/patch.jar", params.getDownloadUrlList().get(0).getMasterUrl());
    }
}
