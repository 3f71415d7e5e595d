/*
 * Gives scripts new media players: each exposed create call builds a fresh player object, so two
 * calls never share one and the bridge itself holds no state.
 */
package app.media;

import com.heytap.nearx.dynamicui.deobfuscated.media.IMusicPlayer;
import com.heytap.nearx.dynamicui.deobfuscated.media.IVideoPlayer;

import app.modules.ExposedMethod;
import app.player.MusicPlayer;
import app.video.MediaVideoPlayer;
import dynamic.bridge.DeepLinkOpener;

/** Players the scripts make ("DynamicMedia"). */
public class MediaBridge implements DeepLinkOpener {
    @ExposedMethod
    public IMusicPlayer createMusicPlayer() {
        return new MusicPlayer();
    }

    @ExposedMethod
    public IVideoPlayer createVideoPlayer() {
        return new MediaVideoPlayer();
    }
}
