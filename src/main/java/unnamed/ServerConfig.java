package unnamed;

/**
 * 服务器配置
 */
public final class ServerConfig {
    //api接口地址
    private static String baseUrl = "service.example/app/index.php/";    //盒子系统


    /**
     * ApiService.request uses this as the host of every request; the system property absdk.baseUrl,
     * when set, takes its place.
     */
    public static String getBaseUrl() {
        return System.getProperty("absdk.baseUrl", baseUrl);
    }
}
