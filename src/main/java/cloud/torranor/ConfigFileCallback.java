package cloud.torranor;

import java.io.File;

/**
 * RapidUi配置文件更新成功之后的回调
 */
public interface ConfigFileCallback {
  /**
   * 文件存在的时候拿到新的ReadFile
   */
  boolean onFileReady(File file);
}
