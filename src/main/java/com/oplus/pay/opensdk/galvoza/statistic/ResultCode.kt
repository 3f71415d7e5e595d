package com.oplus.pay.opensdk.galvoza.statistic

/**
 * 功能描述  任务清单打开app方式错误码
 */
enum class ResultCode(val statusCode: String,val desc:String) {
    // 普通应用打开失败
    //1、包名缺失
    CODE_00004("error_00004","普通应用启动失败:Package name is missing"),
    //2、应用不存在
    CODE_00005("error_00005","普通应用启动失败:App not found"),

    //秒玩启动失败
    //1、直接拉取App启动失败
    CODE_00007("error_00007","秒玩游戏启动失败:run game fail"),
    //2、接口回调为null
    CODE_00008("error_00008","秒玩游戏启动失败:onResponse is null"),
    //3、调用秒玩 SDK失败
    CODE_00009("error_00009","秒玩游戏启动失败:Failed to call instant game SDK"),

    // 桌面快捷方式添加失败
    //包名缺失
    CODE_00011("error_00011","桌面快捷方式添加失败:packageName is null"),
    //icon缺失
    CODE_00012("error_00012","桌面快捷方式添加失败:iconUrl is null"),
    //Shortcut create error
    CODE_00013("error_00013","桌面快捷方式添加失败:Shortcut create error"),
    //addDesk fail
    CODE_00014("error_00014","桌面快捷方式添加失败:addDesk fail: Activity is null"),
    //代码抛异常
    CODE_00015("error_00015","桌面快捷方式添加失败：代码抛异常");

}
