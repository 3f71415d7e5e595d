/*
 * Asks each module report whether a crash belongs to its module and returns one TrackRecord per
 * module id among the modules that claim it.
 */
package app.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.track.store.TrackRecord;

/**
 *  一条崩溃可能会被多个子模块核实出来 ，最终只能保留一个，按模块id排重
 */
public class CrashModuleCollector {
    /**
     * 崩溃模块  集合
     */
    private List<CrashModuleReport> moduleList;

    CrashModuleCollector(List<CrashModuleReport> moduleList) {
        this.moduleList = moduleList;
    }

    List<TrackRecord> collectEvents(Thread thread, Throwable exception) {
        // 对多个埋点进行去重
        Map<Long, TrackRecord> moduleMap = new HashMap<>();
        // 崩溃模块的集合
        for (CrashModuleReport module : moduleList) {
            // 异常回调出来
            if (module.handleException(thread, exception)) {
                // A record is built for every claiming module, even when its id is already present
                // and the record will be discarded.
                TrackRecord moduleEvent = module.buildModuleEvent();
                // 模块id
                long id = moduleEvent.moduleId;

                // The first claiming module in list order wins for each id.
                if (!moduleMap.containsKey(id)) {
                    moduleMap.put(moduleEvent.moduleId, moduleEvent);
                }
            }
        }

        // HashMap iteration order is unspecified, so the records come back in no particular order.
        return new ArrayList<>(moduleMap.values());
    }
}
