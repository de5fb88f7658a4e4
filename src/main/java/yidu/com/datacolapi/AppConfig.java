/*
 * Static settings shared by the collector; DataCollector.init sets appKey, and DeviceLog copies
 * appKey and channelId.
 */
package yidu.com.datacolapi;

public class AppConfig {

    public static boolean enabled = false;

    // 应用程序ID
    public static String appKey;
    public static String channelId;

}
