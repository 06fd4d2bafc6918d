package unnamed;

/**
 * 服务器配置
 */
public final class ServerConfig {
    //api接口地址
    private static String baseUrl = "service.example/app/index.php/";    //盒子系统


    /**
     * ApiService.request uses this as the host of every request.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }
}
