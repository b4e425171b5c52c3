/*
 * Turns a watch reply such as w1*33*1 into a toast text: *33* or *34* picks the message and a
 * trailing *1 means done. So w1*34*0 gives 手表不在线, and any other command gives an empty string.
 */
package com.raldarel.watch.utils;

/**
 * 手表应答 watchID*指令*结果 对应的提示
 */
public class WatchOrderTransformUtils {
    public static String transform(String order) {
        boolean done = order.endsWith("*1");
        if (order.contains("*33*")) {
            return done ? "手表正在响铃" : "手表不在线";
        }
        if (order.contains("*34*")) {
            return done ? "手表即将关机" : "手表不在线";
        }
        return "";
    }
}
