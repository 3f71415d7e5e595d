package cloud.torranor;

import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo;

/**
 * Cloud配置文件的管理器
 */
public interface ConfigManager {
  /**
   * 初始化配置
   */
  void init(RapidDynamicuiInfo config);

  /**
   * 设置工作成功之后的Callback
   */
  void setCallback(ConfigFileCallback callback);

  /**
   * 手动触发更新机制
   */
  void refresh();


}
